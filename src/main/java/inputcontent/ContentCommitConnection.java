/*
 * Wrapper around an InputConnection that offers rich content commits to a listener first. When the
 * listener returns false, the commit goes on to the wrapped connection unchanged.
 */
package inputcontent;

import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public class ContentCommitConnection extends InputConnectionWrapper {
    public final androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener callback;

    public ContentCommitConnection(InputConnection inputConnection, boolean mutable, androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener contentCommitListener) {
        super(inputConnection, mutable);
        this.callback = contentCommitListener;
    }

    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
        // The framework object is wrapped in the compat type for the listener, and a null info
        // stays null; super still receives the original object.
        if (this.callback.onCommitContent(inputContentInfo == null ? null : new androidx.core.view.inputmethod.InputContentInfoCompat(new androidx.core.view.inputmethod.InputContentInfoCompat.InputContentInfoWrapper(inputContentInfo)), flags, bundle)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, bundle);
    }
}
