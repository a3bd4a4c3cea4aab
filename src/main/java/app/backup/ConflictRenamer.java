package app.backup;

import java.io.File;
import java.util.Set;

/**
 * Maps an attempt number to a candidate file.
 */
public final class ConflictRenamer implements e1.l_2 {
    public final int mode;
    public final File baseFile;

    public ConflictRenamer(File baseFile, int mode) {
        this.mode = mode;
        this.baseFile = baseFile;
    }

    @Override
    public Object b(Object value) {

        switch (mode) {
            case 0 -> {
                Set statuses = FileUtils.VALID_STATUSES;
                return FileUtils.uniqueRestoreName(baseFile, (Integer) value);
            }
            // For example, photo.jpg with 2 gives photo (2).jpg. A name without an extension gets
            // no trailing dot.
            default -> {
                // Appends " (n)" before the extension; 0 keeps the original name.
                return ((Integer) value) != 0
                        ? new File(baseFile.getParentFile(), b1.j_2.Y(baseFile) + " (" + (Integer) value + ")"
                        + (b1.j_2.X(baseFile).length() == 0 ? "" : ".".concat(b1.j_2.X(baseFile))))
                        : baseFile;
            }
        }
    }
}
