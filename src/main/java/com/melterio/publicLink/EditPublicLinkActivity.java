/*
 * Creates or edits one public link for a file or folder. onCreate reads the new-link flag and the
 * file JSON from the intent and sets up the toolbar. loadLinkInfo then either builds a fresh
 * PublicLink or parses an existing one, and calls setupForm to bind the access-mode spinner and
 * expiration controls to linkSettings. In edit mode each change is sent at once through saveLink
 * and ModifyLinkTask; in new mode changes only update linkSettings until the save menu item runs
 * CreateLinkTask. showEditPublicLink reopens this activity in edit mode, and sharePublicLink hands
 * the link to another app.
 */
package com.melterio.publicLink;

import static app.files.model.FilePermission.PreviewOnly;
import static app.files.model.FilePermission.ReadOnly;
import static app.files.model.FilePermission.ReadWrite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.BaseActivity;
import com.melterio.networks.android.R;

import app.concurrent.AppExecutors;
import app.log.LogUtil;

import app.files.model.FileEntry;
import app.files.model.FilePermission;

import app.portal.CreateLinkTask;
import app.portal.ModifyLinkTask;
import app.portal.NetworkClient;
import ui.publiclink.ActivityFinishCallback;
import ui.publiclink.ExpirationDatePickerClickListener;
import ui.publiclink.ExpirationToggleListener;
import ui.publiclink.PermissionAdapter;
import ui.publiclink.PublicLink;
import ui.publiclink.PublicLinkConfirmListener;
import ui.publiclink.PublicLinkLoadCallback;
import ui.publiclink.SharePublicLinkCallback;

import app.util.ShareUtils;
import app.CustomToast;
import app.NoOpRunnable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPublicLinkActivity extends BaseActivity {
    /**
     * The settings the form edits. They are built or parsed in loadLinkInfo and read by every
     * save, create and share path.
     */
    public PublicLink linkSettings;
    public FileEntry fileEntry;
    public Intent launchIntent;
    /**
     * Taken from the boolean extra, which defaults to false. It decides the info text, toolbar
     * icon, menu, and whether form changes are sent at once.
     */
    public boolean isNewLink;
    public TextView expirationDateText;
    /**
     * Pairs of a string resource id and an icon resource id; only the string id decides which
     * FilePermission an entry maps to.
     */
    public Pair<Integer, Integer>[] accessModes;
    /**
     * Starts true so that the first onItemSelected call, which the spinner fires for its initial
     * selection, is skipped instead of saving an unchanged link.
     */
    public boolean ignoreSpinnerCallback = true;
    public ActivityResultLauncher<Intent> sendLinkLauncher;
    public ActivityResultLauncher<Intent> settingsLauncher;


    @SuppressLint("StringFormatInvalid")
    public final void loadLinkInfo() {
        TextView info = findViewById(R.id.publicLinkInformation);
        // A new link copies only the folder flag and href from fileEntry; setupForm then fills in
        // its access mode and, when expiration is required, its expiration.
        if (isNewLink) { // new link
            PublicLink newLinkInfo = new PublicLink();
            newLinkInfo.isDirectory = fileEntry.folder;
            newLinkInfo.href = fileEntry.href;
            linkSettings = newLinkInfo;

            // Hides the editButtons group while a link is being created.
            findViewById(R.id.editButtons).setVisibility(View.GONE);
            String type = getString(linkSettings.isDirectory ? R.string.folder : R.string.file);
            info.setText(getString(R.string.publicLinkWarning, type, type));
            setupForm();
        } else { // existing link
            // An existing link arrives as JSON in its own extra. If that can't be parsed, the form
            // is never set up, and the dialog's action leaves through onBackPressed.
            try {
                linkSettings = new PublicLink(new JSONObject(launchIntent.getStringExtra("___")));
                info.setVisibility(View.GONE); // don't show the info message in edit mode
                setupForm();
            } catch (JSONException | ParseException e) {
                LogUtil.log("EditPublicLinkActivity", "error can't get info for new link: " + e);
                showConfirmDialog(R.string.error_message_title,
                        R.string.error_message_edit_public_link_settings,
                        R.string.error_message_action_button, this::onBackPressed);
            }
        }
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(fileEntry.name);

        // New links show a close icon, tinted from the theme, in place of the up arrow; both still
        // arrive as android.R.id.home.
        if (isNewLink) {
            Drawable icon = getDrawable(R.drawable.close);
            icon.setTint(getColor(resolveThemeAttribute(R.attr.menuIconColor)));
            actionBar.setHomeAsUpIndicator(icon);
        }
    }

    /**
     * Returns now plus ShareUtils.invitationMaxValidity days, or null when that value is zero or
     * negative. For example, 30 gives a date 30 days ahead. setupForm takes a non-null result to
     * mean that expiration is required.
     */
    public final Date defaultExpirationDate() {
        if (ShareUtils.invitationMaxValidity > 0) {
            Calendar defaultExpires = Calendar.getInstance();
            defaultExpires.add(Calendar.DAY_OF_MONTH, ShareUtils.invitationMaxValidity);
            return defaultExpires.getTime();
        }

        return null;
    }

    public final void setupForm() {
        expirationDateText = findViewById(R.id.expirationDateTxt);
        Spinner permissionsSpinner = findViewById(R.id.permissionSpinner);
        View expirationDateTitle = findViewById(R.id.expirationDateTitle);
        View layout = findViewById(R.id.expirationLayout);
        Switch toggle = findViewById(R.id.expirationSwitch);

        // setup access modes drop down
        ArrayList<Pair<Integer, Integer>> items = new ArrayList<>();
        // Entries are added in a fixed order: ReadWrite when publicLinkMaxAccess matches ignoring
        // case, ReadOnly always, and PreviewOnly when allowed. The list therefore has one to three
        // entries and always contains ReadOnly.
        if ("ReadWrite".equalsIgnoreCase(fileEntry.actionsAllowed.publicLinkMaxAccess)) {
            items.add(new Pair(R.string.accessModeReadWrite, R.drawable.editor));
        }
        items.add(new Pair(R.string.accessModeReadOnly, R.drawable.read_only));
        if (fileEntry.actionsAllowed.previewOnlyLinks) {
            items.add(new Pair(R.string.accessModePreviewOnly, R.drawable.preview_only));
        }
        accessModes = items.toArray(new Pair[0]);
        permissionsSpinner.setAdapter(new PermissionAdapter(this, accessModes));

        // a new link starts with the first access mode in the list
        if (isNewLink) {
            // Given that order, the first entry is ReadWrite when it is allowed and ReadOnly
            // otherwise.
            FilePermission permission = accessModes[0].first == R.string.accessModePreviewOnly ?
                    PreviewOnly : (accessModes[0].first == R.string.accessModeReadWrite ?
                    ReadWrite : ReadOnly);
            linkSettings.accessMode = permission;
        }

        permissionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (ignoreSpinnerCallback) {
                    ignoreSpinnerCallback = false;
                    return;
                }
                // Maps the picked row back to a permission the same way as above. An existing link
                // is saved right away; a new one only changes linkSettings.
                FilePermission permission = accessModes[pos].first == R.string.accessModePreviewOnly ?
                        PreviewOnly : (accessModes[pos].first == R.string.accessModeReadWrite ?
                        ReadWrite : ReadOnly);
                linkSettings.accessMode = permission;
                saveChangesIfEditing();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // do nothing
            }
        });
        // Finds the row that matches the link's current mode. If none matches, for example a
        // ReadWrite link when ReadWrite isn't offered, row 0 stays selected.
        int selection = 0;
        for (int i = 0; i < accessModes.length; i++) {
            Pair<Integer, Integer> accessMode = accessModes[i];
            FilePermission permission = accessMode.first == R.string.accessModePreviewOnly ?
                    PreviewOnly : (accessMode.first == R.string.accessModeReadWrite ?
                    ReadWrite : ReadOnly);
            if (permission == linkSettings.accessMode) {
                selection = i;
                break;
            }
        }
        permissionsSpinner.setSelection(selection);

        Date date = linkSettings.expiration; // may be null
        boolean showExpiration = date != null;
        // With no expiration the text still shows today's date, so the picker has a starting
        // value; showExpiration records whether the link really had one.
        if (date == null) {
            date = new Date();
        }

        // Day, short month name and year in the default locale. The same instance goes to the
        // picker and toggle listeners, so the text they write parses back with it.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

        expirationDateText.setText(sdf.format(date));

        layout.setOnClickListener(new ExpirationDatePickerClickListener(this, sdf));

        Date maxExpirationDate = defaultExpirationDate();
        // A non-null date makes expiration mandatory, so the switch is forced on and locked.
        if (maxExpirationDate != null) {
            toggle.setEnabled(false);
            toggle.setChecked(true);

            if (!showExpiration) { // if currently no expiration date for link but expiration date toggled
                try {
                    // Parsing the shown text back gives today at midnight, because the format
                    // holds no time of day; that becomes the link's expiration.
                    linkSettings.expiration = sdf.parse(expirationDateText.getText().toString());
                } catch (ParseException e) {
                    LogUtil.log("EditPublicLinkActivity", "error can't change expiration date: " + e);
                    showConfirmDialog(R.string.error_message_title,
                            R.string.error_message_expiration_date_public_link,
                            R.string.error_message_action_button, NoOpRunnable.INSTANCE);
                }

            }
        } else { // expiration date is optional
            toggle.setChecked(showExpiration);
        }

        // While the switch is off, the row can't be clicked, and the date and title are dimmed to
        // 60 percent opacity.
        boolean expirationDateIsShown = toggle.isChecked();
        layout.setEnabled(expirationDateIsShown);
        expirationDateText.setAlpha(expirationDateIsShown ? 1.0f : 0.6f);
        expirationDateTitle.setAlpha(expirationDateIsShown ? 1.0f : 0.6f);

        toggle.setOnCheckedChangeListener(new ExpirationToggleListener(this, layout,
                expirationDateTitle, sdf));
    }

    /**
     * Only an existing link is saved on each change; a new one waits for the save menu item.
     */
    public final void saveChangesIfEditing() {
        if (!isNewLink) {
            saveLink(false);
        }
    }

    /**
     * Shows a blocking progress dialog, then runs ModifyLinkTask, where isDelete chooses between
     * deleting the link and updating it with linkSettings. A successful update only closes the
     * dialog and stays on the form, while a successful delete reports RESULT_CANCELED and
     * finishes. Any error closes the dialog, shows the error text and leaves through
     * onBackPressed.
     */
    public final void saveLink(boolean isDelete) {
        AlertDialog.Builder builder = buildProgressDialog(new ProgressBar(this));
        builder.setTitle(isDelete ? R.string.deleting : R.string.savingProgress);
        final AlertDialog dialog = builder.show();

        NetworkClient.ResponseCallback<Void> persistLink = new NetworkClient.ResponseCallback<Void>(this) {
            @Override
            public void onSuccess(Void result) {
                dialog.dismiss();
                if (isDelete) {
                    CustomToast.makeToastFromResource(EditPublicLinkActivity.this, R.string.linkDeletedMsg).show();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            public void onError(Exception error) {
                dialog.dismiss();

                CustomToast.makeToast(EditPublicLinkActivity.this, error.getLocalizedMessage() + "\nUnable to " + (isDelete ? "delete public link" : "saved changes")).show();

                onBackPressed();
            }
        };

        AppExecutors.main.execute(new ModifyLinkTask(linkSettings, isDelete, persistLink));
    }

    public void reShareLink(View view) {
        sharePublicLink();
    }

    public void deleteLink(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirmDeleteLinkTitle);
        builder.setMessage(R.string.confirmDeleteLinkMsg);
        builder.setNegativeButton(R.string.cancel, null);
        // The negative button has no listener, so it only closes the dialog; the delete itself is
        // left to PublicLinkConfirmListener.
        builder.setPositiveButton(R.string.delete, new PublicLinkConfirmListener(this));
        builder.show();
    }

    public final void sharePublicLink() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // ACTION_PICK_ACTIVITY wraps the text/plain send intent, so the user picks a target app
        // and the choice comes back to SharePublicLinkCallback.
        Intent linkPickerIntent = new Intent(Intent.ACTION_PICK_ACTIVITY)
                .putExtra(Intent.EXTRA_INTENT, sendIntent)
                .putExtra(Intent.EXTRA_TITLE, getString(R.string.publicLinkSendLink));

        // When no activity can handle the picker, a toast is shown instead of launching it.
        if (linkPickerIntent.resolveActivity(getPackageManager()) != null) {
            sendLinkLauncher.launch(linkPickerIntent, null);
        } else {
            CustomToast.makeToast(this, getString(R.string.publicLinkCreatedNoApp)).show();
        }
    }

    /**
     * Opens the link just created in an editor in edit mode; ActivityFinishCallback closes this
     * screen when that editor returns.
     */
    public final void showEditPublicLink() {
        try {
            // The boolean new-link extra is left out, so the new instance reads false and opens in
            // edit mode. It gets the same file and link JSON keys that onCreate and loadLinkInfo
            // read.
            settingsLauncher.launch(new Intent(this, EditPublicLinkActivity.class)
                    .putExtra("__", fileEntry.toJson().toString())
                    .putExtra("___", linkSettings.toJson().toString()));
        } catch (JSONException e) {
            LogUtil.log("EditPublicLinkActivity", "error can't get info for new link: " + e);
            showConfirmDialog(R.string.error_message_title,
                    R.string.error_message_edit_public_link_settings,
                    R.string.error_message_action_button, this::onBackPressed);
        }
    }

    @Override
    public void onBackPressed() {
        // Every exit through this method reports RESULT_CANCELED, including the exit after a
        // failed save.
        setResult(Activity.RESULT_CANCELED); // provide cancel result to previous activity
        getOnBackPressedDispatcher().onBackPressed();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_public_link);

        launchIntent = getIntent();

        // A missing extra reads as false, which means edit mode.
        isNewLink = launchIntent.getBooleanExtra("_", false);

        try {
            // setupToolbar and loadLinkInfo both read fileEntry, so it is parsed first.
            fileEntry = new FileEntry(new JSONObject(launchIntent.getStringExtra("__")));
            setupToolbar();
            loadLinkInfo();

            // Both launchers are registered during onCreate, as the Activity Result API requires;
            // if the file JSON fails to parse, they stay null.
            sendLinkLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new SharePublicLinkCallback(this));
            settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityFinishCallback(this));

        } catch (JSONException e) {
            LogUtil.log("EditPublicLinkActivity", "error can't get info for new link: " + e);
            showConfirmDialog(R.string.error_message_title,
                    R.string.error_message_edit_public_link_settings,
                    R.string.error_message_action_button, this::onBackPressed);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isNewLink) {
            getMenuInflater().inflate(R.menu.new_public_link, menu);
            MenuItem item = menu.findItem(R.id.saveNewLink);
            Drawable icon = item.getIcon();
            // Matching the drawable's layout direction to the configuration lets an auto-mirrored
            // save icon flip in right-to-left layouts.
            icon.setLayoutDirection(getResources().getConfiguration().getLayoutDirection());
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.saveNewLink) {
            // The dialog is handed to PublicLinkLoadCallback along with this activity;
            // CreateLinkTask sends linkSettings as edited so far.
            AlertDialog.Builder builder = buildProgressDialog(new ProgressBar(this));
            builder.setTitle(R.string.generatingLink);
            AlertDialog dialog = builder.show();

            AppExecutors.main.execute(new CreateLinkTask(linkSettings, new PublicLinkLoadCallback(this,
                    this, dialog)));

            return true;
        }

        // Items other than home and save are reported as unhandled, and the superclass isn't
        // called.
        return false;
    }

}
