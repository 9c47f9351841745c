/*
 * Shows the bundled eula.html asset in a WebView: it reads the asset through a UTF-8 reader into a
 * string and loads it as HTML with no base URL. A read failure is logged, and an error dialog is
 * shown with onBackPressed passed as its callback.
 */
package com.melterio.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.melterio.networks.android.R;

import app.log.LogUtil;

import app.BaseActivity;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class UserAgreementActivity extends BaseActivity {

    public WebView webView;
    public static final String TAG = UserAgreementActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        webView = findViewById(R.id.userAgreementWebView);
        setSupportActionBar(findViewById(R.id.toolBar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // try-with-resources closes the reader, and with it the asset stream, on both success and
        // failure.
        try (Reader reader = new InputStreamReader(getAssets().open("eula.html"), StandardCharsets.UTF_8)) {
            StringBuilder out = new StringBuilder();
            int b;
            // The asset is UTF-8; each char read is one character of the page.
            while ((b = reader.read()) != -1) {
                out.append((char)b);
            }
            webView.loadDataWithBaseURL(null, out.toString(), "text/html", "utf-8", null);
        } catch (IOException e) {
            LogUtil.log(TAG, "error on reading user agreement: " + e);
            showConfirmDialog(R.string.error_message_title, R.string.error_message_user_agreement, R.string.error_message_action_button, this::onBackPressed);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, leaves the screen.
        onBackPressed();
        return true;
    }

}
