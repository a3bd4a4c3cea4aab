/*
 * Kotlin one-argument function that turns an Integer attempt number into a candidate File based on
 * baseFile; the mode set at construction picks the naming scheme.
 */
package app.backup;

import java.io.File;
import java.util.Set;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;

public final class ConflictRenamer implements Function1 {
    public final int mode;
    public final File baseFile;

    public ConflictRenamer(File baseFile, int mode) {
        this.mode = mode;
        this.baseFile = baseFile;
    }

    @Override
    public Object invoke(Object value) {

        switch (mode) {
            case 0 -> {
                Set statuses = FileUtils.VALID_STATUSES;
                // Mode 0 leaves the naming to FileUtils.uniqueRestoreName with the same base file
                // and number.
                return FileUtils.uniqueRestoreName(baseFile, (Integer) value);
            }
            // Example: base photo.jpg with 2 gives photo (2).jpg in the same folder; a base
            // without extension, notes with 3, gives notes (3).
            default -> {
                // Appends " (n)" before the extension; 0 keeps the original name.
                return ((Integer) value) != 0
                        ? new File(baseFile.getParentFile(), FilesKt.getNameWithoutExtension(baseFile) + " (" + (Integer) value + ")"
                        + (FilesKt.getExtension(baseFile).length() == 0 ? "" : ".".concat(FilesKt.getExtension(baseFile))))
                        : baseFile;
            }
        }
    }
}
