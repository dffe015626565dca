/*
 * Shows the publisher sign-in web page inside the app and links it to Android for file uploads and
 * back navigation. The chrome client turns a page's file request into a system picker limited to
 * audio and keeps the page's callback until onActivityResult answers it. The view client shows a
 * progress bar while each page loads. Cache and history are cleared before the first load.
 */
package com.dorbeto.giri_music.loginModule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.dorbeto.giri_music.R;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BaseActivity;

public class PublisherLoginActivity extends BaseActivity {
    public WebView webView;
    public ProgressBar progressBar;
    public Toolbar toolbar;
    public AppUtils helper;
    public ValueCallback<Uri[]> filePathCallback;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.publisher_login_activity);
        helper = new AppUtils();
        toolbar = helper.setupToolbar(this, R.id.toolbar_home);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webview_published_login);

        // Clients and settings are installed before loadUrl, so the first page already gets the
        // progress bar and JavaScript.
        setupWebView();
        webView.loadUrl(AppConstants.publisherLoginUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void setupWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePath,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Only one pending callback is held, and it stays set until onActivityResult
                // answers it.
                filePathCallback = filePath;
                Intent fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                fileChooserIntent.setType("audio/*");
                // Request code 1 is the value onActivityResult matches to send the picked file
                // back to the page.
                startActivityForResult(fileChooserIntent, 1);
                // Returning true tells the WebView that the app will answer the callback itself.
                return true;
            }
        });

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                getProgressBar().setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                getProgressBar().setVisibility(View.VISIBLE);
                // The bar is raised above the web view so the page does not hide it.
                getProgressBar().bringToFront();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest req, WebResourceError err) {
                super.onReceivedError(webView, req, err);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Every navigation the page attempts is loaded in this web view, so links and
                // redirects stay inside the screen.
                getWebView().loadUrl(url);
                return true;
            }
        });

        // Passing true also removes disk-cached files, so the page is not served from an earlier
        // session's cache.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            Uri selectedFile = null;
            // A cancelled pick or a result with no intent leaves selectedFile null.
            if (intent == null || resultCode != RESULT_OK) {
                selectedFile = null;
            } else {
                selectedFile = intent.getData();
            }

            // The callback is answered with the file that came back, or with null on cancel or
            // missing data, so the page can open the chooser again.
            if (selectedFile != null) {
                filePathCallback.onReceiveValue(new Uri[]{selectedFile});
            } else {
                filePathCallback.onReceiveValue(null);
            }
            // The callback is cleared once it has been answered, because the WebView expects each
            // callback to be answered only once.
            filePathCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the screen only when none is left.
        // Since setupWebView clears the history, that history starts at the sign-in page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private ProgressBar getProgressBar() {
        return progressBar;
    }

    private WebView getWebView() {
        return webView;
    }
}
