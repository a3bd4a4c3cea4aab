/*
 * Orders values by a rule chosen by mode: mode 0 orders folder paths by their file count from
 * DuplicateScanState, and other modes use a SortComparator and break ties on the second value of
 * two Pairs.
 */
package app.backup;

import java.util.Comparator;

import kotlin.Pair;

public final class KeyOrder implements Comparator {
    public final int mode;
    public final Object target;

    public KeyOrder(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.mode) {
            case 0: {
                String str = (String) second;
                DuplicateScanState scanState = (DuplicateScanState) this.target;
                // Counts are passed as (second, first), reversing the order compareNullable gives
                // for (first, second).
                return AppUtils.compareNullable(scanState.countFilesInFolder(str), scanState.countFilesInFolder((String) first));
            }
            case 1: {
                // Modes 1 and default behave the same: a tie from SortComparator falls back to
                // comparing the Pairs' second values.
                int compare = ((SortComparator) this.target).compare(first, second);
                return compare == 0 ? AppUtils.compareNullable((Comparable) ((Pair) first).getSecond(), (Comparable) ((Pair) second).getSecond()) : compare;
            }
            default: {
                int compare2 = ((SortComparator) this.target).compare(first, second);
                return compare2 == 0 ? AppUtils.compareNullable((Comparable) ((Pair) first).getSecond(), (Comparable) ((Pair) second).getSecond()) : compare2;
            }
        }
    }
}
