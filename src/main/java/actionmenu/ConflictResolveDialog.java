/*
 * Bottom sheet that asks how to settle a name clash reported by a portal command. The constructor
 * reads three things from the command's JSON: the clashing resource, the suggested new name and
 * the remaining file count. It then inflates the layout and wires the rows. Each choice row calls
 * resolve with a handler code. resolve writes the handler name and the apply-to-all flag back into
 * the same JSON, then queues a ResolveConflictTask with the shared progress callback.
 */
package actionmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melterio.networks.android.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.json.JSONException;
import org.json.JSONObject;

import app.BaseActivity;
import app.NoOpRunnable;
import app.portal.NetworkClient;
import app.portal.ResolveConflictTask;
import app.text.StringHelper;
import app.conflict.ConflictHandlerNames;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.concurrent.AppExecutors;
public final class ConflictResolveDialog extends BottomSheetDialog
{
	public static final String TAG = ConflictResolveDialog.class.getSimpleName();
	
	public BaseActivity activity;
	public NetworkClient.UserCommand conflict;
	public NetworkClient.ProgressCallback callback;
	public boolean folder;
	public String suggestedName;
	/**
	 * Sent as applyAll by resolve. It starts from the checkbox state in setupViews and changes
	 * only through ApplyAllToggleListener.
	 */
	public boolean applyToAll;
	public boolean hasMultiple;
	public String resourceName;
	
	public ConflictResolveDialog(Context context, NetworkClient.UserCommand conflict, NetworkClient.ProgressCallback callback)
	{
		super(context);
		
		// The context must be a BaseActivity, or this cast throws ClassCastException before any
		// JSON is read.
		this.activity = (BaseActivity)context;
		this.conflict = conflict;
		this.callback = callback;
		
		try
		{
			JSONObject commandJson = this.conflict.json;
			JSONObject cursor = commandJson.getJSONObject("cursor");
			JSONObject destResource = cursor.getJSONObject("destResource");
			this.folder = destResource.getBoolean("isFolder");
			this.resourceName = destResource.getString("name");
			this.suggestedName = cursor.getString("newSuggestedName");
			// True only when more than one file is left. totalFiles 5 with filesProcessed 3 gives
			// 2, so the apply-to-all row shows; with 4 processed it gives 1 and the row is hidden.
			this.hasMultiple = (commandJson.getInt("totalFiles") - commandJson.getInt("filesProcessed")) > 1;
			ViewGroup home = this.activity.findViewById(android.R.id.content);
			View view = LayoutInflater.from(this.activity).inflate(R.layout.bottom_menu_conflict, home, false);
			this.setContentView(view);
			BottomSheetBehavior.from((View)view.getParent());
			this.setupViews();
		}
		catch (JSONException e)
		{
			// Any missing key lands here before setContentView runs, so the sheet gets no content
			// and setupViews is never called.
			StringHelper.logJsonError("error on resolve conflict: ", e, TAG);
			this.activity.showConfirmDialog(R.string.error_message_title, R.string.error_message_resolve_conflict, R.string.error_message_action_button, NoOpRunnable.INSTANCE);
		}
	}
	
	public final void resolve(int conflictHandler)
	{
		try
		{
			// Changes the command's cursor object in place, so the task queued below sends the
			// chosen handler name and applyAll with it.
			this.conflict.json.getJSONObject("cursor").put("handler", ConflictHandlerNames.nameOf(conflictHandler)).put("applyAll", this.applyToAll);
		}
		catch (JSONException e)
		{
			StringHelper.logJsonError("error on resolve conflict: ", e, TAG);
			this.activity.showConfirmDialog(R.string.error_message_title, R.string.error_message_resolve_conflict, R.string.error_message_action_button, NoOpRunnable.INSTANCE);
		}
		// The progress dialog is shown and the task is queued whether or not the put above
		// succeeded.
		this.callback.progressDialog.show();
		AppExecutors.main.execute(new ResolveConflictTask(this.conflict, this.callback));
	}
	
	public final void setupViews()
	{
		// The same word is used in every row's text, chosen by whether the destination is a
		// folder.
		String itemType = this.activity.getString(this.folder ? R.string.folder : R.string.file);
		TextView title = this.findViewById(R.id.conflictTitle);
		title.setText(this.activity.getString(R.string.nameConflictHeaderTitle, itemType, this.resourceName));
		this.findViewById(R.id.renameLayout).setOnClickListener(new RenameFileListener(this));
		TextView renameDescription = this.findViewById(R.id.renameDescription);
		renameDescription.setText(this.activity.getString(R.string.nameConflictRenameDescription, itemType, this.suggestedName));
		this.findViewById(R.id.replaceLayout).setOnClickListener(new ReplaceFileListener(this));
		TextView replaceDescription = this.findViewById(R.id.replaceDescription);
		replaceDescription.setText(this.activity.getString(R.string.nameConflictReplaceDescription, itemType));
		this.findViewById(R.id.skipLayout).setOnClickListener(new SkipFileListener(this));
		TextView skipDescription = this.findViewById(R.id.skipDescription);
		skipDescription.setText(this.activity.getString(R.string.nameConflictSkipDescription, itemType));
		View multipleActionLayout = this.findViewById(R.id.multipleActionLayout);
		if (this.hasMultiple)
		{
			CheckBox checkBox = this.findViewById(R.id.applyToAllCheckbox);
			// Copies the layout's initial checkbox state, so the flag and the box start out
			// matching.
			this.applyToAll = checkBox.isChecked();
			multipleActionLayout.setOnClickListener(new ApplyAllToggleListener(this, checkBox));
		}
		else
		{
			multipleActionLayout.setVisibility(View.GONE);
		}
	}
}
