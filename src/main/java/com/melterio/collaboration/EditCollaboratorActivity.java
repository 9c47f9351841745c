/*
 * Shows one collaborator, passed in as a JSON string extra, and lets the user change its access
 * mode, its expiration and, for external invitees, its verification method, then returns the
 * edited JSON as the activity result. onCreate parses the extras, keeps an untouched copy, builds
 * the permission choices from the policy's maximum, and then calls populateCollaboratorViews. That
 * method fills the views and attaches listeners that write each choice straight into the
 * collaborator object. onBackPressed compares that object with the copy on four keys and returns
 * either RESULT_OK with the same three extras or RESULT_UNCHANGED. Removal and resending are
 * handed to listener and task classes.
 */
package com.melterio.collaboration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melterio.networks.android.R;
import com.google.android.material.textfield.TextInputLayout;

import ui.publiclink.PermissionAdapter;

import androidx.appcompat.app.AlertDialog;
import app.CustomToast;

import app.concurrent.AppExecutors;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.collaboration.ExpirationSwitchListener;
import app.collaboration.ExpirationPickerClickListener;
import app.collaboration.SpinnerClickListener;
import app.collaboration.RemoveCollaboratorListener;
import app.collaboration.PhoneNumberClickListener;
import app.collaboration.SpinnerSelectListener;

import app.files.model.FilePermission;

import app.portal.ResendRequestTask;
import app.portal.NetworkClient;
import app.BaseActivity;
/**
 * The `EditCollaboratorActivity` class represents an activity within a collaboration application.
 * It allows users to view and edit details of a collaborator, such as their name, permissions, expiration date,
 * authorization method, and phone number. It also provides functionality to remove the collaborator, resend invitations,
 * and navigate back to the previous screen with the updated data.
 *
 * Key functionalities implemented in this class:
 * 1. Displaying and editing collaborator information (name, email, permission, etc.).
 * 2. Providing the ability to set an expiration date for collaborator access.
 * 3. Allowing users to choose an authorization method for collaborator verification.
 * 4. Managing the state of changes and determining if there are any updates to be saved before exiting.
 * 5. Facilitating the resending of collaborator invitations when applicable.
 */
public class EditCollaboratorActivity extends BaseActivity {
    /**
     * Label and icon resource pairs for the permission spinner. It is set in onCreate before
     * populateCollaboratorViews reads it, and the permission listener indexes it by spinner
     * position, so its order must match the adapter's.
     */
    private Pair<Integer, Integer>[] permissionOptions;
    private TextView collaboratorNameView;
    /**
     * Working copy of the collaborator. The spinner listeners, and the listeners that receive this
     * activity, write edits into it, and onBackPressed returns it serialized.
     */
    public JSONObject collaborator;
    /**
     * Snapshot made in onCreate by reparsing the serialized collaborator, so later puts on
     * collaborator leave it unchanged. It serves only as the baseline in onBackPressed.
     */
    private JSONObject originalCollaborator;
    /**
     * Read from the "___" extra. It hides the resend button for external invitees and is echoed
     * back in the result.
     */
    public boolean inviteSent;
    /**
     * Read from the "__" extra, defaulting to -1, and returned unchanged in the result.
     */
    public int position;
    /**
     * Alias of RESULT_CANCELED, so a caller sees "no changes" and a plain cancel as the same code.
     */
    public final static int RESULT_UNCHANGED = RESULT_CANCELED;


    /**
     * Fills the views from collaborator and wires their listeners. External invitees get the
     * verification spinner, while users and groups have it hidden. Throws JSONException when
     * invitee, its type or accessMode is missing, and for external invitees when
     * collaborationPolicyData.protectionLevels is missing.
     */
    @SuppressLint("SetTextI18n")
    public final void populateCollaboratorViews() throws JSONException {
        findViewById(R.id.rightArrow).setVisibility(View.GONE);
        findViewById(R.id.collaboratorExpirationTxt).setVisibility(View.GONE);
        ImageView groupAvatar = findViewById(R.id.groupAvatar);
        collaboratorNameView = findViewById(R.id.collaboratorNameTxt);
        TextView collaboratorAvatar = findViewById(R.id.collaboratorAvatar);
        TextView collaboratorPermissionTxt = findViewById(R.id.collaboratorPermissionTxt);
        Spinner authSpinner = findViewById(R.id.authSpinner);
        Button resendInvite = findViewById(R.id.resendInvite);
        Button removeCollaboratorBtn = findViewById(R.id.removeCollaboratorBtn);
        JSONObject invitee = collaborator.getJSONObject("invitee");
        TextView phoneNumber = findViewById(R.id.authPhoneNumberTxt);

        // The match is exact and case-sensitive; any other type takes the internal branch below.
        if ("external".equals(invitee.getString("type"))) {
            // External invitee
            groupAvatar.setVisibility(View.VISIBLE);
            groupAvatar.setImageResource(R.drawable.email);
            collaboratorNameView.setText(invitee.getString("email"));
            collaboratorPermissionTxt.setVisibility(View.GONE);
            // Hide resend invitation if an invite was already sent
            if (inviteSent) {
                resendInvite.setVisibility(View.GONE);
            }
            // Collect supported collaboration authorization policies
            JSONArray protectionLevels = collaborator.getJSONObject("collaborationPolicyData")
                                                     .getJSONArray("protectionLevels");

            ArrayList<Pair<Integer, Integer>> auths = new ArrayList<>();
            // Unrecognised levels are skipped, and positions follow the server's order. For
            // example, ["textMessage", "email"] puts SMS at 0 and email at 1.
            for (int i = 0; i < protectionLevels.length(); i++) {
                switch (protectionLevels.optString(i)) {
                    case "email":
                        auths.add(new Pair<>(R.string.verifyByEmail, R.drawable.lock));
                        break;
                    case "textMessage":
                        auths.add(new Pair<>(R.string.verifyBySMS, R.drawable.lock));
                        break;
                    case "publicLink":
                        auths.add(new Pair<>(R.string.noVerification, R.drawable.unlock));
                        break;
                }
            }
            Pair<Integer, Integer>[] protectionOptions = auths.toArray(new Pair[0]);
            authSpinner.setAdapter(new PermissionAdapter(this, protectionOptions));
            // Maps each protection level to its option label
            Map<String, Integer> selectionLookup = new HashMap<>();
            selectionLookup.put("publicLink", R.string.noVerification);
            selectionLookup.put("email", R.string.verifyByEmail);
            selectionLookup.put("textMessage", R.string.verifyBySMS);

            // The saved protectionLevel is turned into its label, and the first option with that
            // label is selected. If the level is not offered, the spinner stays at its default
            // position.
            for (int i = 0; i < protectionOptions.length; i++) {
                if (protectionOptions[i].first.equals(selectionLookup.get(collaborator.getString("protectionLevel")))) {
                    authSpinner.setSelection(i); // Set the previously saved selection
                    break;
                }
            }

            phoneNumber.setOnClickListener(new SpinnerClickListener(this, authSpinner, phoneNumber));
            authSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Spinner position captured when the listener is built. It is updated only on the
                // email and no-verification path and is passed to the phone dialog, so Cancel can
                // return the spinner there.
                public int lastSelection = authSpinner.getSelectedItemPosition();

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int selectedItem = protectionOptions[position].first;

                    // SMS chosen with no stored phoneNumber object leaves protectionLevel
                    // unchanged here, and the dialog's buttons decide. With a stored number, the
                    // level switches at once and the number is shown.
                    if (selectedItem == R.string.verifyBySMS) {
                        JSONObject currentPhoneNumber = collaborator.optJSONObject("phoneNumber");
                        if (currentPhoneNumber == null) {
                            showPhoneNumberDialog(authSpinner, phoneNumber, lastSelection);
                        } else {
                            try {
                                collaborator.put("protectionLevel", "textMessage");
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            phoneNumber.setVisibility(View.VISIBLE);
                            // If the stored object lacks a "phoneNumber" key, the text shows the
                            // literal fallback "invalid value".
                            phoneNumber.setText(getString(R.string.currentVerPhone,
                                                          currentPhoneNumber.optString("phoneNumber", "invalid value")));
                        }
                    } else {
                        //Email verification or public link
                        try {
                            // On this path, every label other than noVerification is stored as
                            // "email".
                            collaborator.put("protectionLevel",
                                             selectedItem == R.string.noVerification ? "publicLink" : "email");
                            phoneNumber.setVisibility(View.GONE);
                            lastSelection = authSpinner.getSelectedItemPosition();
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            // Internal user or group
            phoneNumber.setVisibility(View.GONE);
            findViewById(R.id.verificationHeader).setVisibility(View.GONE);
            resendInvite.setVisibility(View.GONE);
            authSpinner.setVisibility(View.GONE);
            // A case-insensitive substring test, so any type containing "user" is shown by first
            // and last name. Every other type is shown by its "name".
            if (invitee.getString("type").toLowerCase().contains("user")) {
                collaboratorNameView.setText(invitee.getString("firstName") + " "
                        + invitee.getString("lastName"));
                collaboratorPermissionTxt.setText(invitee.getString("email"));
                groupAvatar.setVisibility(View.GONE);
                collaboratorAvatar.setVisibility(View.VISIBLE);
                // Initials are the upper-cased first letters, e.g. "jane" and "doe" give "JD". An
                // empty first or last name gives no initial.
                String firstName = invitee.getString("firstName"), lastName = invitee.getString("lastName");
                String avatar = ((firstName.isEmpty() ? "" : firstName.substring(0, 1)) +
                        (lastName.isEmpty() ? "" : lastName.substring(0, 1))).toUpperCase();
                collaboratorAvatar.setText(avatar);
            } else {
                collaboratorNameView.setText(invitee.getString("name"));
                collaboratorPermissionTxt.setVisibility(View.GONE);
                groupAvatar.setVisibility(View.VISIBLE);
                collaboratorAvatar.setVisibility(View.GONE);
            }
        }

        Spinner permissionSpinner = findViewById(R.id.permissionSpinner);
        // Options come from permissionOptions, so only levels up to the policy maximum appear.
        PermissionAdapter adapter = new PermissionAdapter(this, permissionOptions);
        permissionSpinner.setAdapter(adapter);
        int currentPermission = 0;
        // valueOf throws IllegalArgumentException for a string that names no FilePermission
        // constant.
        switch (FilePermission.valueOf(collaborator.getString("accessMode"))) {
            case None:
                currentPermission = R.string.accessModeNoAccess;
                break;
            case PreviewOnly:
                currentPermission = R.string.accessModePreviewOnly;
                break;
            case ReadOnly:
                currentPermission = R.string.accessModeReadOnly;
                break;
            case ReadWrite:
                currentPermission = R.string.accessModeReadWrite;
                break;
        }

        // There is no break, so the last matching index wins. With no match, the spinner keeps its
        // default selection.
        for (int i = 0; i < adapter.items.length; i++) {
            if (currentPermission == adapter.getItemId(i)) {
                permissionSpinner.setSelection(i);
            }
        }

        permissionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String userPermission;
                // Maps the chosen label back to its accessMode string. Any other label, including
                // no access, writes "None".
                switch (permissionOptions[position].first) {
                    case R.string.accessModeReadWrite:
                        userPermission = "ReadWrite";
                        break;
                    case R.string.accessModePreviewOnly:
                        userPermission = "PreviewOnly";
                        break;
                    case R.string.accessModeReadOnly:
                        userPermission = "ReadOnly";
                        break;
                    default:
                        userPermission = "None";
                }

                try {
                    collaborator.put("accessMode", userPermission);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Switch expirationSwitch = findViewById(R.id.expirationSwitch);
        View expirationLayout = findViewById(R.id.expirationLayout);
        TextView expirationTitle = findViewById(R.id.expirationDateTitle);
        TextView expirationDateView = findViewById(R.id.expirationDateTxt);
        // Dates are shown in the device locale as "d MMM yyyy". The server's "yyyy-MM-dd" form is
        // parsed with Locale.ROOT, so parsing does not depend on the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        expirationSwitch.setOnCheckedChangeListener(new ExpirationSwitchListener(this,
                                                                                 expirationTitle,
                                                                                 expirationLayout,
                                                                                 expirationDateView));
        // optString returns "" for a missing key, so a missing and an empty expiration both take
        // the else branch.
        String expirationDate = collaborator.optString("expiration");
        if (!expirationDate.isEmpty()) {
            try {
                // An unparseable expiration is rethrown as RuntimeException, which aborts
                // onCreate.
                expirationDateView.setText(formatter.format(serverFormat.parse(expirationDate)));
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        } else {
            expirationSwitch.setChecked(false);
            expirationDateView.setVisibility(View.GONE);
        }
        // The picker receives the expiration as loaded, not any later edit, along with both
        // formats.
        expirationLayout.setOnClickListener(new ExpirationPickerClickListener(this,
                                                                              expirationDate,
                                                                              serverFormat,
                                                                              expirationSwitch,
                                                                              expirationDateView,
                                                                              formatter));

        // Case-insensitive substring test, run for every invitee type, including external.
        if (invitee.getString("type").toLowerCase().contains("group"))
            removeCollaboratorBtn.setText(R.string.removeCollaboratorGroup);

    }

    /**
     * Asks for a verification phone number in a modal dialog. OK hands the entered text and the
     * phone view to PhoneNumberClickListener, and Cancel resets the spinner to lastSelection.
     */
    public final void showPhoneNumberDialog(Spinner authSpinner, TextView phoneNumber, int lastSelection) {
        TextInputLayout editTextLayout = new TextInputLayout(this, null);
        // Twice the side margin on both sides, so the field is inset from the dialog edges.
        int pad = getResources().getDimensionPixelSize(R.dimen.sideMargin) * 2;
        editTextLayout.setPaddingRelative(pad, 0, pad, 0);
        EditText editTxt = new EditText(this);
        editTxt.setId(R.id.enterPhoneNumberTxt);
        editTxt.setHint(R.string.verPhoneNumberHint);
        editTxt.setInputType(InputType.TYPE_CLASS_PHONE);
        editTextLayout.addView(editTxt);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.VerPhoneNumberTtl);
        builder.setMessage(R.string.verPhoneNumberMsg);
        builder.setView(editTextLayout);
        builder.setPositiveButton(R.string.ok, new PhoneNumberClickListener(this,
                                                                            editTxt,
                                                                            phoneNumber));
        builder.setNegativeButton(R.string.cancel, new SpinnerSelectListener(authSpinner, lastSelection));
        // Back presses and outside taps do not dismiss the dialog, so it closes only through OK or
        // Cancel.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Reports a change when expiration (compared case-insensitively), accessMode, protectionLevel
     * or phoneNumber differs from the snapshot. phoneNumber is an object, so its serialized text
     * is compared. For example, switching ReadOnly to ReadWrite alone gives RESULT_OK. The method
     * ends with finish() rather than the superclass call.
     */
    @Override
    public void onBackPressed() {
        boolean uiUpdateRequired = !(originalCollaborator.optString("expiration").equalsIgnoreCase(collaborator.optString("expiration")) &&
                                     originalCollaborator.optString("accessMode").equals(collaborator.optString("accessMode")) &&
                                     originalCollaborator.optString("protectionLevel").equals(collaborator.optString("protectionLevel")) &&
                                     originalCollaborator.optString("phoneNumber").equals(collaborator.optString("phoneNumber")));
        if (uiUpdateRequired) {
            // Uses the same extra keys that onCreate reads, so the caller can parse the result
            // like its own input.
            setResult(RESULT_OK, new Intent().putExtra("__", position).putExtra("___", inviteSent)
                                             .putExtra("_", collaborator.toString()));
        } else {
            setResult(RESULT_UNCHANGED);
        }
        finish();
    }

    /**
     * Order matters: the snapshot is taken before any listener can edit collaborator, and
     * permissionOptions must exist before populateCollaboratorViews builds the permission adapter
     * from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_edit_collaborator);
        try {
            Intent intent = getIntent();
            position = intent.getIntExtra("__", -1);
            inviteSent = intent.getBooleanExtra("___", false);
            collaborator = new JSONObject(intent.getStringExtra("_"));
            originalCollaborator = new JSONObject(collaborator.toString());
            // maxPermission must name a FilePermission constant, or valueOf throws.
            FilePermission maxPermission = FilePermission.valueOf(collaborator.getJSONObject("collaborationPolicyData")
                                                                              .getString("maxPermission"));
            permissionOptions = buildPermissionOptions(maxPermission);
            populateCollaboratorViews();
            setSupportActionBar(findViewById(R.id.toolBar));
            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (JSONException e) {
            // Any missing or malformed JSON field aborts creation with a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * The toolbar Up arrow reuses the back logic, so it returns the same result. The method
     * returns true for every item, whether or not it was handled.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Asks for confirmation before removal and shows the name or email that
     * populateCollaboratorViews put in collaboratorNameView. Yes hands this activity to
     * RemoveCollaboratorListener, and Cancel just closes the dialog.
     */
    public void removeCollaborator(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.areYouSure);
        builder.setMessage(getString(R.string.confirmDeleteCollaboratorMsg,
                                     collaboratorNameView.getText()));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.yes, new RemoveCollaboratorListener(this));
        builder.show();
    }

    /**
     * Shows a progress dialog, then runs ResendRequestTask with the current collaborator,
     * including unsaved edits. Either callback dismisses the dialog and shows a toast.
     */
    public void resendInvitation(View view) {
        ProgressBar progressBar = new ProgressBar(this);
        AlertDialog.Builder progressBuilder = buildProgressDialog(progressBar);
        progressBuilder.setTitle(R.string.processing);
        // Kept in a final local so both callbacks can dismiss it.
        final AlertDialog dialog = progressBuilder.show();

        NetworkClient.ResponseCallback callback = new NetworkClient.ResponseCallback(this) {
            @Override
            public void onSuccess(Object arg) {
                dialog.dismiss();
                CustomToast.makeToast(EditCollaboratorActivity.this, "Success").show();
            }

            @Override
            public void onError(Exception error) {
                dialog.dismiss();
                // The toast text is the error's localized message.
                CustomToast.makeToast(EditCollaboratorActivity.this, error.getLocalizedMessage()).show();
            }
        };
        ResendRequestTask api = new ResendRequestTask(collaborator, callback);
        // The task is submitted to AppExecutors.main.
        AppExecutors.main.execute(api);
    }

    /**
     * Builds the permission choices from the highest level down by relying on case fall-through.
     * ReadWrite gives ReadWrite, ReadOnly and NoAccess. ReadOnly gives ReadOnly and NoAccess. None
     * gives only NoAccess.
     */
    public Pair<Integer, Integer>[] buildPermissionOptions(FilePermission maxPermission) {
        ArrayList<Pair<Integer, Integer>> array = new ArrayList<>();
        // Each permission level also offers the levels below it
        switch (maxPermission) {
            case ReadWrite:
                array.add(new Pair<>(R.string.accessModeReadWrite, R.drawable.editor));
            case ReadOnly:
                array.add(new Pair<>(R.string.accessModeReadOnly, R.drawable.read_only));
                // PreviewOnly is offered only when the "_____" extra is true. For example,
                // ReadWrite with that flag set yields four options.
                if (getIntent().getBooleanExtra("_____", false)) {
                    array.add(new Pair<>(R.string.accessModePreviewOnly, R.drawable.preview_only));
                }
            case None:
                break;
            // Any other maxPermission returns here before NoAccess is added. Because no earlier
            // case ran, the array is empty.
            default:
                return array.toArray(new Pair[0]);
        }
        array.add(new Pair<>(R.string.accessModeNoAccess, R.drawable.no_access));
        return array.toArray(new Pair[0]);
    }

}
