package com.melterio.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.BaseActivity;
import com.melterio.networks.android.R;

import app.log.LogUtil;

import java.security.SecureRandom;

import app.text.StringHelper;

/**
 * Activity class manages the login using SSO.
 *
 */
public class SsoLoginActivity extends BaseActivity {

	public static final String TAG = SsoLoginActivity.class.getSimpleName();

	public WebView webView;
	public ProgressBar progressBar;
	public String randomScheme;

	@Override
	public void onStart() {
		super.onStart();
		// The page is loaded once; coming back to the screen keeps it and the login's progress.
		if (randomScheme != null) {
			return;
		}
		// get server address
		String serverAddress = getIntent().getStringExtra("_");
		// create random scheme
		var customScheme = new StringBuilder();
		var rand = new SecureRandom();
		// Eight random lowercase letters give 26^8, about 2.1e11, possible schemes.
		for (int i = 0; i < 8; i++) {
			customScheme.append((char) ('a' + rand.nextInt(26)));
		}
		// The scheme is made for this page load, so only its redirect matches.
		randomScheme = customScheme.toString();
		// start loading page with progress bar
		progressBar.setVisibility(View.VISIBLE);
		// The portal is told which scheme to redirect to once activation finishes.
		webView.loadUrl("https://" + serverAddress + "/ServicesPortal/activate?scheme=" + randomScheme);
	}

	@SuppressLint("SetJavaScriptEnabled")
	/*
	 * Needs to be implemented to support WebView dynamic web pages
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sso_login);

		applyPrimaryBackground();
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.webLoginProgress);
		// enable JS to support web dynamic web pages
		var settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			public final boolean handleUrl(String url) {
				// if we have match on SSO portal url
				if (url.startsWith(randomScheme)) {
					String activationCode = null;
					// try to split the url to get the parameter
					var parts = url.split("\\?ActivationCode=");
					if (parts.length >= 2) {
						activationCode = parts[1];
					}
					// A matching URL without a code is not consumed and falls through to normal
					// loading.
					if (null != activationCode) {
						// set result OK and return the token
						setResult(RESULT_OK, new Intent().putExtra("_", activationCode));
						// close this view
						finish();
						return true;
					}
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				// The web view appears only once a page has finished, with the spinner showing
				// until then.
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			@SuppressLint("NewApi")
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				LogUtil.log(TAG, StringHelper.newBuilder("Error: ").append(error.getDescription()).toString());
				super.onReceivedError(view, request, error);
				// Only the page itself failing is an error of the login, not one of its icons or scripts.
				if (request.isForMainFrame()) {
					showConfirmDialog(SsoLoginActivity.this, "Error", error.getDescription());
				}
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);

				String errorMsg = StringHelper.newBuilder("Error Code: ").append(errorResponse.getStatusCode()).append(", description of the resource response's status code: ").append(errorResponse.getReasonPhrase()).toString();
				LogUtil.log(TAG, "Http Error: " + errorMsg);

				if (request.isForMainFrame()) {
					showConfirmDialog(SsoLoginActivity.this, "Http Error", errorMsg);
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				LogUtil.log(TAG, StringHelper.newBuilder("Ssl error").append(error.toString()).toString());
				// The default handling cancels the load; the dialog only reports it.
				super.onReceivedSslError(view, handler, error);
				showConfirmDialog(SsoLoginActivity.this, "Ssl Error", error.toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				if (handleUrl(request.getUrl().toString())) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, request);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (handleUrl(url)) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	/**
	 * Shows an error dialog.
	 *
	 * @param context the activity showing the dialog
	 * @param title dialog title
	 * @param msg dialog message
	 */
	public static void showConfirmDialog(SsoLoginActivity context, String title, CharSequence msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setNeutralButton(R.string.cancel, null).show();
	}
}
