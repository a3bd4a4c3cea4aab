/*
 * Value record for one file move in a session's journal: original and new path, size, modification
 * time, a status string and an optional target path. equals and hashCode cover all seven fields,
 * so two moves are equal only when every field matches, including the current status.
 */
package app.backup;

import kotlin.jvm.internal.Intrinsics;

public final class FileMove {
    public final String session;
    public final String origPath;
    public final String newPath;

    public final long size;

    public final long mtime;
    /**
     * The only mutable field; because it feeds hashCode, a FileMove must not have its status
     * changed while it is a key in a hash-based collection.
     */
    public String status;
    /**
     * May be null; hashCode maps null to 0 and equals compares it null-safely.
     */
    public final String target;


    public FileMove(String session, String origPath, String newPath, long size, long mtime, String status, String target) {
        this.session = session;
        this.origPath = origPath;
        this.newPath = newPath;
        this.size = size;
        this.mtime = mtime;
        this.status = status;
        this.target = target;
    }

    @Override
    public String toString() {
        String session = this.session;
        String origPath = this.origPath;
        String newPath = this.newPath;
        long size = this.size;
        long mtime = this.mtime;
        String status = this.status;
        String target = this.target;
        // Output labels differ from field names: novo is newPath and uz is target.
        return "Potez(sesija="
                + session
                + ", orig="
                + origPath
                + ", novo="
                + newPath
                + ", size="
                + size
                + ", mtime="
                + mtime
                + ", status="
                + status
                + ", uz="
                + target
                + ")";
    }

    @Override
    public int hashCode() {
        // session, origPath, newPath and status are dereferenced directly, so hashing throws if
        // any is null, while equals tolerates nulls.
        int sessionHash = this.session.hashCode();
        int origHash = this.origPath.hashCode();
        int newHash = this.newPath.hashCode();
        int sizeHash = Long.hashCode(this.size);
        int mtimeHash = Long.hashCode(this.mtime);
        int statusHash = this.status.hashCode();
        int targetHash;
        if (this.target == null) {
            targetHash = 0;
        } else {
            targetHash = this.target.hashCode();
        }

        // Multiplier-31 chain in field order, covering the same fields equals compares.
        return (((((sessionHash * 31 + origHash) * 31 + newHash) * 31 + sizeHash) * 31 + mtimeHash) * 31 + statusHash) * 31 + targetHash;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FileMove)) {
            return false;
        } else {
            FileMove move = (FileMove) other;
            if (!Intrinsics.areEqual(this.session, move.session)) {
                return false;
            } else if (!Intrinsics.areEqual(this.origPath, move.origPath)) {
                return false;
            } else if (!Intrinsics.areEqual(this.newPath, move.newPath)) {
                return false;
            } else if (this.size != move.size) {
                return false;
            } else if (this.mtime != move.mtime) {
                return false;
            } else if (!Intrinsics.areEqual(this.status, move.status)) {
                return false;
            } else if (!Intrinsics.areEqual(this.target, move.target)) {
                return false;
            }
        }

        return true;
    }
}
