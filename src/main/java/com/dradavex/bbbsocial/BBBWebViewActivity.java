/*
 * Shows a full-screen WebView page launched from another activity. showWebview stores the URL in a
 * static field and starts this activity on the UI thread, and onCreate later reads that field. The
 * page shown is whichever URL was set last before the activity was created. Back steps through
 * page history first; when none remains, it tears the WebView down and finishes.
 */
package com.dradavex.bbbsocial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class BBBWebViewActivity extends Activity {
    private WebView mWebView_;
    private static final String APP_TAG = "BBBSocial-WV";


    /**
     * Passed to the new activity through this static field rather than through Intent extras.
     */
    private static String URL = "";

    private static void Log_(String str) {
        if (BBBNotifications.DEBUG){
            Log.d(APP_TAG, str);
        }
    }

    public static void showWebview(Activity mainActivity, String url) {
        Log_("showWebview: " + url);
        URL = url;
        final Activity mainActivity_ = mainActivity;
        mainActivity.runOnUiThread(new Runnable(){
            public void run() {
                Intent i = new Intent(mainActivity_, BBBWebViewActivity.class);
                mainActivity_.startActivity(i);
            }
        });
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log_("onCreate");
        mWebView_ = new WebView(this);
        WebSettings settings = mWebView_.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // requestFeature must come before setContentView, or it throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(mWebView_);
        mWebView_.loadUrl(URL);

    }

    @Override
    public void onBackPressed() {
        Log_("onBackPressed");
        if (mWebView_ != null) {
            if(mWebView_.canGoBack()) {
                Log_("Webview can go back");
                mWebView_.goBack();
            } else {
                Log_("Killing Webview");
                // History, cache and page are cleared before destroy; the field is then nulled
                // because a destroyed WebView must not be used again.
                mWebView_.clearHistory();
                mWebView_.clearCache(true);
                mWebView_.loadUrl("about:blank"); // clean webview
                mWebView_.freeMemory();
                mWebView_.onPause(); // this view only: pauseTimers() would pause every web view in the process
                mWebView_.removeAllViews();
                mWebView_.destroy();
                mWebView_ = null;
                finish();
            }
        } else {
            Log.w(APP_TAG, "No webview");
            super.onBackPressed();
            finish();
        }
    }
}
