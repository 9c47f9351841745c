/*
 * Handles the speech recognizer's activity result. It takes the top match, puts it into the search
 * view of the controller's SearchMode handler and submits it as a query. Other matches are
 * dropped.
 */
package app.actions;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.melterio.browser.activities.FileBrowserActivity;

import androidx.activity.result.ActivityResult;
import java.util.ArrayList;

import app.browser.actions.SearchMode;
import app.browser.navigation.BaseLocation;
import app.ActivityResultConsumer;

public final class SpeechResultListener implements ActivityResultConsumer {
    public final FileBrowserActivity activity;

    public SpeechResultListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void consume(ActivityResult result) {
        Intent data = result.getData();
        // A cancelled result, or one without data, is ignored.
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            // Only the top match is used and passed to the search view. The controller's handler
            // must be a SearchMode.
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            ((SearchMode)((BaseLocation)activity.controller).handler).searchView.setQuery(matches.get(0), true);
        }
    }
}
