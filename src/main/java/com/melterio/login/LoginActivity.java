/*
 * Decides, when the activity starts, whether to run an upgrade, go straight to the file browser,
 * run a full login, or show step-by-step login screens whose fragments implement Navigator.
 * onCreate registers the result launchers and reads the managed restrictions. If an UpgradeStep is
 * required, it launches UpgradeActivity and sets upgradeRequired, which keeps onStart from
 * beginning the flow. Otherwise onStart calls initLoginFlow once the base passcode check passes
 * and no step is shown. With all three saved values present, initLoginFlow runs a full login or,
 * after an optional passcode, opens the file browser; without them it inflates the login layout
 * and shows the server-address or credentials step. LoginListener saves settings, shows the
 * welcome avatar and name, and continues when login succeeds, and posts an error runnable when it
 * fails.
 */
package com.melterio.login;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResult;
import android.animation.ObjectAnimator;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.BaseActivity;
import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;
import com.melterio.services.OfflineAccessService;
import com.melterio.settings.passcode.PasscodeActivity;

import app.concurrent.AppExecutors;
import app.login.flow.CertificateErrorDialogListener;
import app.login.flow.CredentialsFragment;
import app.login.flow.LoadPreferencesRunnable;
import app.login.flow.LoginConfirmClickListener;
import app.login.flow.LoginTaskRunnable;
import app.login.flow.SaveSettingsRunnable;
import app.login.flow.ScheduleOfflineAccessRunnable;
import app.login.flow.ServerAddressFragment;
import app.login.flow.ShowLoginErrorRunnable;
import app.login.flow.SsoResultCallback;
import app.login.flow.UpgradeFinishedCallback;

import app.ActivityResultConsumer;
import app.log.LogUtil;

import app.portal.LoginTask;
import app.portal.NetworkClient;
import app.prefs.FilePrefs;

import app.util.ShareUtils;

/**
 * The activity manages the login to the portal.
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Implemented by each login step fragment; showFragment casts to it, so a fragment that does
	 * not implement it throws ClassCastException there.
	 */
	@SuppressWarnings("WeakerAccess")
	public interface Navigator {
		void next();

		void previous();
	}

	public static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * These views are set only when initLoginFlow inflates the login layout and stay null
	 * otherwise, which is why setLoadingVisible and setNextEnabled check for null.
	 */
	public Button prevButton;
	public Button nextButton;
	public View loadingView;
	public View welcomeLayout;

	/**
	 * Registered in onCreate, since registerForActivityResult must be called before the activity
	 * is started.
	 */
	public ActivityResultLauncher<Intent> passcodeLauncher;
	public ActivityResultLauncher<Intent> upgradeLauncher;
	public ActivityResultLauncher<Intent> ssoLauncher;

	/**
	 * Chooses full login over fast login in initLoginFlow, and makes LoginListener inflate the
	 * login layout again on success.
	 */
	public boolean loginViewShown;
	public boolean upgradeRequired;
	/**
	 * Taken from the launching intent's "_" extra, default 0, and passed on to FileBrowserActivity
	 * under the same key.
	 */
	public int browserPosition;

	public SharedPreferences prefs;
	/**
	 * The current step. It is null until showFragment runs, and onStart starts the flow only while
	 * it is null, so returning to the activity does not restart the flow.
	 */
	public Navigator fragment;
	/**
	 * Managed app restrictions, read here for enforcePasscode and serverAddress.
	 */
	public Bundle restrictions;

	/**
	 * Offers more information, confirmation (which gets the runnable through
	 * LoginConfirmClickListener) or cancel, which only dismisses the dialog.
	 */
	public static void showCertificateErrorDialog(LoginActivity activity, Runnable runnable, Exception error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.certificateErrorTitle);
		builder.setMessage(R.string.certificateErrorMessage);
		builder.setNeutralButton(R.string.moreInfo, new CertificateErrorDialogListener(activity, runnable, error));
		builder.setPositiveButton(R.string.certificateErrorActionText, new LoginConfirmClickListener(activity, runnable));
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.log(TAG, "onCreate");
		prefs = FilePrefs.instance;
		// used by passcode screen
		passcodeLauncher = registerLauncher(this::onLoginResult);
		ssoLauncher = registerLauncher(new SsoResultCallback(this));
		// used by upgrade screen
		upgradeLauncher = registerLauncher(new UpgradeFinishedCallback(this));
		// load restrictions (MDM)
		var restrictionsManager = (RestrictionsManager) getSystemService(RESTRICTIONS_SERVICE);
        restrictions = restrictionsManager.getApplicationRestrictions();
		// check if upgrade required
		UpgradeActivity.UpgradeStep upgradeStep = null;
		// take the first required step
		for (UpgradeActivity.UpgradeStep step : UpgradeActivity.UpgradeStep.values()) {
			if (step.isRequired()) {
				upgradeStep = step;
				break;
			}
		}
        // check if update is required
        if (null != upgradeStep) {
            // Makes isPasscodeUnlocked report true and keeps onStart from starting the login flow
            // while the upgrade runs.
            upgradeRequired = true;
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // launch the upgrade activity
            var intent = new Intent(this, UpgradeActivity.class).putExtra("_", upgradeStep.name());
            upgradeLauncher.launch(intent);
        } else {
            var intent = getIntent();
            browserPosition = intent.getIntExtra("_", 0);
            // check if user was signed out due to passcode failure
            if (intent.getBooleanExtra("__", false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.passcodeSignedOutDialogHeader);
                builder.setMessage(R.string.passcodeSignedOutDialogMessage);
                builder.setPositiveButton(R.string.passcodeSignedOutDialogButton, null);
                builder.show();
            }
        }
	}

	@Override
	public boolean isPasscodeUnlocked() {
		LogUtil.log(TAG, "isPasscodeUnlocked");
		// A pending upgrade counts as authenticated here; onStart calls super.isPasscodeUnlocked()
		// directly so the upgrade does not start the login flow.
		return super.isPasscodeUnlocked() || upgradeRequired;
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.log(TAG, "onStart");
		// check if implicitly logged in (or just logged in)
		if (super.isPasscodeUnlocked() && !upgradeRequired && null == fragment) {
			initLoginFlow();
		}
	}

	public void initLoginFlow() {
		LogUtil.log(TAG, "init");
		// All three saved values must be present for the saved-login path; if any one is missing,
		// the login screens are shown.
		if (prefs.contains("---___") &&
				prefs.contains("----__") &&
				prefs.contains("-----_")) {
			if (loginViewShown) {
				startFullLogin();
			} else {
				LogUtil.log(TAG, "fast login");
				// passcode enforced by restrictions (MDM)
				if (restrictions.getBoolean("enforcePasscode") && !prefs.getBoolean("-_____", false)) {
					passcodeLauncher.launch(new Intent(this, PasscodeActivity.class));
				} else {
					// Offline-access scheduling is queued before leaving, and finish removes the
					// login screen so back does not return to it.
					AppExecutors.main.execute(new ScheduleOfflineAccessRunnable(this));
					startActivity(new Intent(this, FileBrowserActivity.class).putExtra("_", browserPosition));
					finish();
				}
			}
		} else {
			LogUtil.log(TAG, "Preparing views");
			// The layout is inflated here rather than in onCreate, so the saved-login path never
			// inflates it.
			setContentView(R.layout.activity_login);

			applyPrimaryBackground();

			findViewById(R.id.loginRoot).setVisibility(View.VISIBLE);

			prevButton = (Button) findViewById(R.id.prevBtn);
			nextButton = (Button) findViewById(R.id.nextBtn);

			loadingView = findViewById(R.id.loading);
			welcomeLayout = findViewById(R.id.welcomeLayout);

			// A saved host is restored into NetworkClient.host and the saved flag picks which step
			// opens.
			if (prefs.contains("-----_")) {
				NetworkClient.host = prefs.getString("-----_", null);
				if (prefs.getBoolean("__________________", false)) {
					showFragment(new ServerAddressFragment());
				} else {
					showFragment(new CredentialsFragment());
				}
			} else {
				var fragment = new ServerAddressFragment();
				showFragment(fragment);
				// try to get predefine server address from restrictions (MDM)
				if (restrictions.containsKey("serverAddress")) {
					// The managed address is handed to the step through pendingAddress and is not
					// written to prefs here.
					fragment.pendingAddress = restrictions.getString("serverAddress");
				}
			}
		}
		// Queued on every path through this method, including after finish on the fast path.
		AppExecutors.main.execute(new LoadPreferencesRunnable(this));
	}

	public void showFragment(Fragment fragment) {
		this.fragment = (Navigator) fragment;
		var fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out);
		fragmentTransaction.replace(R.id.loginFragmentContainer, fragment);
		// commitAllowingStateLoss lets the swap happen even after state has been saved, but the
		// transaction is lost if the activity is later restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	public ActivityResultLauncher<Intent> registerLauncher(ActivityResultConsumer listener) {
		// Adapts an ActivityResultConsumer to the callback that registerForActivityResult expects.
		return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> listener.consume(result));
	}

	public void onLoginResult(ActivityResult result) {
		// Any other result code, such as a cancelled passcode screen, leaves the activity as it
		// is.
		if (result.getResultCode() == RESULT_OK) {
			initLoginFlow();
		}
	}

	/**
	 * Logs in to the portal before the user gets into the file browser.
	 */
	public void startFullLogin() {
		LogUtil.log(TAG, "full login");
		// The listener is an inner class, so its callbacks can reach this activity's views and
		// fields.
		final var listener = new LoginListener();
		// login to the portal
		AppExecutors.main.execute(new LoginTask(listener));
	}

	/**
	 * Hears how the sign-in that startFullLogin started ended.
	 */
	public class LoginListener implements NetworkClient.ResultListener {
		/**
		 * Gives the runnables that receive this listener access to the outer activity.
		 */
		public final LoginActivity activity = LoginActivity.this;

		@Override
		public void onComplete() {
			LogUtil.log(LoginActivity.TAG, "logged in done. ");
			// Saving settings is queued before the welcome views are built.
			AppExecutors.main.execute(new SaveSettingsRunnable(this));
			if (loginViewShown) {
				setContentView(R.layout.activity_login);
			}
			var loginAvatar = (TextView) findViewById(R.id.loginAvatar);
			var loginAvatarImg = (ImageView) findViewById(R.id.loginAvatarImg);
			// The avatar bitmap is used when ShareUtils holds one, and the initials are shown
			// otherwise.
			if (null == ShareUtils.avatarBitmap) {
				loginAvatar.setText(ShareUtils.getInitials());
			} else {
				loginAvatarImg.setClipToOutline(true);
				loginAvatarImg.setImageBitmap(ShareUtils.avatarBitmap);
			}
			((TextView) findViewById(R.id.loginWelcomeName)).setText(ShareUtils.firstName.toUpperCase());
			// If the login layout was just inflated again, its root fades in from transparent over
			// 300 ms; otherwise the welcome layout fades in while the loading view fades out, both
			// over 300 ms.
			if (loginViewShown) {
				final View loginRoot = findViewById(R.id.loginRoot);
				final View welcomeLayoutView = findViewById(R.id.welcomeLayout);
				welcomeLayoutView.setVisibility(View.VISIBLE);
				welcomeLayoutView.setAlpha(1f);
                    final ObjectAnimator loginAnimator = ObjectAnimator.ofFloat(loginRoot, View.ALPHA, 0f, 1f);
				loginAnimator.setDuration(300);
				loginAnimator.start();
				loginRoot.setVisibility(View.VISIBLE);
			} else if (null != welcomeLayout) {
				welcomeLayout.setVisibility(View.VISIBLE);
				ObjectAnimator.ofFloat(welcomeLayout, View.ALPHA, 0f, 1f).setDuration(300).start();
				ObjectAnimator.ofFloat(loadingView, View.ALPHA, 1f, 0f).setDuration(300).start();
			}
			// Queued after the welcome animation has started.
			AppExecutors.main.execute(new LoginTaskRunnable(this));
		}

		@Override
		public void onFailure(String errorTitle) {
			// The failure title goes to ShowLoginErrorRunnable, which receives this listener.
			AppExecutors.post(new ShowLoginErrorRunnable(this, errorTitle));
		}
	}

	public void setLoadingVisible(boolean isVisible) {
		if (null != loadingView) {
			loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	@SuppressWarnings("unused")
	public void onNextClick(View view) {
		// Hides the keyboard from the focused view, or from the clicked button when nothing has
		// focus, before the step moves on.
		hideKeyboard(null != getCurrentFocus() ? getCurrentFocus() : view);
		fragment.next();
	}

	@SuppressWarnings("unused")
	public void onPrevClick(View view) {
		fragment.previous();
	}

	public void setNextEnabled(boolean isEnabled) {
		if (null != nextButton) {
			nextButton.setEnabled(isEnabled);
			// A disabled button is dimmed to half opacity.
			nextButton.setAlpha(isEnabled ? 1f : 0.5f);
		}
	}

	@Override
	public void onBackPressed() {
		// check that fragment exist and handle back click.
		if (null != fragment) {
			// While a step is shown, back moves to the previous step; the default back runs only
			// when no step is shown.
			fragment.previous();
		} else {
			super.onBackPressed();
		}
	}

	public final void scheduleOfflineAccess() {
		// Schedules only when the saved flag is true; when it is false, nothing is scheduled or
		// cancelled.
		if (prefs.getBoolean("__________", false)) {
			boolean anyNetwork = prefs.getBoolean("______", false);
			// JobScheduler replaces a pending job with the same id, so calling this again updates
			// the job instead of adding a second one.
			var builder = new JobInfo.Builder(1337, new ComponentName(this, OfflineAccessService.class))
				.setRequiredNetworkType(anyNetwork ? JobInfo.NETWORK_TYPE_ANY : JobInfo.NETWORK_TYPE_UNMETERED);
			// The saved value times 60 × 1000 gives milliseconds, e.g. the default 60 gives
			// 3,600,000 ms, one hour.
			builder.setPeriodic(prefs.getInt("_________", 60) * 60 * 1000);
			((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(builder.build());
		}
	}
}
