/*
 * Base activity for file-browsing screens. It keeps the current NavItem controller, shows a
 * FileListFragment linked to it, and sends options-menu building and item clicks to that
 * controller. It also builds a single-line name dialog that is checked as the user types, and uses
 * it to create folders through MakeCollectionTask and NewFolderCallback. followTask is overridden
 * so each followed task's success action is wrapped in a RunThenReloadRunnable. Subclasses supply
 * loadContent. A controller must be set before the menu is built or getFileList is called, since
 * both use it directly.
 */
package app.actions;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.melterio.networks.android.R;
import com.google.android.material.textfield.TextInputLayout;

import app.concurrent.AppExecutors;
import app.BaseActivity;
import app.browser.nav.NavItem;
import app.log.LogUtil;
import app.portal.MakeCollectionTask;
import app.portal.NetworkClient;
import filelist.FileListFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
public abstract class BaseFileFragment extends BaseActivity {
    public static String TAG = BaseFileFragment.class.getSimpleName();

    /**
     * Current navigation item, set by showFileList or setController; the menu callbacks and
     * getFileList throw NullPointerException while it is null.
     */
    public NavItem controller;

    public abstract void loadContent();

    /**
     * Replaces the content of fileListContainer with a new FileListFragment and links it both
     * ways: the fragment reads from the controller as its dataSource, and the controller keeps the
     * fragment for getFileList. The transaction joins the back stack, so Back returns to the
     * previous list. With playAnim the same fade pair runs on enter, exit and both pop directions.
     */
    public void showFileList(NavItem controller, boolean playAnim) {
        this.controller = controller;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        if (playAnim)
            ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out, R.animator.fade_in, R.animator.fade_out);
        FileListFragment fileList = new FileListFragment();
        LogUtil.log(FileListFragment.TAG, "setBehavior");
        fileList.dataSource = controller;
        controller.setController(fileList);
        ft.replace(R.id.fileListContainer, fileList);
        ft.commit();
    }

    /**
     * Asks for a name, prefilled with the default folder name. On confirm it shows a dialog with a
     * horizontal progress bar and queues MakeCollectionTask on AppExecutors.main.
     * NewFolderCallback later dismisses that dialog and reports the outcome.
     */
    public void createFolder(final String parentPath) {
        showNameInputDialog(R.string.newFolderDialog, R.string.newFolderHint, new NameInputCallback() {
            @Override
            public void onConfirm(EditText edittext) {
                String fileName = edittext.getText().toString();
                ProgressBar progressBar = new ProgressBar(BaseFileFragment.this, null, android.R.attr.progressBarStyleHorizontal);
                AlertDialog.Builder builder = BaseFileFragment.this.buildProgressDialog(progressBar);
                builder.setTitle(R.string.newFolderDialog);
                AlertDialog dlg = builder.show();
                // The activity is passed twice: once as the fragment whose list and controller are
                // used, and once as the Context for the response callback.
                NewFolderCallback callback = new NewFolderCallback(BaseFileFragment.this, BaseFileFragment.this, dlg, parentPath, fileName);
                AppExecutors.main.execute(new MakeCollectionTask(parentPath, fileName, callback));
            }
            @Override
            public void onDialogShown(TextInputLayout outerLayout, EditText edittext) {
                edittext.setText(R.string.newFolderDefaultName);
                // Selecting the whole default name lets the first keystroke replace it.
                edittext.setSelection(0, edittext.length());
            }
        });
    }


    /**
     * Shows an OK/Cancel dialog holding one text field. Every edit is checked with
     * validateFileName: a non-null message becomes the field's error and turns OK grey and
     * disabled. Confirming, either with OK or the keyboard's editor action, goes to
     * callback.onConfirm.
     */
    public void showNameInputDialog(int title, int hint, NameInputCallback callback) {

        TextInputLayout layout = new TextInputLayout(this, null);
        int s = BaseFileFragment.this.getResources().getDimensionPixelSize(R.dimen.sideMargin);
        // Side padding is twice the side margin and top padding is one margin; for example, a 16px
        // margin gives 32, 16, 32, 0.
        layout.setPaddingRelative(s * 2, s, s * 2, 0);
        final EditText edittext = new EditText(this);
        edittext.setId(R.id.alertTxt);
        edittext.setMaxLines(1);
        edittext.setHorizontallyScrolling(true);
        edittext.setHint(hint);
        edittext.setFocusable(true);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(edittext);
        layout.setErrorEnabled(true);

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setView(layout);
        alert.setPositiveButton(R.string.ok, new EditTextConfirmListener(callback, edittext));
        alert.setNegativeButton(R.string.cancel, null);
        // The watcher is attached only after show(), because AlertDialog.getButton returns the
        // positive button only once the dialog has been shown.
        AlertDialog dialog = alert.show();
        edittext.addTextChangedListener(new TextWatcher() {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String error = validateFileName(s.toString());
                layout.setError(error);
                positiveButton.setTextColor(BaseFileFragment.this.getColor(error == null ? R.color.accentColor : R.color.textSecondaryColor));
                positiveButton.setEnabled(error == null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edittext.setOnFocusChangeListener(new FocusKeyboardListener(imm, edittext));
        edittext.setOnEditorActionListener(new EditorActionListener(BaseFileFragment.this, edittext, dialog, callback));
        // Runs after the watcher is attached, so any text set here is checked at once and OK
        // reflects it.
        callback.onDialogShown(layout, edittext);
        Runnable stuffToRun = edittext::requestFocus;
        // Focus is requested 100 ms later on the main handler, once the dialog is on screen; the
        // focus listener set above then receives the change.
        AppExecutors.mainHandler.postDelayed(stuffToRun, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new view pool, kept in a static field shared by file lists, is created for each
        // activity; view types 0 and 4 each keep up to 20 recycled views.
        FileListFragment.recycledViewPool = new RecyclerView.RecycledViewPool();
        FileListFragment.recycledViewPool.setMaxRecycledViews(0, 20);
        FileListFragment.recycledViewPool.setMaxRecycledViews(4, 20);
    }

    @Override
    public void followTask(final String command, final NetworkClient.UserCommand commandCallback, NetworkClient.ProgressCallback progressCallback, Runnable onSuccess) {
        // Every task followed from here has its onSuccess wrapped in a RunThenReloadRunnable
        // together with this activity.
        super.followTask(command, commandCallback, progressCallback, new RunThenReloadRunnable(this, onSuccess));
    }

    @Override
    public void onConnectivityChanged(boolean sessionRefreshed) {
        // Goes through setController, which subclasses may override, passing the controller it
        // already holds.
        setController(controller);
    }

    /**
     * Hook with no body here; ReadOnlyStatusCallback calls it with the new read-only flag.
     */
    public void onReadOnlyChanged(boolean isReadOnly) {

    }

    public NavItem getController() {
        return controller;
    }

    public void setController(NavItem controller) {
        this.controller = controller;
    }

    public FileListFragment getFileList() {
        // Returns the fragment the controller was given in showFileList.
        return controller.getController();
    }

    public void refresh() {
        // Only rebuilds the options menu, which the controller fills in onCreateOptionsMenu.
        invalidateOptionsMenu();
    }

    /**
     * Runs when a file list starts, before it becomes the controller's list: a keyboard left open
     * by a search or a name dialog is closed.
     */
    public void prepareForStart() {
        hideKeyboard(getWindow().getDecorView());
    }

    /**
     * Returns an error message for a blank name or for one containing any of \ * < > / : | " ?,
     * and null otherwise. Checks use the trimmed text, so "  a " passes, "   " is empty, and "a/b"
     * is illegal.
     */
    public final String validateFileName(String s) {
        if (s.trim().length() == 0) {
            return getString(R.string.emptyFileName);
        } else if (s.trim().matches("(.*)[\\\\*<>/:|\"\\?](.*)")) {
            return getString(R.string.illegalName);
        } else {
            return null;
        }
    }

    /**
     * Hooks for showNameInputDialog: onDialogShown runs once after the dialog appears, and
     * onConfirm runs when the user accepts.
     */
    public interface NameInputCallback {
        void onConfirm(EditText edittext);

        void onDialogShown(TextInputLayout outerLayout, EditText edittext);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Menu contents come entirely from the controller.
        return controller.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The item always counts as handled, whatever the controller does with it.
        controller.onOptionsItemSelected(item);
        return true;
    }
}
