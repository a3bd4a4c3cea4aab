/*
 * Groups the file moves of one session with its directory, name and timestamp, and summarizes what
 * is still pending. Both summaries apply the same test, FileUtils.isPendingMove on a move's status
 * and new path, so they agree on which moves count. Equality and hashing include the whole moves
 * list, compared element by element through FileMove.equals.
 */
package app.backup;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class Session {
    public final File dir;
    public final String name;
    public final long timestamp;
    /**
     * Holds FileMove elements; both summaries cast each element to FileMove.
     */
    public final List moves;

    public Session(File dir, String ime, long vreme, List potezi) {
        this.dir = dir;
        this.name = ime;
        this.timestamp = vreme;
        this.moves = potezi;
    }

    public int countPendingMoves() {
        List moves = this.moves;
        boolean empty = moves.isEmpty();
        int count = 0;
        if (empty) {
            return 0;
        }

        for (FileMove move : (List<FileMove>) moves) {
            Set statuses = FileUtils.VALID_STATUSES;
            // The overflow check only fires past Integer.MAX_VALUE pending moves.
            if (FileUtils.isPendingMove(move.status, move.newPath) && ++count < 0) {
                throw new ArithmeticException("Count overflow has happened.");
            }
        }

        return count;
    }

    /**
     * Example: sizes 100, 200 and 300 with only the first and third pending give 400, while
     * countPendingMoves gives 2.
     */
    public long pendingBytes() {
        ArrayList pending = new ArrayList();
        Iterator iterator = this.moves.iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            FileMove move = (FileMove) item;
            Set statuses = FileUtils.VALID_STATUSES;
            if (FileUtils.isPendingMove(move.status, move.newPath)) {
                pending.add(item);
            }
        }

        long total = 0L;
        int size = pending.size();
        int i = 0;
        while (i < size) {
            Object item = pending.get(i);
            i++;
            total += ((FileMove) item).size;
        }

        return total;
    }

    @Override
    public String toString() {
        File dir = this.dir;
        String name = this.name;
        long timestamp = this.timestamp;
        List moves = this.moves;
        return "Sesija(dir="
                + dir
                + ", ime="
                + name
                + ", vreme="
                + timestamp
                + ", potezi="
                + moves
                + ")";
    }

    @Override
    public int hashCode() {
        // dir, name and moves are dereferenced, so a null in any of them makes hashing throw.
        int dirHash = this.dir.hashCode();
        int nameHash = this.name.hashCode();
        int timeHash = Long.hashCode(this.timestamp);
        // moves is hashed by content, so the hash changes whenever the list's contents change.
        return ((dirHash * 31 + nameHash) * 31 + timeHash) * 31 + this.moves.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
           return true;
        } else if (!(other instanceof Session)) {
           return false;
        } else {
            Session session = (Session) other;
            if (!Intrinsics.areEqual(this.dir, session.dir)) {
                return false;
            } else if (!Intrinsics.areEqual(this.name, session.name)) {
                return false;
            } else if (this.timestamp != session.timestamp) {
                return false;
            } else if (!Intrinsics.areEqual(this.moves, session.moves)) {
                return false;
            }
        }

        return true;
    }
}
