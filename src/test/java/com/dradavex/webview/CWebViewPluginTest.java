/*
 * Checks CWebViewPlugin against Robolectric's ShadowWebView. Init adds a WebView inside a
 * FrameLayout on top of the activity content. Every event the page produces reaches the game
 * through GameWebView.calls as the Init id, a callback name and a message. Each test gets a fresh
 * activity and plugin and destroys the plugin afterwards, and GameWebView.calls, a static list, is
 * cleared first.
 */
package com.dradavex.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dradavex.gamenative.GameWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CWebViewPluginTest {
    private Activity activity;
    private CWebViewPlugin plugin;
    private WebView web;

    @Before
    public void init() {
        GameWebView.calls.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new CWebViewPlugin();
        // The id 42 comes back as "42" in every call to the game.
        plugin.Init(activity, 42L, false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The plugin's layout is the last child added to the content view and holds the WebView as
        // its first child. The tests depend on that order.
        web = (WebView) ((FrameLayout) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
    }

    @After
    public void destroy() {
        plugin.Destroy();
    }

    private void assertGameGot(String callback, String message) {
        // Only the most recent call is checked, so each assertion must directly follow the action
        // that produced it.
        String[] last = GameWebView.calls.get(GameWebView.calls.size() - 1);
        assertEquals(Arrays.asList("42", callback, message), Arrays.asList(last));
    }

    @Test
    public void loadsPageAndTellsGame() {
        assertTrue(plugin.IsInitialized());
        // a local page's script reaches no other origin
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        plugin.LoadURL("https://example.test/");
        assertEquals("https://example.test/", shadowOf(web).getLastLoadedUrl());
        // The shadow does not load pages, so the page-finished callback is called by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.test/");
        assertGameGot("OnLoaded", "https://example.test/");

        ((CWebViewPluginInterface) shadowOf(web).getJavascriptInterface("BridgeToGame")).call("score=3");
        assertGameGot("OnCallFromJS", "score=3");
    }

    @Test
    public void drivesTheWebView() {
        ShadowWebView shadow = shadowOf(web);
        plugin.LoadHTML("<p>hi</p>", "https://base.test/");
        assertEquals("<p>hi</p>", shadow.getLastLoadDataWithBaseURL().data);
        assertEquals("https://base.test/", shadow.getLastLoadDataWithBaseURL().baseUrl);
        plugin.EvaluateJS("f()");
        // EvaluateJS runs a script by loading it as a javascript: URL.
        assertEquals("javascript:f()", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("https://example.test/1");
        shadow.pushEntryToHistory("https://example.test/2");
        // The two history entries give GoBack and GoForward somewhere to move.
        plugin.GoBack();
        plugin.GoForward();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());

        plugin.SetMargins(1, 2, 3, 4);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(Arrays.asList(1, 2, 3, 4),
                Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
        // The WebView starts hidden after Init. SetVisibility switches it between VISIBLE and
        // GONE.
        assertEquals(View.GONE, web.getVisibility());
        plugin.SetVisibility(true);
        assertEquals(View.VISIBLE, web.getVisibility());
        plugin.SetVisibility(false);
        assertEquals(View.GONE, web.getVisibility());
        assertFalse(plugin.IsKeyboardVisible());
    }

    @Test
    public void routesUrlsAndErrors() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        plugin.AddScheme("game:");
        // Ordinary web URLs load in the WebView. A URL that starts with an added scheme is kept
        // from loading and passed to the game.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.test/a"));
        assertTrue(client.shouldOverrideUrlLoading(web, "game:buy?id=1"));
        assertGameGot("OnCallFromJS", "game:buy?id=1");

        int before = GameWebView.calls.size();
        // Other schemes that are not web URLs open through the platform as a browsable VIEW
        // intent, and the game hears nothing of them.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=x", view.getDataString());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(before, GameWebView.calls.size());
        // a scheme that no app handles leaves the page as it is
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "noapp://x"));

        // On an error the page is replaced by about:blank, and the game gets the code, description
        // and URL joined by tabs: here -2, host lookup and the URL.
        client.onReceivedError(web, -2, "host lookup", "https://gone.test/");
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertGameGot("OnError", "-2\thost lookup\thttps://gone.test/");
    }

    @Test
    public void reportsEndOfEachSlide() {
        // SlideIn makes the view visible at once. The end of its animation is reported after the
        // looper runs for a second.
        plugin.SlideIn();
        assertEquals(View.VISIBLE, web.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertGameGot("OnShowAnimComplete", "");

        plugin.SlideOut();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, web.getVisibility());
        assertGameGot("OnCloseAnimComplete", "");

        // hidden already: no animation, the end is reported at once
        GameWebView.calls.clear();
        // The list was cleared first, so the assertion sees a call made by this SlideOut.
        plugin.SlideOut();
        assertGameGot("OnCloseAnimComplete", "");
    }

    @Test
    public void destroyRemovesTheWebView() {
        ViewGroup layout = (ViewGroup) web.getParent();
        // Destroy detaches both the layout and the WebView, destroys the WebView and leaves the
        // plugin uninitialised.
        plugin.Destroy();
        assertNull(layout.getParent());
        assertNull(web.getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertFalse(plugin.IsInitialized());
        // Calls made after Destroy must do nothing and not throw: no URL loads and neither slide
        // fails.
        plugin.LoadURL("https://example.test/late");
        assertNull(shadowOf(web).getLastLoadedUrl());
        plugin.SlideIn();
        plugin.SlideOut();
    }
}
