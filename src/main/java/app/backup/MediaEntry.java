/*
 * Carries one scanned file's facts as final fields, so an entry never changes after it is built.
 * FolderSorter reads these fields, and PlannedMove holds an entry together with where it goes.
 */
package app.backup;

import java.io.File;

/**
 * One scanned file as FolderSorter sorts it. kind is "foto", "video", "whatsapp", "screenshot",
 * "audio", "dokument", "program" or "ostalo"; relativePath is its sizesByPath key
 * ("Category/Subcategory"); date is "yyyy-MM-dd HH:mm" or null; locationName is the country code
 * of the nearest place; rootName is the first folder under the storage root.
 */
public final class MediaEntry {
    public final File file;
    public final String kind;
    public final String relativePath;
    // Size and time at scan time; a move is skipped when the file has changed since.
    public final long size;
    public final long mtime;
    public final String date;
    // The folder a photo or video sits in, when that folder has a name of its own.
    public final String album;
    public final String locationName;
    public final String rootName;

    /**
     * Stores every argument as given with no check, so a null date, album or locationName reaches
     * its readers unchanged.
     */
    public MediaEntry(File file, String kind, String relativePath, long size, long mtime, String date, String album, String locationName, String rootName) {
        this.file = file;
        this.kind = kind;
        this.relativePath = relativePath;
        this.size = size;
        this.mtime = mtime;
        this.date = date;
        this.album = album;
        this.locationName = locationName;
        this.rootName = rootName;
    }
}
