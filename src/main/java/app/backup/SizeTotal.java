/*
 * Adds up, once at construction, the byte size of every PlannedMove in groups: its entry file's
 * length plus the lengths of all its item files. A missing file adds zero, since File.length
 * returns 0 for it.
 */
package app.backup;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class SizeTotal {

    public final ArrayList groups;

    public final long totalSize;

    public SizeTotal(ArrayList groups) {
        this.groups = groups;
        Iterator it = groups.iterator();
        long total = 0;
        while (it.hasNext()) {
            PlannedMove move = (PlannedMove) it.next();
            long length = move.entry.file.length();
            Iterator itemIterator = move.items.iterator();
            long itemsLength = 0;
            while (itemIterator.hasNext()) {
                itemsLength += ((File) itemIterator.next()).length();
            }
            total += length + itemsLength;
        }
        this.totalSize = total;
    }
}
