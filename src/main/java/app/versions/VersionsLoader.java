/*
 * Handles the server's version list for the activity's file or folder. A non-empty array becomes
 * version items stored on the activity, which are built into list rows and posted as a
 * PopulateListRunnable. An empty array posts the no-versions dialog instead. A failed request
 * shows a toast.
 */
package app.versions;

import android.content.Context;

import app.CustomToast;

import app.portal.NetworkClient;
import com.melterio.previousVersions.VersionsActivity;

import app.concurrent.AppExecutors;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.versions.VersionsAdapter.DeletedVersionItem;
import app.versions.VersionsAdapter.ExistingVersionItem;

public class VersionsLoader extends NetworkClient.ResponseCallback {
    public final VersionsActivity activity;

    public VersionsLoader(VersionsActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object response) {
        JSONArray jsonArray = (JSONArray) response;
        if (jsonArray.length() > 0) {
            VersionsActivity versionsActivity = activity;
            // A file gets a current row plus its stored versions. A folder gets deleted-version
            // rows, which may include one flagged current.
            boolean isFolder = versionsActivity.fileInfo.folder;
            VersionsAdapter.VersionListItem[] listItems;
            try {
                versionsActivity.versions = new ArrayList<>();
                if (!isFolder) {
                    // The last array element becomes the current-version row, with position 0.
                    versionsActivity.versions.add(new CurrentVersionItem(versionsActivity, versionsActivity, 0, jsonArray.getJSONObject(jsonArray.length() - 1)));
                    int index = 1;
                    while (index < jsonArray.length()) {
                        // Walks the array backwards from the second-to-last element. With 3
                        // elements, index 1 reads element 1 and index 2 reads element 0.
                        JSONObject versionJson = jsonArray.getJSONObject(jsonArray.length() - (index + 1));
                        // Deleted entries are skipped, but index still advances, so positions can
                        // have gaps. If index 1 is deleted, the next item gets position 2.
                        if (!versionJson.getBoolean("deleted")) {
                            versionsActivity.versions.add(new ExistingVersionItem(versionsActivity, index, versionJson));
                        }
                        index += 1;
                    }
                } else {
                    for (int i = 0; i < jsonArray.length(); i = i + 1) {
                        // Folder entries keep array order. optBoolean treats a missing current
                        // flag as false.
                        if (jsonArray.getJSONObject(i).optBoolean("current")) {
                            versionsActivity.versions.add(new DeletedCurrentVersionItem(versionsActivity, versionsActivity, jsonArray.getJSONObject(i)));
                        } else {
                            versionsActivity.versions.add(new DeletedVersionItem(versionsActivity, jsonArray.getJSONObject(i)));
                        }
                    }
                }
                listItems = versionsActivity.buildItems(versionsActivity.versions);
            } catch (Exception e) {
                // Any JSON or date-parse failure escapes as an unchecked exception instead of
                // reaching onError.
                throw new RuntimeException(e);
            }
            AppExecutors.post(new PopulateListRunnable(this, listItems));
        } else {
            AppExecutors.post(new NoVersionsDialogRunnable(this));
        }
    }

    @Override
    public void onError(Exception exception) {
        // The portal's message is shown in a toast.
        CustomToast.makeToast(activity, exception.getLocalizedMessage()).show();
    }
}
