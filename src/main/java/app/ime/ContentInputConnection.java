/*
 * Wraps an input connection so rich content committed by an input method goes first to a
 * CommitCallback; the wrapped connection sees it only when the callback returns false.
 */
package app.ime;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import app.backup.CompatHolder;

public final class ContentInputConnection extends InputConnectionWrapper {
    public final CommitCallback listener;

    public ContentInputConnection(InputConnection inputConnection, CommitCallback commitCallback) {
        super(inputConnection, false);
        this.listener = commitCallback;
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public final boolean commitContent(InputContentInfo inputContentInfo, int i2, Bundle bundle) {
        CompatHolder compatHolder = null;
        // Below API 25, or with null info, the holder stays null.
        if (inputContentInfo != null && Build.VERSION.SDK_INT >= 25) {
            compatHolder = new CompatHolder(5, inputContentInfo);
        }
        // The || short-circuits: super.commitContent runs only if onCommitContent did not accept
        // the content.
        return this.listener.onCommitContent(compatHolder, i2, bundle) || super.commitContent(inputContentInfo, i2, bundle);
    }
}
