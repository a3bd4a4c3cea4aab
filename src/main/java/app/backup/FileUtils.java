/*
 * Static helpers for moving files out and restoring them. They recover the real state of
 * interrupted moves, check statuses against the disk, test whether a path lies under a root using
 * canonical paths, hash files with SHA-256, append lines to a log with optional fsync, and claim
 * free file names by trying numbered candidates. Most helpers catch exceptions and report failure
 * as false or null. appendLine is the exception and lets IOException reach the caller after
 * closing its stream.
 */
package app.backup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class FileUtils {

    /**
     * The statuses "planned" and "restore_planned" are not in this set, so entries in those states
     * are never treated as pending.
     */
    public static final Set VALID_STATUSES = AppUtils.setOf(new String[]{"moved", "restore_failed", "missing", "size_mismatch"});

    /**
     * Index 0 returns the file unchanged. Index 1 appends " (vraceno)" and higher indexes append "
     * (vraceno N)", in both cases before the extension and in the same folder. Example: photo.jpg
     * with i=2 becomes "photo (vraceno 2).jpg".
     */
    public static File uniqueRestoreName(File file, int i) {
        if (i == 0) {
            return file;
        }
        String baseName = FilesKt.getNameWithoutExtension(file);
        String extension = FilesKt.getExtension(file);
        // A name without an extension gets no trailing dot.
        String suffix = extension.length() == 0 ? "" : ".".concat(extension);
        File parentFile = file.getParentFile();
        if (i == 1) {
            baseName = baseName + " (vraceno)";
        } else {
            baseName = baseName + " (vraceno " + i + ")";
        }
        return new File(parentFile, baseName + suffix);
    }

    /**
     * True when p lies under root but not inside its top-level Android or FIOKA folder.
     */
    public static boolean isSafeChild(File root, File p) {
        Intrinsics.checkNotNullParameter(root, "root");
        Intrinsics.checkNotNullParameter(p, "p");
        if (isUnder(root, p)) {
            try {
                String canonicalPath = p.getCanonicalPath();
                Intrinsics.checkNotNullExpressionValue(canonicalPath, "getCanonicalPath(...)");
                // Removing the canonical root plus a separator leaves the relative path, and its
                // first segment is compared without regard to case. Example: root /sdcard and p
                // /sdcard/Android/data/x give rest "Android/data/x", so the result is false. When
                // rest has no separator, the whole rest is the first segment, so an entry directly
                // under the root named "android" is also rejected.
                String rest = StringsKt.removePrefix(canonicalPath, root.getCanonicalPath() + File.separator);
                String firstSegment = StringsKt.substringBefore(rest, File.separatorChar, rest);
                return (firstSegment.equalsIgnoreCase("Android") || firstSegment.equalsIgnoreCase("FIOKA")) ? false : true;
            } catch (Exception unused) {
                return false;
            }
        }
        return false;
    }

    public static boolean isPendingMove(String status, String path) {
        Intrinsics.checkNotNullParameter(status, "status");
        return VALID_STATUSES.contains(status) && new File(path).isFile();
    }

    /**
     * Only zero-length regular files are deleted. Exceptions and the result of delete are ignored.
     */
    public static void deleteIfEmpty(File file) {
        try {
            if (file.isFile() && file.length() == 0) {
                file.delete();
            }
        } catch (Exception unused) {
        }
    }

    /**
     * The file is read in 1 MiB chunks, and a read of 0 or less ends the loop. Each digest byte
     * becomes two lowercase hex digits through MappingFunction(0), giving 64 characters with no
     * separator or truncation. Any failure, such as an unreadable file, returns null.
     */
    public static String sha256(File file) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[1048576];
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    messageDigest.update(buffer, 0, read);
                }
            } catch (Throwable th) {
                try {
                    // This rethrow pattern closes the stream with the original error attached and
                    // then propagates it to the outer catch, which returns null.
                    throw th;
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(fileInputStream, th);
                    throw th2;
                }
            }
            fileInputStream.close();
            byte[] digest = messageDigest.digest();
            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            return ArraysKt.joinToString(digest, "", "", "", -1, "...", new MappingFunction(0));
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * "moved" and "restore_failed" count as resolved whatever is on disk. The other valid statuses
     * count only while a regular file exists at path.
     */
    public static boolean isResolvedStatus(String status, String path) {
        Intrinsics.checkNotNullParameter(status, "status");
        return status.equals("moved") || status.equals("restore_failed") || isPendingMove(status, path);
    }

    /**
     * Works out the real state of an interrupted move or restore from the files on disk.
     */
    public static String resolveStatus(String status, String origPath, String newPath, long size, String restorePath) {
        Intrinsics.checkNotNullParameter(status, "status");
        File origFile = new File(origPath);
        File newFile = new File(newPath);
        if (status.equals("planned")) {
            // A new file of exactly the expected size means the copy finished. For size 0 this is
            // accepted only once the original is gone, because an empty new file could otherwise
            // be an untouched placeholder.
            if (newFile.isFile() && newFile.length() == size && (size > 0 || !origFile.exists())) {
                return "moved";
            }
            // An empty new file next to an intact original of full size means no data was copied.
            // The placeholder is removed and the move is reported as abandoned. Any other
            // "planned" state is returned unchanged.
            if (newFile.isFile() && newFile.length() == 0 && size > 0 && origFile.isFile() && origFile.length() == size) {
                deleteIfEmpty(newFile);
                return "abandoned";
            }
            return status;
        } else if (status.equals("restore_planned")) {
            File restoreFile = restorePath != null ? new File(restorePath) : null;
            // While the moved file still exists, the result is always "moved". If an empty restore
            // placeholder is also present and size is above 0, the placeholder is deleted first.
            if (newFile.isFile()) {
                if (restoreFile != null && restoreFile.isFile() && restoreFile.length() == 0 && size > 0) {
                    deleteIfEmpty(restoreFile);
                    return "moved";
                }
            } else if (restoreFile != null && restoreFile.isFile() && restoreFile.length() == size) {
                return "restored";
            }
        } else {
            // Statuses other than "planned" and "restore_planned" are returned as given.
            return status;
        }
        return "moved";
    }

    public static boolean moveIfEmpty(File src, File dest) {
        Intrinsics.checkNotNullParameter(src, "src");
        boolean moved = false;
        try {
            // The rename is only attempted over an existing empty file at dest. Returns true only
            // when the rename succeeds.
            if (dest.isFile() && dest.length() == 0 && src.renameTo(dest)) {
                moved = true;
            }
        } catch (Exception unused) {
        }
        if (!moved) {
            // On every failure path, an empty file left at dest is removed.
            deleteIfEmpty(dest);
        }
        return moved;
    }

    public static boolean isUnder(File baza, File p) {
        Intrinsics.checkNotNullParameter(baza, "baza");
        Intrinsics.checkNotNullParameter(p, "p");
        try {
            String canonicalPath = p.getCanonicalPath();
            Intrinsics.checkNotNullExpressionValue(canonicalPath, "getCanonicalPath(...)");
            // A separator is appended to the base path, so /a/bc is not under /a/b and a path is
            // never under itself. Any exception while resolving paths gives false.
            return StringsKt.startsWith(canonicalPath, baza.getCanonicalPath() + File.separator, false);
        } catch (Exception unused) {
            return false;
        }
    }

    public static void appendLine(File man, String line, boolean sync) throws IOException {
        Intrinsics.checkNotNullParameter(man, "man");
        // The file is opened in append mode, and each call writes the line plus "\n" in UTF-8.
        FileOutputStream fileOutputStream = new FileOutputStream(man, true);
        try {
            byte[] bytes = line.concat("\n").getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            if (sync) {
                // sync forces the written bytes to the storage device before returning. This is
                // slower, but the line survives a crash.
                fileOutputStream.getFD().sync();
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(fileOutputStream, th);
            }
        }
        fileOutputStream.close();
    }

    public static File createUniqueFile(Function1 candidate, Function1 isReserved, Function1 beforeCreate) {
        // Indexes 0 to 999 are tried in order, skipping names that are reserved or already exist.
        // beforeCreate runs before the parent folders are made. createNewFile returning false, for
        // example because another process created the name first, moves on to the next index. An
        // I/O or security error returns null at once, and running out of indexes also returns
        // null.
        for (int i = 0; i < 1000; i++) {
            File file = (File) candidate.invoke(Integer.valueOf(i));
            if (!((Boolean) isReserved.invoke(file)).booleanValue() && !file.exists()) {
                beforeCreate.invoke(file);
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                boolean created;
                try {
                    created = file.createNewFile();
                } catch (IOException | SecurityException e) {
                    return null;
                }
                if (created) {
                    return file;
                }
            }
        }
        return null;
    }

    public static File createFirstFree(Function1 candidate, Function1 beforeCreate) {
        for (int i = 0; i < 1000; i++) {
            File file = (File) candidate.invoke(Integer.valueOf(i));
            // Throws if the candidate function returns null.
            Intrinsics.checkNotNullParameter(file, "it");
            // Unlike createUniqueFile there is no reserved-name check, so only existence on disk
            // decides whether a name is free.
            if (!file.exists()) {
                beforeCreate.invoke(file);
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                try {
                    if (file.createNewFile()) {
                        return file;
                    }
                } catch (IOException | SecurityException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
