/*
 * Second login step, where the user enters a username and password. A shared text watcher keeps
 * the activity's Next button enabled only while both fields are non-blank. next() hides the
 * password, shows the loading indicator and runs an AttachDeviceTask whose RegisterCallback stores
 * device credentials and continues the login. onResume clears the password and can lock the
 * username from managed app restrictions, and previous() goes back to the server address step.
 */
package app.login.flow;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melterio.login.LoginActivity;
import com.melterio.networks.android.R;
import com.google.android.material.textfield.TextInputLayout;

import app.concurrent.AppExecutors;
import androidx.fragment.app.Fragment;
import app.portal.AttachDeviceTask;

public class CredentialsFragment extends Fragment implements LoginActivity.Navigator {

    /**
     * Set in onAttach; the host must be a LoginActivity or the cast there throws
     * ClassCastException.
     */
    public LoginActivity activity;

    public EditText usernameInput;

    public EditText passwordInput;

    public TextInputLayout passwordLayout;

	@Override
	public void next() {
		// The username is trimmed but the password is sent as typed, so " alice " becomes "alice"
		// while spaces around a password stay part of it.
		final String username = usernameInput.getText().toString().trim();
		final String password = passwordInput.getText().toString();
		// re-enabling the toggle resets the password to hidden
		passwordLayout.setPasswordVisibilityToggleEnabled(false);
		passwordLayout.setPasswordVisibilityToggleEnabled(true);
		this.activity.setLoadingVisible(true);
		// The activity serves both as the callback's LoginActivity and as its Context.
		RegisterCallback callback = new RegisterCallback(this.activity, this.activity);
		AppExecutors.main.execute(new AttachDeviceTask(username, password, null, callback));
		// Dropping focus after submitting also fires PasswordFocusListener when the password field
		// had focus.
		View currentFocus = this.activity.getCurrentFocus();
		if (currentFocus != null) {
			currentFocus.clearFocus();
		}
	}

	@Override
    public void onResume() {
        super.onResume();
        // Enabled and fully opaque because this step has a previous one, unlike
        // ServerAddressFragment, which dims it.
        Button button = activity.prevButton;
        if (button != null) {
            button.setEnabled(true);
            activity.prevButton.setAlpha(1f);
        }

        // The password is not kept across a pause and resume; the user must type it again.
        passwordInput.setText(null);

        RestrictionsManager restrictionsManager = (RestrictionsManager) activity.getSystemService(Context.RESTRICTIONS_SERVICE);
        if (restrictionsManager != null) {
            Bundle restrictions = restrictionsManager.getApplicationRestrictions();
            // A fixed username from managed restrictions fills and locks the field; the default
            // string is used only if the key is present with a null value.
            if (restrictions.containsKey("fixedUsername")) {
                usernameInput.setEnabled(false);
                String username = restrictions.getString("fixedUsername", "default username");
                usernameInput.setText(username);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (LoginActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credentials, container, false);
        passwordLayout = view.findViewById(R.id.loginPasswordLayout);
        usernameInput = view.findViewById(R.id.usernameTxt);
        passwordInput = view.findViewById(R.id.passwordTxt);

        activity.setNextEnabled(false);

        // listen for text changes
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // enable / disable next button based on empty text input
                boolean usernameEmpty = usernameInput.getText().toString().trim().isEmpty();
                // The password is trimmed only for this check, so a password of three spaces keeps
                // Next disabled even though next() would send it untrimmed.
                boolean passwordEmpty = passwordInput.getText().toString().trim().isEmpty();
                activity.setNextEnabled(!(usernameEmpty || passwordEmpty));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        usernameInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);

		passwordInput.setOnEditorActionListener(new PasswordEditorActionListener(this));

		passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));

		View forgotLink = view.findViewById(R.id.forgotPassBtn);
		forgotLink.setOnClickListener(new ForgotPasswordClickListener(this));

        return view;
    }

	@Override
	public void previous() {
        activity.showFragment(new ServerAddressFragment());
    }
}
