/*
 * Shows a numeric passcode pad and runs it as a small state machine. onCreate picks a LoginState
 * or a SetupState from the intent and the stored preferences, and the back key and each completed
 * entry go to whichever state is current. SetupState hands an entry to PasscodeSetupRunnable.
 * ConfirmState checks a second entry against its first and stores the hash, an attempts value and
 * the enabled flag. LoginState verifies entries off the main thread through PasscodeVerifyTask.
 * Every state constructor calls resetPasscodeInput, which clears enteredPasscode and the progress
 * dots, so passcodeLength must be loaded before any state is built.
 */
package com.melterio.settings.passcode;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.melterio.networks.android.R;
import com.melterio.preview.PreviewActivity;

import app.BaseActivity;
import app.concurrent.AppExecutors;
import app.async.AsyncHelper;
import app.passcode.BiometricAuthCallback;
import app.passcode.PasscodeCancelListener;
import app.passcode.PasscodeDigitClickListener;
import app.passcode.PasscodeResetRunnable;
import app.passcode.PasscodeSetupRunnable;
import app.passcode.PasscodeTextViewFactory;
import app.passcode.PasscodeVerifyCallback;
import app.passcode.PasscodeVerifyTask;
import app.prefs.FilePrefs;
import app.util.ShareUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
public class PasscodeActivity extends BaseActivity {

	public static final String TAG = PreviewActivity.class.getSimpleName();

	public TextSwitcher descriptionSwitcher;
	public TextView failureText;
	public int passcodeLength;

	/**
	 * The capacity of 4 is only a starting hint, since resetPasscodeInput replaces this builder
	 * with one sized to passcodeLength.
	 */
	public StringBuilder enteredPasscode = new StringBuilder(4);
	public View[] progressViews;
	public ImageView passcodeImage;
	public ProgressBar progressBar;
	public int errorColor;
	public SharedPreferences preferences;

	public PasscodeState state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode);

		preferences = FilePrefs.instance;

		descriptionSwitcher = findViewById(R.id.passcodeDescription);
		failureText = findViewById(R.id.passcodeFailure);
		progressBar = findViewById(R.id.progressBar);
		passcodeImage = findViewById(R.id.passcodeImage);
		descriptionSwitcher.setFactory(new PasscodeTextViewFactory(this));

		errorColor = getColor(resolveThemeAttribute(R.attr.errorColor));
		// This is read before any state is created because the state constructors call
		// resetPasscodeInput, and ensureProgressViews sizes the dot array from this value.
		passcodeLength = preferences.getInt("___________________________-", 4);

		Intent i = getIntent();
		if (i.getByteArrayExtra("__") != null) {
			// Passcode data was passed in the intent: store the auxiliary value and enable the passcode
			preferences.edit()
					.putString("_______________", encodeAttempts(10))
					.putBoolean("-_____", true)
					.apply();
			// With both flags false the forgot button is shown and back goes home, and since ten
			// attempts were just stored the constructor does not finish at once.
			this.state = new LoginState(false, false);
		} else {
			boolean passcodeSet = preferences.getBoolean("-_____", false);
			if (passcodeSet) {
				// The two extras become setupAllowed and externalLaunch, which decide the back
				// behaviour, the forgot button and what a successful entry leads to.
				this.state = new LoginState(i.getBooleanExtra("___", false), i.getBooleanExtra("____", false));
			} else {
				// No passcode is enabled yet, so setup starts without the text animation.
				this.state = new SetupState(false);
			}
		}

		// The local shadows the field but holds the same cached array, which each digit listener
		// shares.
		View[] progressViews = ensureProgressViews();

		int[] digitButtons = new int[]{
				R.id.passcodeDigitButton0, R.id.passcodeDigitButton1, R.id.passcodeDigitButton2,
				R.id.passcodeDigitButton3, R.id.passcodeDigitButton4, R.id.passcodeDigitButton5,
				R.id.passcodeDigitButton6, R.id.passcodeDigitButton7, R.id.passcodeDigitButton8,
				R.id.passcodeDigitButton9, R.id.passcodeBackSpace
		};

		// The index passed is the button's position in the array, so digits 0 to 9 get their own
		// value and backspace gets 10.
		for (int i2 = 0; i2 < digitButtons.length; i2++) {
			findViewById(digitButtons[i2]).setOnClickListener(new PasscodeDigitClickListener(this, i2, progressViews));
		}
	}

	/**
	 * Builds one dot per digit only on the first call and caches it in the field, so later calls
	 * return the same array even if passcodeLength changes.
	 */
	public final View[] ensureProgressViews() {
		if (progressViews != null) {
			return progressViews;
		}
		LinearLayout progressContainer = findViewById(R.id.passcodeProgress);
		int progressSize = getResources().getDimensionPixelSize(R.dimen.passcodeProgressSize);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(progressSize, progressSize);
		// One dimension serves as the width, height, end margin and horizontal padding of each
		// dot.
		params.setMarginEnd(progressSize);

		progressViews = new View[passcodeLength];

		for (int i = 0; i < progressViews.length; i++) {
			final View v = new View(this);
			v.setLayoutParams(params);
			v.setBackgroundResource(R.drawable.passcode_progress_wait);
			v.setPaddingRelative(progressSize, 0, progressSize, 0);
			progressViews[i] = v;
			progressContainer.addView(v);
		}
		return progressViews;
	}

	@Override
	public void onBackPressed() {
		this.state.onBack();
	}

	/**
	 * Opens the launcher in a new task rather than finishing, so this screen stays in place behind
	 * it.
	 */
	public static void goToHome(PasscodeActivity activity) {
		activity.startActivity(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * For example, 10 becomes the fixed prefix plus "10". That text is Base64-encoded, passed
	 * through ShareUtils.aesCbcProcess in encrypt mode with "___", and Base64-encoded again, and
	 * the LoginState constructor undoes these steps in reverse.
	 */
	public final String encodeAttempts(int attempts) {
		byte[] key = Base64.encode(("_______________" + attempts).getBytes(), 0);
		byte[] encoded = ShareUtils.aesCbcProcess(Cipher.ENCRYPT_MODE, "___", key);
		return Base64.encodeToString(encoded, 0);
	}

	public void forgotPasscode(View v) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.passcodeForgotDialogTitle);
		dialogBuilder.setMessage(getString(R.string.passcodeForgotDialogMessage, ShareUtils.displayName));
		// Only the neutral button acts, through PasscodeCancelListener, while cancel just closes
		// the dialog.
		dialogBuilder.setNeutralButton(R.string.passcodeForgotDialogButton, new PasscodeCancelListener(this));
		dialogBuilder.setNegativeButton(R.string.cancel, null);
		dialogBuilder.show();
	}

	public interface PasscodeState {
		void onBack();

		void onPasscodeEntered(String passcode);
	}

	public class LoginState implements PasscodeState {
		public final PasscodeActivity activity = PasscodeActivity.this;
		public boolean setupAllowed;
		public boolean externalLaunch;
		public int attemptsLeft;

		public LoginState(boolean setupAllowed, boolean externalLaunch) {
			this.setupAllowed = setupAllowed;
			this.externalLaunch = externalLaunch;

			String encodedAttempts = preferences.getString("_______________", null);
			// A missing stored value counts as zero attempts left.
			if (encodedAttempts == null) {
				this.attemptsLeft = 0;
			} else {
				byte[] key = Base64.decode(encodedAttempts, 0);
				byte[] value = ShareUtils.aesCbcProcess(Cipher.DECRYPT_MODE, "___", key);
				String base64 = new String(value);
				// Undoes encodeAttempts: Base64-decode, decrypt, Base64-decode, then substring(15)
				// removes the prefix, so prefix plus "10" parses to 10.
				this.attemptsLeft = Integer.parseInt(new String(Base64.decode(base64, 0)).substring(15));
			}

			if (!setupAllowed && !externalLaunch) {
				findViewById(R.id.forgotPasscodeBtn).setVisibility(View.VISIBLE);
			}

			// With no attempts left and setup not allowed, the screen finishes at once with result
			// code 2 and never shows a prompt.
			if (!setupAllowed && attemptsLeft == 0) {
				setResult(2);
				finish();
			} else {
				boolean biometricEnabled = preferences.getBoolean("_______________________-----", true);
				// The prompt needs the first flag true, which is its default, and the second flag
				// false, which is also its default.
				boolean biometricPromoted = !preferences.getBoolean("______________________------", false);
				// The prompt is skipped when the intent carries the "__" data, which is the path
				// where onCreate has just stored the attempts.
				if (!getIntent().hasExtra("__") && biometricEnabled && biometricPromoted) {
					BiometricManager biometricManager = BiometricManager.from(PasscodeActivity.this);
					if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
						String biometricTitle = getString(R.string.BioPromptTitle);
						String biometricNegative = getString(R.string.usePasscode);
						String biometricSubTitle = getString(R.string.bioPromptSubTitle);
						BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(biometricTitle).setSubtitle(biometricSubTitle)
								.setNegativeButtonText(biometricNegative).setConfirmationRequired(true).build();
						// The result comes back on the main executor to BiometricAuthCallback,
						// which is given this state.
						new BiometricPrompt(PasscodeActivity.this, AppExecutors.main, new BiometricAuthCallback(this)).authenticate(promptInfo);
					}
				}
				descriptionSwitcher.setCurrentText(getString(setupAllowed ? R.string.passcodeEnterDescription : R.string.passcodeLoginDescription));
			}
		}

		@Override
		public void onBack() {
			// The back press goes to the dispatcher only for setup or external launches, and
			// otherwise the user is sent home so this screen can't be dismissed.
			if (setupAllowed || externalLaunch) {
				getOnBackPressedDispatcher().onBackPressed();
			} else {
				goToHome(PasscodeActivity.this);
			}
		}

		@Override
		public void onPasscodeEntered(String passcode) {
			Intent res = new Intent();
			// The same res intent goes to the task and the callback, so whatever the task fills in
			// can reach onAuthenticated.
			AsyncHelper.execute(new PasscodeVerifyTask(this, passcode, res))
					.then(new PasscodeVerifyCallback(this, res), null);

		}

		public final void onAuthenticated(Intent res) {
			PasscodeActivity.setProgressVisible(PasscodeActivity.this, true);
			// The spinner is shown first, and the reset runnable is queued on the main executor
			// instead of running here.
			AppExecutors.main.execute(new PasscodeResetRunnable(this));

			if (setupAllowed) {
				// Passing true makes the SetupState swap in its text with the switcher animation,
				// then the spinner is hidden again.
				state = new SetupState(true);
				PasscodeActivity.setProgressVisible(PasscodeActivity.this, false);
			} else {
				int[] digitButtons = new int[]{
						R.id.passcodeDigitButton0, R.id.passcodeDigitButton1, R.id.passcodeDigitButton2,
						R.id.passcodeDigitButton3, R.id.passcodeDigitButton4, R.id.passcodeDigitButton5,
						R.id.passcodeDigitButton6, R.id.passcodeDigitButton7, R.id.passcodeDigitButton8,
						R.id.passcodeDigitButton9, R.id.passcodeBackSpace
				};
				// The pad is disabled and dimmed so no more digits can be entered before finish
				// takes effect.
				for (int button : digitButtons) {
					View b = findViewById(button);
					b.setEnabled(false);
					b.setAlpha(0.4f);
				}

				// This static flag is set before returning RESULT_OK with res.
				BaseActivity.passcodeBypassed = true;
				setResult(RESULT_OK, res);
				finish();
			}
		}
	}

	public static String hashPasscode(PasscodeActivity activity, String passcode) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// The SHA-256 digest of the passcode's default-charset bytes is turned directly into a
			// String and stored under "______________".
			return new String(digest.digest(passcode.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			// Really? You don't have SHA256?
			throw new RuntimeException(e);
		}
	}

	public class ConfirmState implements PasscodeState {
		public String firstEntry;

		public ConfirmState(String passcode) {
			this.firstEntry = passcode;
			descriptionSwitcher.setText(getString(R.string.passcodeConfirm));
			// Clears the pad so the second entry starts from empty.
			resetPasscodeInput(PasscodeActivity.this);
		}

		@Override
		public void onBack() {
			getOnBackPressedDispatcher().onBackPressed();
		}

		@Override
		public void onPasscodeEntered(String passcode) {
			if (firstEntry.equals(passcode)) {
				// Password match
				preferences.edit()
						.putBoolean("-_____", true)
						.putString("______________", hashPasscode(PasscodeActivity.this, passcode))
						.putString("_______________", encodeAttempts(10))
						.apply();
				BaseActivity.passcodeBypassed = true;
				setResult(RESULT_OK);
				finish();
			} else {
				// Password mismatch. Start over
				failureText.setText(R.string.passcodeDoesNotMatch);
				failureText.setTextColor(errorColor);
				// Only the pad is cleared and firstEntry is kept, so the next entry is compared
				// again against the same first one.
				resetPasscodeInput(PasscodeActivity.this);
			}
		}
	}

	public class SetupState implements PasscodeState {
		public final PasscodeActivity activity = PasscodeActivity.this;
		public SetupState(boolean animated) {
			// The animated path is taken after a LoginState success, while first setup swaps the
			// text without animation.
			if (animated) {
				descriptionSwitcher.setText(getString(R.string.passcodeAddNewDescription));
			} else {
				descriptionSwitcher.setCurrentText(getString(R.string.passcodeAddNewDescription));
			}
			resetPasscodeInput(PasscodeActivity.this);
		}

		@Override
		public void onBack() {
			RestrictionsManager restrictionsManager = (RestrictionsManager) getSystemService(RESTRICTIONS_SERVICE);
			// A managed "enforcePasscode" restriction stops the user leaving setup by sending them
			// home.
			if (restrictionsManager != null && restrictionsManager.getApplicationRestrictions().getBoolean("enforcePasscode")) {
				goToHome(PasscodeActivity.this);
			} else {
				getOnBackPressedDispatcher().onBackPressed();
			}
		}

		@Override
		public void onPasscodeEntered(String passcode) {
			PasscodeSetupRunnable runnable = new PasscodeSetupRunnable(this, passcode);
			// The entry reaches PasscodeSetupRunnable only after a 100 ms delay on the main
			// handler.
			AppExecutors.mainHandler.postDelayed(runnable, 100L);
		}
	}

	public static void setProgressVisible(PasscodeActivity activity, boolean visible) {
		// The spinner and the lock image take turns, so exactly one of them is visible.
		activity.progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		activity.passcodeImage.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
	}

	public static void resetPasscodeInput(PasscodeActivity activity) {
		// A new builder drops any typed digits, and every dot goes back to the wait drawable.
		activity.enteredPasscode = new StringBuilder(activity.passcodeLength);
		View[] progressViews = activity.ensureProgressViews();
		for (View v : progressViews) {
			v.setBackgroundResource(R.drawable.passcode_progress_wait);
		}
	}
}
