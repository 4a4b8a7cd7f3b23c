/*
 * Tests that BBBWebViewActivity.showWebview starts the web view activity with the page URL, and
 * that back walks the WebView history before closing. With history to go back to, back calls
 * goBack and the activity stays open. The next back destroys the WebView and finishes the
 * activity.
 */
package com.dradavex.bbbsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BBBWebViewActivityTest {
    @Test
    public void opensPageAndBackWalksHistoryThenFinishes() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BBBWebViewActivity.showWebview(game, "https://example.test/page");

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(BBBWebViewActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the exact intent showWebview started, so the URL reaches it
        // only through that intent.
        BBBWebViewActivity page = Robolectric.buildActivity(BBBWebViewActivity.class, started).setup().get();
        // The activity sets its WebView as the sole child of the content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://example.test/page", shadow.getLastLoadedUrl());

        // the user follows a link: history holds two pages
        shadow.pushEntryToHistory("https://example.test/page");
        shadow.pushEntryToHistory("https://example.test/next");
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());

        // The second back finishes rather than calling goBack again, and destroys the WebView on
        // the way.
        page.onBackPressed();
        assertTrue(shadow.wasDestroyCalled());
        assertTrue(page.isFinishing());
    }
}
