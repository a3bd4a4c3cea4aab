/*
 * Records a planned move by appending one JSON line to a journal file, taking the destination File
 * as its argument. Mode 0 writes a copy of the move with status restore_planned and the target
 * under cilj, leaving the caller's JSONObject untouched; every other mode sets novo and status
 * planned on the move object itself, so the caller's object changes. appendLine gets false for
 * mode 0 and true otherwise.
 */
package app.backup;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MoveAction implements Function1 {

    public final int mode;
    public final File journalFile;
    public final JSONObject move;

    public MoveAction(File journalFile, JSONObject move, int mode) {
        this.journalFile = journalFile;
        this.move = move;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object target) {
        try {
            switch (mode) {
                case 0 -> {
                    Set statuses = FileUtils.VALID_STATUSES;
                    // Copying through toString keeps the shared move object free of the restore
                    // fields.
                    String line = (new JSONObject(move.toString()))
                            .put("status", "restore_planned")
                            .put("cilj", ((File) target).getAbsolutePath())
                            .toString();
                    FileUtils.appendLine(journalFile, line, false);
                }

                case 1 -> {
                    Set statuses = FileUtils.VALID_STATUSES;
                    // put mutates and returns the same object, so the caller sees the new novo and
                    // status.
                    String line = move.put("novo", ((File) target).getAbsolutePath())
                            .put("status", "planned").toString();
                    FileUtils.appendLine(journalFile, line, true);
                }

                case 2 -> {
                    Set statuses = FileUtils.VALID_STATUSES;
                    String line = move.put("novo", ((File) target).getAbsolutePath())
                            .put("status", "planned").toString();
                    FileUtils.appendLine(journalFile, line, true);
                }
                default -> {
                    Set statuses = FileUtils.VALID_STATUSES;
                    String line = this.move.put("novo", ((File) target).getAbsolutePath())
                            .put("status", "planned").toString();
                    FileUtils.appendLine(journalFile, line, true);
                }
            }
        } catch (JSONException e) {
            // JSONException is checked and invoke declares none, so it is rethrown unchecked.
            throw sneakyThrow(e);
        } catch (IOException e) {
            // So is IOException, from appendLine.
            throw sneakyThrow(e);
        }

        return Unit.INSTANCE;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception escapes unchecked; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
