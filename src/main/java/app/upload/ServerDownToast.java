/*
 * Runnable that shows a CustomToast with the R.string.serverTempDown text, using the context
 * captured at construction; it must run on a thread that Android allows to show toasts.
 */
package app.upload;

import android.content.Context;

import app.CustomToast;

import com.melterio.networks.android.R;

public final class ServerDownToast implements Runnable {
    public final Context context;

    public ServerDownToast(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        final Context context = this.context;
        CustomToast.makeToast(context, context.getString(R.string.serverTempDown)).show();
    }
}
