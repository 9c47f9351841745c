/*
 * Drives the passcode screens under Robolectric, starting from the fresh state PortalRule sets up.
 * A passcode is set through PasscodeActivity's enter-then-confirm path. The app is then restarted
 * on its stored preferences, and the LoginActivity it launches must start PasscodeActivity before
 * anything else. Helpers type by clicking keypad buttons, read the failure label and hand each
 * screen's result back to its starter with receiveResult, since Robolectric does not route results
 * between activities. The tests cover the wrong-code countdown across starts, the forgot path,
 * changing and turning off the code, biometric unlock and lockout, and the background timer.
 */
package com.melterio.settings.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.login.LoginActivity;
import com.melterio.networks.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import app.BaseActivity;
import app.prefs.AppStorage;
import app.prefs.FilePrefs;
import testing.PortalRule;

/** Job 28: setting, asking, changing and dropping the passcode; the attempts; the lock's timer. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {

    /**
     * Each test gets a new portal, cleared preferences, passcodeBypassed off and passcodeRequired
     * on.
     */
    @Rule
    public PortalRule rule = new PortalRule();

    /**
     * Indexed by digit: KEYS[d] is the keypad button for d, which lets type map a character by
     * subtracting '0'.
     */
    private static final int[] KEYS = {
            R.id.passcodeDigitButton0, R.id.passcodeDigitButton1, R.id.passcodeDigitButton2,
            R.id.passcodeDigitButton3, R.id.passcodeDigitButton4, R.id.passcodeDigitButton5,
            R.id.passcodeDigitButton6, R.id.passcodeDigitButton7, R.id.passcodeDigitButton8,
            R.id.passcodeDigitButton9};

    /** What a sign-in leaves (LoginActivity's fast path needs host, device id and secret). */
    private static void signedIn() {
        // Writes the stored values directly, so no network sign-in is needed before LoginActivity
        // is launched.
        FilePrefs.instance.edit().putString("-----_", "localhost:1").putString("---___", "uid")
                .putString("----__", "secret").apply();
    }

    private static PasscodeActivity open(Intent intent) {
        // setup runs create, start and resume, so the keypad views and the state field exist
        // before the helpers touch them.
        return Robolectric.buildActivity(PasscodeActivity.class, intent).setup().get();
    }

    private static void type(PasscodeActivity activity, String code) {
        for (char c : code.toCharArray()) {
            // Only the characters 0 to 9 are valid; any other index falls outside KEYS and throws.
            // Example: '7' - '0' is 7, so passcodeDigitButton7 is clicked.
            activity.findViewById(KEYS[c - '0']).performClick();
        }
    }

    private static String failure(PasscodeActivity activity) {
        // String.valueOf(Object) turns a null text into "null" instead of throwing, so comparisons
        // stay plain string equality.
        return String.valueOf(activity.failureText.getText());
    }

    /** Sets the code on the passcode screen's first-time path (no passcode yet): enter, confirm. */
    private static void setPasscode(String code) {
        // An intent with no extras takes the first-time path here, which asks for the code twice.
        PasscodeActivity setup = open(new Intent(RuntimeEnvironment.getApplication(), PasscodeActivity.class));
        type(setup, code);
        // The second entry must wait for ConfirmState; typed earlier, the digits would go to the
        // first step.
        PortalRule.waitFor("the confirm step", () -> setup.state instanceof PasscodeActivity.ConfirmState);
        type(setup, code);
        // A matching confirmation finishes the screen with RESULT_OK right away, without a looper
        // wait.
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
    }

    /** A new start of the app with its stored state: the screen it opens on asks for the code. */
    private Intent startLocked(ActivityController<LoginActivity>[] login) {
        // Waits for pending preference writes, clears the values in memory and reruns the
        // application's onCreate, so the passcode must come from stored state.
        PortalRule.restartApp();
        login[0] = PortalRule.launch();
        Intent lock = PortalRule.nextStarted(login[0].get());
        assertEquals(PasscodeActivity.class.getName(), lock.getComponent().getClassName());
        return lock;
    }

    @Test
    public void aPasscodeSetInSettingsIsAskedAtTheNextStartAndTheRightCodeOpens() {
        signedIn();
        PasscodeSettingsActivity settings = Robolectric.buildActivity(PasscodeSettingsActivity.class).setup().get();
        // Tapping the switch row starts PasscodeActivity for a result; the test opens that intent
        // itself and returns the result by hand below.
        settings.findViewById(R.id.setPasscodeLayout).performClick();
        Intent asked = PortalRule.nextStarted(settings);
        PasscodeActivity setup = open(asked);
        type(setup, "1234");
        PortalRule.waitFor("the confirm step", () -> setup.state instanceof PasscodeActivity.ConfirmState);
        // After a mismatch, the next four digits count as another confirmation of 1234 rather than
        // a new first entry, as the RESULT_OK that follows shows.
        type(setup, "1243");
        assertEquals("The passcodes do not match", failure(setup));
        type(setup, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        // The settings screen learns of the new code only through this call; the switch and the
        // change row are updated from it.
        shadowOf(settings).receiveResult(asked, shadowOf(setup).getResultCode(), null);
        assertTrue(settings.passcodeSwitch.isChecked());
        assertTrue(settings.changePasscodeView.isEnabled());

        ActivityController<LoginActivity>[] login = new ActivityController[1];
        Intent lock = startLocked(login);
        PasscodeActivity unlock = open(lock);
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.forgotPasscodeBtn).getVisibility());
        type(unlock, "1234");
        PortalRule.waitFor("the unlock", unlock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        // Given RESULT_OK, LoginActivity starts a new instance of itself, and that one goes
        // straight to FileBrowserActivity.
        shadowOf(login[0].get()).receiveResult(lock, Activity.RESULT_OK, shadowOf(unlock).getResultIntent());
        Intent again = PortalRule.nextStarted(login[0].get());
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        assertEquals(FileBrowserActivity.class.getName(), PortalRule.nextStarted(second).getComponent().getClassName());
    }

    @Test
    public void wrongCodesCountDownAcrossStartsAndTheLastOneSignsOutAndWipesTheData() {
        signedIn();
        setPasscode("1234");
        // A stored file that the wipe after the tenth wrong code must remove.
        AppStorage.files.write("__", "{\"offline\":{}}".getBytes());
        ActivityController<LoginActivity>[] login = new ActivityController[1];
        Intent lock = startLocked(login);
        PasscodeActivity unlock = open(lock);
        // Three wrong codes report 9, 8 and 7 left. Each label is awaited rather than asserted at
        // once, because it may be set after the click returns.
        for (int left = 9; left >= 7; left--) {
            type(unlock, "0000");
            String expected = "Wrong passcode. " + left + " attempts left";
            PortalRule.waitFor(expected, () -> expected.equals(failure(unlock)));
        }
        // Reopening the same intent continues from 6 left, so the count is kept in stored state
        // rather than in the first screen.
        PasscodeActivity next = open(lock);
        for (int left = 6; left >= 1; left--) {
            type(next, "0000");
            String expected = "Wrong passcode. " + left + " attempts left";
            PortalRule.waitFor(expected, () -> expected.equals(failure(next)));
        }
        // The tenth wrong code (3 plus 6 before it) finishes the screen with result code 2 instead
        // of showing a count.
        type(next, "0000");
        PortalRule.waitFor("the last failure", next::isFinishing);
        assertEquals(2, shadowOf(next).getResultCode());

        // Code 2 makes LoginActivity drop the stored sign-in value and the file, then start itself
        // with a true "__" extra. The next instance shows the signed-out notice because of that
        // extra.
        shadowOf(login[0].get()).receiveResult(lock, 2, null);
        assertFalse(FilePrefs.instance.contains("---___"));
        assertFalse(FilePrefs.instance.getBoolean("-_____", false));
        assertFalse(AppStorage.files.exists("__"));
        Intent back = PortalRule.nextStarted(login[0].get());
        assertTrue(back.getBooleanExtra("__", false));
        Robolectric.buildActivity(LoginActivity.class, back).setup();
        AlertDialog told = PortalRule.waitForDialog("the signed-out notice");
        assertEquals("You were signed out. Sign in again to set a new passcode.",
                ((TextView) told.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void forgotPasscodeSignsOutWithoutTheFailureNotice() {
        signedIn();
        setPasscode("1234");
        ActivityController<LoginActivity>[] login = new ActivityController[1];
        Intent lock = startLocked(login);
        PasscodeActivity unlock = open(lock);
        unlock.findViewById(R.id.forgotPasscodeBtn).performClick();
        // The neutral button finishes with code 3. LoginActivity then clears the sign-in value as
        // for code 2, but it starts itself without the "__" extra, so no notice appears.
        PortalRule.click(PortalRule.waitForDialog("the forgot question"), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(3, shadowOf(unlock).getResultCode());
        shadowOf(login[0].get()).receiveResult(lock, 3, null);
        assertFalse(FilePrefs.instance.contains("---___"));
        assertFalse(PortalRule.nextStarted(login[0].get()).hasExtra("__"));
    }

    @Test
    public void changingThePasscodeAsksTheOldOneWithoutCountingAndTurningItOffDropsTheLock() {
        signedIn();
        setPasscode("1234");
        PasscodeSettingsActivity settings = Robolectric.buildActivity(PasscodeSettingsActivity.class).setup().get();
        // Changing first asks for the current code. The refused 9999 uses no attempt: the turn-off
        // check below still reports 9 left after its first failure.
        settings.findViewById(R.id.changePasscodeTxt).performClick();
        PasscodeActivity change = open(PortalRule.nextStarted(settings));
        type(change, "9999");
        PortalRule.waitFor("the mismatch", () -> "The passcodes do not match".equals(failure(change)));
        type(change, "1234");
        // Once the old code matches, the screen moves to SetupState and then the usual
        // enter-and-confirm pair.
        PortalRule.waitFor("the new-code step", () -> change.state instanceof PasscodeActivity.SetupState);
        type(change, "5678");
        PortalRule.waitFor("the confirm step", () -> change.state instanceof PasscodeActivity.ConfirmState);
        type(change, "5678");
        assertTrue(change.isFinishing());

        // With a code set, tapping the row asks for the current code before turning the lock off;
        // the old 1234 now fails and counts down.
        settings.findViewById(R.id.setPasscodeLayout).performClick();
        Intent off = PortalRule.nextStarted(settings);
        PasscodeActivity confirm = open(off);
        type(confirm, "1234");
        PortalRule.waitFor("the old code refused", () -> failure(confirm).contains("9 attempts left"));
        type(confirm, "5678");
        PortalRule.waitFor("the new code taken", confirm::isFinishing);
        shadowOf(settings).receiveResult(off, shadowOf(confirm).getResultCode(), null);
        assertFalse(settings.passcodeSwitch.isChecked());
        // Reset so that the launch goes through the lock check; FileBrowserActivity being started
        // first shows no passcode remains.
        BaseActivity.passcodeBypassed = false;
        ActivityController<LoginActivity> login = PortalRule.launch();
        assertEquals(FileBrowserActivity.class.getName(), PortalRule.nextStarted(login.get()).getComponent().getClassName());
    }

    @Test
    public void aBiometricMatchOpensTheLockAndALockoutLeavesOnlyTheCodeUntilItIsEntered() {
        signedIn();
        setPasscode("1234");
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        ActivityController<LoginActivity>[] login = new ActivityController[1];
        Intent lock = startLocked(login);
        open(lock);
        PortalRule.waitFor("the biometric prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // The error sent with "Too many attempts" is stored as a flag in FilePrefs, and the next
        // lock screen then shows no prompt.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        PortalRule.waitFor("the lockout kept", () -> FilePrefs.instance.getBoolean("______________________------", false));

        PasscodeActivity byCode = open(lock);
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        type(byCode, "1234");
        PortalRule.waitFor("the unlock", byCode::isFinishing);
        // Entering the right code clears the flag, so the third screen offers the prompt again.
        PortalRule.waitFor("the lockout cleared", () -> !FilePrefs.instance.getBoolean("______________________------", true));

        PasscodeActivity byFinger = open(lock);
        PortalRule.waitFor("the biometric prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        PortalRule.waitFor("the unlock", byFinger::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(byFinger).getResultCode());
    }

    @Test
    public void comingBackWithinTheMinuteStopsTheTimerAndKeepsTheAppOpen() {
        BaseActivity.passcodeBypassed = true;
        // Going to the background sets passcodeRequired and starts the timer. A screen created
        // before it runs out stops the timer, and passcodeBypassed stays true.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(BaseActivity.passcodeRequired);
        Robolectric.buildActivity(PasscodeSettingsActivity.class).setup();
        // The log line is the only outward sign that the timer stopped, so the wait reads appLog.
        PortalRule.waitFor("the timer to stop", () -> PortalRule.appLog().contains("passcode timer stopped"));
        assertTrue(BaseActivity.passcodeBypassed);
    }
}
