/*
 * Turns a callback argument into a MainActivity call, chosen by action. Action 0 maps a full path
 * to a folder label relative to the sredi storage root. Any other action opens the map at a
 * CityRecord; DuplicateTask installs action 1 as the map's point tap handler.
 */
package app.backup;

import com.garrimex.fiokalite.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ActionListener implements Function1 {
    public final int action;
    public final MainActivity activity;

    public ActionListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (action) {
            case 0: {
                String str = (String) obj;
                Intrinsics.checkNotNull(str);
                FolderSorter sort = this.activity.sredi;
                if (sort == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sredi");
                    throw null;
                }
                // Only the root plus a trailing slash is removed, so with root /r the path
                // /r/DCIM/x becomes DCIM/x, while a path outside the root is passed on unchanged.
                return this.activity.folderLabel(StringsKt.removePrefix(str, sort.storageRoot.getAbsolutePath() + "/"));
            }
            default: {
                CityRecord cityRecord = (CityRecord) obj;
                Intrinsics.checkNotNullParameter(cityRecord, "t");
                this.activity.openMap(cityRecord.lat, cityRecord.lon, cityRecord.name);
                return Unit.INSTANCE;
            }
        }
    }
}
