/*
 * Exercises showing loaded NewsFlash ads through DisplayManager and the mediator: which layout
 * each ad opens, what closing, paging and thumbnails do, which messages reach UnityAdManager,
 * which URL an action button opens, and which impression and click reports reach the server. Every
 * test first loads the served ads through loadAll, which clears the load messages so the
 * assertions see only those of the show. Report counts are checked after waitForReports, because
 * they are read from the server.
 */
package com.dradavex.newsflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dradavex.ads.BBBMediator;
import com.dradavex.ads.BBBNativeAdManager;
import com.dradavex.newsflash.layouts.layoutcomponents.HorizontalListView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.io.File;
import java.util.List;

public class NewsFlashShowTest extends NewsFlashHarness {

    private void loadAll() throws Exception {
        startGame("data");
        load("");
        // Clearing the messages here keeps the load results out of the show assertions.
        UnityPlayer.sentMessages.clear();
    }

    /** The delete report of a later call marks that the reports sent before it have arrived. */
    private void waitForReports() {
        // Only one call per test works. A second call would find the first delete already counted
        // under cross-0 and return at once.
        BBBNativeAdManager.reportNativeAdDelete(ad(0).getUniqueId(), "newsflash");
        waitFor("reports", () -> reports("delete", "cross-0").size() == 1);
    }

    @Test
    public void mediatorShowReportsImpressionAndActionButtonOpensItsUrl() throws Exception {
        loadAll();
        // The mediator shows the placement's first ad, so ad(0) becomes the current ad.
        BBBMediator.showPlacement("newsflash", "", false, false);
        assertEquals(List.of("NewsFlash&newsflash"), sent("adDidShow"));
        assertSame(ad(0), DisplayManager.getInstance().getCurrentAd());

        // The action button both reports the click with its URL and dismisses the ad, so
        // adDidDismiss follows without any close.
        view("fullscreencarousel_actionBtn2Img").performClick();
        assertEquals(List.of("NewsFlash&newsflash&https://play.example/zero"), sent("adWasClicked"));
        // The URL opens as an ACTION_VIEW intent started from the game activity.
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.example/zero", opened.getDataString());
        assertEquals(List.of("NewsFlash&newsflash"), sent("adDidDismiss"));
        waitForReports();
        assertEquals(1, reports("impression", "cross-0").size());
        assertEquals("https://play.example/zero", reports("click", "cross-0").get(0).get("url"));
    }

    @Test
    public void closeDismissesAndShowsTheNextQueuedAd() throws Exception {
        loadAll();
        // ad(2) opens at once and ad(0) waits in the queue behind it. The screen orientation stays
        // locked while an ad is shown.
        DisplayManager.getInstance().show(ad(2));
        DisplayManager.getInstance().show(ad(0));
        assertSame(ad(2), DisplayManager.getInstance().getCurrentAd());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, game.getRequestedOrientation());

        // Closing the first display removes its view and takes ad(0) from the queue, which opens
        // in the carousel layout.
        view("fullscreenview_closeBtn").performClick();
        assertEquals(List.of("NewsFlash&newsflash"), sent("adDidDismiss"));
        assertNull(view("fullscreenview_native"));
        assertSame(ad(0), DisplayManager.getInstance().getCurrentAd());
        assertTrue(view("fullscreencarousel_native").isShown());

        view("fullscreencarousel_closeBtn").performClick();
        // With the queue empty, closing leaves no display and releases the orientation lock.
        assertNull(DisplayManager.getInstance().getCurrentDisplay());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, game.getRequestedOrientation());
    }

    @Test
    public void carouselCountsDownPagesWithCounterAndReportsEachAdOnce() throws Exception {
        loadAll();
        // The timer text is checked below, so the init's offset must be known before the ad is
        // shown.
        waitFor("init", () -> NewsFlash.getInstance().getOffsetTime() != null);
        DisplayManager.getInstance().show(ad(0));
        shadowOf(Looper.getMainLooper()).idle();
        // The countdown reads Ends in followed by four colon-separated fields. The first field can
        // be any width and the rest are two digits.
        assertTrue(((TextView) view("fullscreencarousel_timer")).getText().toString().matches("Ends in \\d+:\\d\\d:\\d\\d:\\d\\d"));
        TextView counter = (TextView) view("fullscreencarousel_pageCounterText");
        // The counter shows page/total, with ad(0) and ad(1) as the two pages. The back button is
        // hidden on page 1.
        assertEquals("1/2", counter.getText().toString());
        assertEquals(View.GONE, view("fullscreencarousel_prevBtn").getVisibility());

        view("fullscreencarousel_nextBtn").performClick();
        assertEquals("2/2", counter.getText().toString());
        assertSame(ad(1), DisplayManager.getInstance().getCurrentAd());
        // On the last page, the next button hides in its turn.
        assertEquals(View.GONE, view("fullscreencarousel_nextBtn").getVisibility());
        view("fullscreencarousel_prevBtn").performClick();
        assertEquals("1/2", counter.getText().toString());
        // This steps through pages 1, 2, 1, 2, and the counts below must still be one impression
        // each, so revisiting a page reports nothing new.
        view("fullscreencarousel_nextBtn").performClick();

        waitForReports();
        assertEquals(1, reports("impression", "cross-0").size());
        assertEquals(1, reports("impression", "cross-1").size());
    }

    @Test
    public void selectCarouselThumbnailShowsItsAd() throws Exception {
        loadAll();
        DisplayManager.getInstance().show(ad(1));
        // ad(1) opens the select carousel layout. Its thumbnail strip lists two ads, and the title
        // is that of ad(1).
        HorizontalListView thumbnails = (HorizontalListView) view("fullscreenselectcarousel_scrollList");
        assertEquals(2, thumbnails.getAdapter().getCount());
        assertEquals("One", ((TextView) view("fullscreenselectcarousel_title")).getText().toString());

        // Idling lays out the list, so the thumbnail children have positions before they are
        // touched.
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // A down and an up event 5 pixels inside the second child's left edge, 50 ms apart, act as
        // a tap on that thumbnail, which shows ad(2).
        float x = thumbnails.getChildAt(1).getLeft() + 5;
        thumbnails.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        thumbnails.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        assertSame(ad(2), DisplayManager.getInstance().getCurrentAd());
        // Picking a thumbnail hides the title bar.
        assertEquals(View.GONE, view("fullscreenselectcarousel_titleBar").getVisibility());
        waitForReports();
        assertEquals(1, reports("impression", "cross-2").size());
    }

    @Test
    public void selectCarouselWithoutMaxNumAdsShowsNoThumbnails() throws Exception {
        loadAll();
        // Built by hand with a carousel that is active but has no maxNumAds. It reuses ad(1)'s
        // advertiser data and main image, so the show does not fail for a missing image.
        NativeAd single = new NativeAd(99, "newsflash", "Single", "", null, ad(1).getAdvertiserData(), null,
                "{\"layout\": \"fullscreenselectcarousel\", \"carousel\": {\"active\": true}}", null);
        single.setMainImgUri(ad(1).getMainImgUri());
        DisplayManager.getInstance().show(single);
        assertSame(single, DisplayManager.getInstance().getCurrentAd());
        assertEquals(0, ((HorizontalListView) view("fullscreenselectcarousel_scrollList")).getAdapter().getCount());
    }

    @Test
    public void selectCarouselActionButtonReportsTheClickAndOpensItsUrl() throws Exception {
        loadAll();
        DisplayManager.getInstance().show(ad(1));
        // In this layout the action button is actionBtn3Img. It opens ad(1)'s URL and closes the
        // display.
        view("fullscreenselectcarousel_actionBtn3Img").performClick();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.example/one", opened.getDataString());
        assertNull(DisplayManager.getInstance().getCurrentDisplay());
        waitForReports();
        assertEquals("https://play.example/one", reports("click", "cross-1").get(0).get("url"));
    }

    @Test
    public void adWithoutItsMainImageFailsTheShow() throws Exception {
        loadAll();
        // Deleting the downloaded main image makes the next show fail with required image missing
        // and open no view.
        new File(ad(0).getMainImgUri()).delete();
        BBBMediator.showPlacement("newsflash", "", false, false);
        assertEquals(List.of("NewsFlash&newsflash&NETWORK_SHOW_FAILED {\"reason\":\"required image missing\"}"), sent("adDidFailShow"));
        assertTrue(sent("adDidShow").isEmpty());
        assertNull(DisplayManager.getInstance().getCurrentDisplay());
        assertNull(view("fullscreencarousel_native"));
    }
}
