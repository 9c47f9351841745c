/*
 * First login step, where the user enters a server address. next() shows the loading indicator and
 * runs a PublicInfoTask whose PublicInfoCallback decides the following step. onResume fills the
 * field from the saved address, or, when none is saved, from pendingAddress and submits it at
 * once. Next stays enabled only while the field is non-empty, and previous() leaves the login by
 * finishing the activity.
 */
package app.login.flow;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melterio.login.LoginActivity;
import com.melterio.networks.android.R;
import com.google.android.material.textfield.TextInputEditText;

import app.concurrent.AppExecutors;
import androidx.fragment.app.Fragment;
import app.log.LogUtil;
import app.portal.PublicInfoTask;
import app.prefs.FilePrefs;

public class ServerAddressFragment extends Fragment implements LoginActivity.Navigator {

    public SharedPreferences prefs;
    public TextInputEditText serverAddressInput;
    public LoginActivity activity;

	/**
	 * Empty means onResume submits nothing on its own.
	 */
	public String pendingAddress = "";

	@Override
	public void next() {
		activity.setLoadingVisible(true);
		// Sent as typed, without trimming; the text watcher only checks that the field is not
		// empty.
		String serverAddress = serverAddressInput.getText().toString();
		LogUtil.log(LoginActivity.TAG, "requestPublicInfo");
		PublicInfoCallback callback = new PublicInfoCallback(activity, activity, serverAddress);
		AppExecutors.main.execute(new PublicInfoTask(serverAddress, callback));
	}

	@Override
    public void onResume() {
        super.onResume();
        Button button = activity.prevButton;
        if (button != null) {
            // Disabled and dimmed to half opacity because this is the first step.
            button.setEnabled(false);
            activity.prevButton.setAlpha(0.5f);
        }

		// Checks the key under which PublicInfoCallback.onSuccess writes the server address; a
		// saved address only prefills the field, while pendingAddress also triggers next().
		if (this.prefs.contains("-----_")) {
		    this.serverAddressInput.setText(prefs.getString("-----_", ""));
		} else {
			if (!this.pendingAddress.isEmpty()) {
				this.serverAddressInput.setText(this.pendingAddress);
				this.next();
			}
		}
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (LoginActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Read later in onResume, which runs after onCreate.
		this.prefs = FilePrefs.instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_address, container, false);
		this.serverAddressInput = view.findViewById(R.id.serverAddressTxt);
		// Disabled until the field has text; a prefill in onResume fires the watcher and enables
		// it again.
		activity.setNextEnabled(false);

        // listen for text changes
        serverAddressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
				final boolean enabled = serverAddressInput.length() != 0;
                activity.setNextEnabled(enabled);
            }

            @Override
			public void afterTextChanged(Editable s) {
            }
        });

		View helpButton = view.findViewById(R.id.loginAddressHelp);
		helpButton.setOnClickListener(new ServerHelpClickListener(this));

		serverAddressInput.setOnEditorActionListener(new ServerAddressEditorActionListener(this));
        return view;
    }

	@Override
	public void previous() {
        activity.finish();
    }
}
