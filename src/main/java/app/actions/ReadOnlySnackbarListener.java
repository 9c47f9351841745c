package app.actions;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import app.ui.SnackbarActionListener;

/**
 * Dialog button handler that refreshes the FAB and shows an indefinite read-only snackbar, stored
 * on the activity.
 */
public final class ReadOnlySnackbarListener implements DialogInterface.OnClickListener {

	public final FileBrowserActivity activity;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final FileBrowserActivity activity = this.activity;
		activity.updateFab();

		// -2 is Snackbar.LENGTH_INDEFINITE: the snackbar stays until it is dismissed.
		final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
				R.string.read_only_mode_snackbar_message, -2);

		final NoOpClickListener action = NoOpClickListener.INSTANCE;
		final CharSequence text = snackbar.d.getText(R.string.read_only_mode_snackbar_action);
		final TextView actionView = ((SnackbarContentLayout) snackbar.e.getChildAt(0)).getActionView();
		// An empty action label hides the action view (8 is GONE) and removes its listener. 0 is
		// VISIBLE.
		if (!TextUtils.isEmpty(text)) {
			snackbar.l = true;
			actionView.setVisibility(0);
			actionView.setText(text);
			actionView.setOnClickListener(new SnackbarActionListener(snackbar, action));
		} else {
			actionView.setVisibility(8);
			actionView.setOnClickListener(null);
			snackbar.l = false;
		}
		activity.readOnlySnackbar = snackbar;

		snackbar.k();
	}

	public ReadOnlySnackbarListener(FileBrowserActivity activity) {
		this.activity = activity;
	}
}
