package app.backup;

import java.util.Iterator;

import kotlin.Pair;
import kotlin.collections.Grouping;

/**
 * Groups a source by key. Kind 0 items are their own keys, while other kinds key on
 * a Pair's first value.
 */
public final class MappedIterable implements Grouping {
    public final int kind;
    public final Iterable source;

    public MappedIterable(Iterable iterable, int kind) {
        this.kind = kind;
        this.source = iterable;
    }

    @Override
    public final String keyOf(Object obj) {
        switch (this.kind) {
            case 0:
                return (String) obj;
            default:
                return (String) ((Pair) obj).getFirst();
        }
    }

    @Override
    public final Iterator sourceIterator() {
        // Both kinds iterate the source unchanged.
        switch (this.kind) {
            case 0:
                return this.source.iterator();
            default:
                return this.source.iterator();
        }
    }
}
