/*
 * Shows a web page in a WebView under a toolbar titled with the STREAMDDESC extra, loading the URL
 * extra or the WebURL string when no URL is passed. AudioLinkWebViewClient hands links to audio
 * files to RecordingsPlayback instead of loading them, and FullscreenChromeClient lays page video
 * over the window's decor view in full screen. Back presses and the toolbar up arrow step back
 * through the WebView history before leaving the activity. Page history survives recreation
 * through the saved instance state, and fade animations run on entry and on pause.
 */
package com.melsaro.imasjidlive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class WebSiteActivity extends AppCompatActivity {

    public String streamDescription;
    public WebView webView;

    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_web_site);
        Intent i = getIntent();
        streamDescription = i.getStringExtra("STREAMDDESC");
        String url = i.getStringExtra("URL");
        if (url == null) {
            url = getString(R.string.WebURL);
        }

        // Set up the Toolbar
        androidx.appcompat.widget.Toolbar mActionBarToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mActionBarToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(streamDescription);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        webView.setWebViewClient(new AudioLinkWebViewClient());
        webView.setWebChromeClient(new FullscreenChromeClient());

        // Only a first creation loads the URL; on recreation the page comes back through
        // onRestoreInstanceState, which runs after onCreate, so webView is already assigned when
        // restoreState is called.
        if (savedInstanceState == null) {
            webView.loadUrl(url);
        }
    }


    @Override
    public void onBackPressed() {
        // The activity is left only when the WebView has no earlier page, so one press undoes one
        // page visit.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }


    @Override
    public void onPause() {
        super.onPause();
        //Play closing animation
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }


    public final class FullscreenChromeClient extends WebChromeClient {
        public View customView;
        public WebChromeClient.CustomViewCallback customViewCallback;
        public int originalOrientation;
        public int originalSystemUiVisibility;


        /**
         * A poster bitmap is returned only while a full-screen custom view is showing; otherwise
         * null is returned, which lets the WebView use its own default.
         */
        public Bitmap getDefaultVideoPoster() {
            if (customView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.video_poster);
        }


        /**
         * Reverses onShowCustomView: removes the view, restores the saved system UI flags and
         * orientation, then tells the WebView through the callback. It depends on onShowCustomView
         * having run first, since the callback and the saved values are set there.
         */
        public void onHideCustomView() {
            ((FrameLayout)getWindow().getDecorView()).removeView(customView);
            customView = null;
            getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
            setRequestedOrientation(originalOrientation);
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }


        /**
         * A second show request while a view is already showing hides the current one and does not
         * show the new one. Otherwise the current UI flags and orientation are saved for
         * onHideCustomView, the video fills the decor view, and the system bars are hidden in
         * immersive mode.
         */
        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
            if (customView != null) {
                onHideCustomView();
                return;
            }
            customView = paramView;
            originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            originalOrientation = getRequestedOrientation();
            customViewCallback = paramCustomViewCallback;
            ((FrameLayout)getWindow().getDecorView()).addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }


    public final class AudioLinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.endsWith(".mp3") || url.endsWith(".ogg") || url.endsWith(".flac") || url.endsWith(".wma") || url.endsWith(".wav") || url.endsWith(".aac") || url.endsWith(".opus") || url.endsWith(".m4a")) {
                Intent i = new Intent(WebSiteActivity.this, RecordingsPlayback.class);
                i.putExtra("STREAMURL", url);
                i.putExtra("STREAMDDESC", streamDescription);
                startActivity(i);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }



    //handle toolbar arrow
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // For when the user clicks the up button
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
