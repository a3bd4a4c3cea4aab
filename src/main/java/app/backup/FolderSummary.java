/*
 * Describes one folder with leftovers after a restore: its path relative to storage, how many
 * entries, and some sample names.
 */
package app.backup;

import java.util.List;

public final class FolderSummary {

    public final String relativePath;

    public final int fileCount;

    public final List sampleNames;

    public FolderSummary(String relativePath, int fileCount, List sampleNames) {
        this.relativePath = relativePath;
        this.fileCount = fileCount;
        this.sampleNames = sampleNames;
    }
}
