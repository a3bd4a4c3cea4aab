package app.backup;

import com.garrimex.fiokalite.MainActivity;

/**
 * Mode 0 maps an absolute path to a display path relative to the sredi root. Any other mode opens
 * the map for a tapped CityRecord.
 */
public final class ActionListener implements e1.l_2 {
    public final int action;
    public final MainActivity activity;

    public ActionListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final Object b(Object obj) {
        switch (action) {
            case 0: {
                String str = (String) obj;
                ScanState companion = MainActivity.Companion;
                f1.d_2.b(str);
                Sort sort = this.activity.sredi;
                // Throws if sredi has not been set yet.
                if (sort == null) {
                    f1.d_2.g("sredi");
                    throw null;
                }
                return this.activity.displayPath(k1.g_2.g0(str, sort.root.getAbsolutePath() + "/"));
            }
            default: {
                CityRecord cityRecord = (CityRecord) obj;
                ScanState companion = MainActivity.Companion;
                f1.d_2.e(cityRecord, "t");
                this.activity.openMap(cityRecord.lat, cityRecord.lon, cityRecord.name);
                return s0.e_2.c;
            }
        }
    }
}
