/*
 * Ends the loading state and shows the given login error message as a toast, leaving the user on
 * the current step.
 */
package app.login.flow;

import com.melterio.login.LoginActivity;

import app.CustomToast;

public final class ShowLoginErrorRunnable implements Runnable {

    public final LoginActivity.LoginListener listener;
    public final String message;

    public ShowLoginErrorRunnable(LoginActivity.LoginListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public final void run() {
        listener.activity.setLoadingVisible(false);
        CustomToast.makeToast(listener.activity, message).show();
    }
}
