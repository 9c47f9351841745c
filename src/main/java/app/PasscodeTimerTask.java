/*
 * Waits about a minute while a passcode is still required, then clears passcodeBypassed. If the
 * requirement is dropped or the thread is interrupted first, it returns without touching the flag.
 */
package app;

import app.log.LogUtil;

/**
 * 120 * 500 ms = 60000 ms, which is one minute.
 */
public final class PasscodeTimerTask implements Runnable {
    public static final PasscodeTimerTask INSTANCE = new PasscodeTimerTask();
    @Override
    public void run() {
        // Polls every 500 ms for up to 120 rounds and leaves early once passcodeRequired turns
        // false.
        for (int i = 0; i < 120; i ++) {
            try {
                Thread.sleep(500);
                if (BaseActivity.passcodeRequired) {
                    continue;
                } else {
                    LogUtil.log(BaseActivity.TAG, "passcode timer stopped");
                    return;
                }
            } catch (InterruptedException e) {
                return;
            }
        }

        LogUtil.log(BaseActivity.TAG, "timer done. passcode is required");
        // Reached only after all 120 sleeps ran with passcodeRequired still true.
        BaseActivity.passcodeBypassed = false;
    }
}
