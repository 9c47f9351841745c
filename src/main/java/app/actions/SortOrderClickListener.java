/*
 * Applies the sort choice from a dialog's two radio groups. The chosen field and direction become
 * the static defaults of FetchResourcesRequest and are saved to the file preferences. Cached
 * thumbnail entries are then cleared, and the caller's callback runs last.
 */
package app.actions;

import app.portal.NetworkClient;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.melterio.networks.android.R;

import app.portal.NetworkClient.FetchResourcesRequest;
import app.portal.NetworkClient.FetchResourcesRequest.SortField;
import app.prefs.FilePrefs;
import app.thumbs.CacheConfig;

public final class SortOrderClickListener implements DialogInterface.OnClickListener {

	public final RadioGroup sortGroup;
	public final RadioGroup orderGroup;
	public final Runnable onApplied;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final SortField field;
		final int checkedId = sortGroup.getCheckedRadioButtonId();
		if (checkedId == R.id.sortByModified) {
			field = SortField.Modified;
		} else if (checkedId == R.id.sortBySize) {
			field = SortField.Size;
		} else {
			// Any other checked id falls back to sorting by name, including -1, which is returned
			// when nothing is checked.
			field = SortField.Name;
		}

		// Anything but the ascending button, including no selection, stores false.
		final boolean ascending = (orderGroup.getCheckedRadioButtonId() == R.id.sortAscending);

		FetchResourcesRequest.sortField = field;
		FetchResourcesRequest.ascending = ascending;

		final SharedPreferences.Editor editor = FilePrefs.instance.edit();
		final FilePrefs.PrefsEditor prefsEditor = (FilePrefs.PrefsEditor) editor;
		// The field is saved by its enum ordinal, so reordering SortField would change what saved
		// values mean.
		prefsEditor.putInt("_____________", field.ordinal());
		prefsEditor.putBoolean("____________", ascending);
		prefsEditor.apply();
		CacheConfig.thumbnailEntries.clear();

		onApplied.run();
	}

	public SortOrderClickListener(RadioGroup sortGroup, RadioGroup orderGroup, Runnable onApplied) {
		this.sortGroup = sortGroup;
		this.orderGroup = orderGroup;
		this.onApplied = onApplied;
	}
}
