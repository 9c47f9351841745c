package app.login.flow;

import com.melterio.login.LoginActivity;

public final class ShowLoginScreenRunnable implements Runnable {

    public final LoginActivity activity;

    public ShowLoginScreenRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.scheduleOfflineAccess();
    }
}
