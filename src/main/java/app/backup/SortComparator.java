/*
 * Orders values by a key chosen at construction: each case casts both arguments to the type it
 * expects and hands one key from each to AppUtils.compareNullable. Cases that pass obj2's key
 * first invert that method's order; only 13, 14, 15 and 20 pass obj first and keep it. A wrong
 * element type throws ClassCastException.
 */
package app.backup;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/**
 * Comparators selected by {@code sortKey}; most of them order descending.
 */
public final class SortComparator implements Comparator {
    /**
     * Any value outside 0 to 21 falls to the default case, which compares absolute path lengths
     * like 16, 19 and 21.
     */
    public final int sortKey;

    public SortComparator(int i) {
        this.sortKey = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.sortKey) {
            case 0:
                // Uses only the file name, not the folder.
                return AppUtils.compareNullable(((File) obj2).getName(), ((File) obj).getName());
            case 1:
                return AppUtils.compareNullable((Integer) ((Map.Entry) obj2).getValue(), (Integer) ((Map.Entry) obj).getValue());
            case 2:
                // The key is the first file's length times the list size minus one, computed in
                // long: three files of 1000 bytes give 2000, and a one-element list gives 0. Each
                // list needs at least one element.
                long size = ((List) obj2).size();
                Long l = ((File) ((List) obj2).get(0)).length() * (size - 1);
                long size2 = ((List) obj).size();
                return AppUtils.compareNullable(l, ((File) ((List) obj).get(0)).length() * (size2 - 1));
            case 3:
                return AppUtils.compareNullable(((RestoreItem) obj2).rank, ((RestoreItem) obj).rank);
            case 4:
                return AppUtils.compareNullable(((CityRecord) obj2).count, ((CityRecord) obj).count);
            case 5:
                return AppUtils.compareNullable(((NamedLocation) obj2).count, ((NamedLocation) obj).count);
            case 6:
                return AppUtils.compareNullable(((NamedLocation) obj2).count, ((NamedLocation) obj).count);
            case 7:
                return AppUtils.compareNullable((Integer) ((Map.Entry) obj2).getValue(), (Integer) ((Map.Entry) obj).getValue());
            case 8:
                // Compares only the Integer first element of each entry's Pair value; the second
                // element plays no part.
                return AppUtils.compareNullable((Integer) ((Pair) ((Map.Entry) obj2).getValue()).getFirst(), (Integer) ((Pair) ((Map.Entry) obj).getValue()).getFirst());
            case 9:
                return AppUtils.compareNullable((Integer) ((Pair) ((Map.Entry) obj2).getValue()).getFirst(), (Integer) ((Pair) ((Map.Entry) obj).getValue()).getFirst());
            case 10:
                long size3 = ((List) obj2).size();
                Long l2 = ((File) ((List) obj2).get(0)).length() * (size3 - 1);
                long size4 = ((List) obj).size();
                return AppUtils.compareNullable(l2, ((File) ((List) obj).get(0)).length() * (size4 - 1));
            case 11:
                // Pair first elements of any Comparable type; both must be comparable with each
                // other.
                return AppUtils.compareNullable((Comparable) ((Pair) obj2).getFirst(), (Comparable) ((Pair) obj).getFirst());
            case 12:
                return AppUtils.compareNullable((Comparable) ((Pair) obj2).getFirst(), (Comparable) ((Pair) obj).getFirst());
            case 13:
                // Compares lastModified values with obj first, the opposite direction to the name
                // and path-length cases.
                return AppUtils.compareNullable((Comparable) Long.valueOf(((File) obj).lastModified()), (Comparable) Long.valueOf(((File) obj2).lastModified()));
            case 14:
                // The Pair first element must be a Long here, unlike the Comparable cases 11 and
                // 12.
                return AppUtils.compareNullable((Long) ((Pair) obj).getFirst(), (Long) ((Pair) obj2).getFirst());
            case 15:
                return AppUtils.compareNullable((Long) ((Pair) obj).getFirst(), (Long) ((Pair) obj2).getFirst());
            case 16:
                // Compares the character counts of absolute paths, not the paths themselves; case
                // 20 compares the path strings.
                return AppUtils.compareNullable(((File) obj2).getAbsolutePath().length(), ((File) obj).getAbsolutePath().length());
            case 17:
                return AppUtils.compareNullable((Integer) ((Map.Entry) obj2).getValue(), (Integer) ((Map.Entry) obj).getValue());
            case 18:
                return AppUtils.compareNullable(((File) obj2).getName(), ((File) obj).getName());
            case 19:
                return AppUtils.compareNullable(((File) obj2).getAbsolutePath().length(), ((File) obj).getAbsolutePath().length());
            case 20:
                return AppUtils.compareNullable(((File) obj).getAbsolutePath(), ((File) obj2).getAbsolutePath());
            case 21:
                return AppUtils.compareNullable(((File) obj2).getAbsolutePath().length(), ((File) obj).getAbsolutePath().length());
            default:
                return AppUtils.compareNullable(((File) obj2).getAbsolutePath().length(), ((File) obj).getAbsolutePath().length());
        }
    }
}
