package app.actions;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.melterio.browser.activities.FileBrowserActivity;

import e.a_2;

import java.util.ArrayList;

import app.browser.actions.SearchMode;
import app.browser.navigation.BaseLocation;
import app.log.LogResultListener;

public final class SpeechResultListener implements LogResultListener {
    public final FileBrowserActivity activity;

    public SpeechResultListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void consume(a_2 result) {
        Intent data = result.b;
        if (result.a == Activity.RESULT_OK && data != null) {
            // Only the top match is used and passed to the search view. The controller's navigator
            // must be a SearchMode.
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            ((SearchMode)((BaseLocation)activity.controller).navigator).searchView.B(matches.get(0), true);
        }
    }
}
