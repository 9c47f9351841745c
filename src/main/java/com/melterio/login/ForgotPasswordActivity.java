/*
 * Builds a full-screen layout in code, a WebView with a centered progress spinner over it, and
 * loads the portal's forgot-password page for the host saved in preferences. JavaScript is enabled
 * for the page's dynamic content. The spinner stays until a page finishes loading, and then the
 * WebViewClient hides it.
 */
package com.melterio.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.BaseActivity;
import app.prefs.FilePrefs;

/**
 * Show reset password page in a fullscreen WebView
 */
public class ForgotPasswordActivity extends BaseActivity {

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // create a container
        var container = new FrameLayout(this);
        var progressBar = new ProgressBar(this);
        // create web view
        var webView = new WebView(this);
        // match parent
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setPaddingRelative(40, 0, 40, 0);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // FrameLayout draws its children in the order they are added, so adding the progress bar
        // second puts it over the WebView.
        container.addView(webView);
        container.addView(progressBar);

        setContentView(container);
        // enable JS to support web dynamic web pages
        var settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // remove progress on page load
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        // get the host from preferences
        var host = FilePrefs.instance.getString("-----_", null);
        // The saved host is used as is, with https, the portal login page and the forgot-password
        // route after the #.
        var url = "https://" + host + "/ServicesPortal/login.html?mobileApp=true#/forgot-password";
        webView.loadUrl(url);
    }
}
