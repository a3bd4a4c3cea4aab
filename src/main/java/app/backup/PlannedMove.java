/*
 * Pairs one MediaEntry with a target folder, a name and a list of further items that SizeTotal
 * counts with it. All four fields are final.
 */
package app.backup;

import java.io.File;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * SizeTotal adds entry.file and every File in items. Each element of items must therefore be a
 * File.
 */
public final class PlannedMove {

    public final MediaEntry entry;

    public final File folder;

    public final String name;

    public final List items;

    public PlannedMove(MediaEntry entry, File file, String name, List list) {
        // Only list is checked: a null list throws NullPointerException naming "pratioci", while
        // entry, file and name may be null.
        Intrinsics.checkNotNullParameter(list, "pratioci");
        this.entry = entry;
        this.folder = file;
        this.items = list;
        this.name = name;
    }
}
