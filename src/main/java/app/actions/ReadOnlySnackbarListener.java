/*
 * Dialog button handler that refreshes the activity's floating action button and shows an
 * indefinite read-only notice snackbar, keeping it in the activity's readOnlySnackbar field.
 */
package app.actions;

import android.content.DialogInterface;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;
import com.google.android.material.snackbar.Snackbar;

public final class ReadOnlySnackbarListener implements DialogInterface.OnClickListener {

	public final FileBrowserActivity activity;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final FileBrowserActivity activity = this.activity;
		activity.updateFab();

		// The snackbar stays until it is dismissed.
		final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
				R.string.read_only_mode_snackbar_message, Snackbar.LENGTH_INDEFINITE);

		// The action itself does nothing, but tapping a snackbar action closes the snackbar, so
		// this button is how the user dismisses the notice.
		snackbar.setAction(R.string.read_only_mode_snackbar_action, NoOpClickListener.INSTANCE);
		activity.readOnlySnackbar = snackbar;

		snackbar.show();
	}

	public ReadOnlySnackbarListener(FileBrowserActivity activity) {
		this.activity = activity;
	}
}
