/*
 * Shared base for the NewsFlash tests. serve starts a NewsFlashServer on a data directory and
 * points NewsFlashConstants' URLs at it. startGame also resets DisplayManager and the recorded
 * Unity messages, then builds the download service and the game activity. Robolectric neither runs
 * started services nor idles the main looper on its own, so waitFor polls a condition while
 * handing every service start to the one service instance and idling the looper. The other helpers
 * read what the game sent to Unity and what the server recorded.
 */
package com.dradavex.newsflash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dradavex.ads.BBBMediator;
import com.dradavex.newsflashserver.NewsFlashServer;
import com.dradavex.unitygame.MasterPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the game against the NewsFlash stand-in, playing Android's part: started download services
 * run and the main looper idles while a test waits.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NewsFlashHarness {
    /**
     * The path is relative to the working directory of the test run. Each test names a
     * subdirectory of it to serve.
     */
    protected static final File DATA = new File("stubs/com/dradavex/newsflashserver");
    protected NewsFlashServer server;
    protected NewsFlashDownloadService service;
    protected Activity game;

    protected void serve(String data) throws IOException {
        // Stopping the previous server lets a test switch data sets partway through, as the load
        // failure test does.
        if (server != null) {
            server.stop();
        }
        server = new NewsFlashServer(new File(DATA, data));
        // start returns the base URL from which all three endpoint constants are built.
        String url = server.start(60000);
        NewsFlashConstants.baseURL = url + "/ads";
        NewsFlashConstants.initURL = url + "/init";
        NewsFlashConstants.assetURL = url + "/assets/";
    }

    protected void startGame(String data) throws IOException {
        serve(data);
        // Clears the ad shown or queued in the DisplayManager singleton by an earlier test.
        DisplayManager.getInstance().onDismiss(false);
        DisplayManager.getInstance().clearQueue();
        UnityPlayer.sentMessages.clear();
        // One service instance receives every start, so waitFor needs this field set before any
        // test waits.
        service = Robolectric.setupService(NewsFlashDownloadService.class);
        game = Robolectric.buildActivity(MasterPlayerActivity.class).setup().get();
    }

    @After
    public void stopAll() {
        if (service != null) {
            // Sending status false makes the service stop itself, as the download test checks,
            // which ends any work left over from the test.
            service.onStartCommand(new Intent().putExtra("status", false), 0, 0);
        }
        if (server != null) {
            server.stop();
        }
    }

    protected void waitFor(String what, BooleanSupplier done) {
        // Gives up after 20 seconds. The condition is checked before any idling, so a condition
        // that is already true returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Intent started;
            // Robolectric only records startService calls, so this drains every start queued since
            // the last pass into the service.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                service.onStartCommand(started, 0, 0);
            }
            // Runs work posted to the main thread, such as the callbacks that finish a load.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short pause lets work off the main thread progress between polls.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The messages sent to UnityAdManager's method. */
    protected static List<String> sent(String method) {
        List<String> messages = new ArrayList<>();
        // Each recorded message is an array holding the receiver object, the method name and the
        // message.
        for (String[] m : UnityPlayer.sentMessages) {
            if (m[0].equals("UnityAdManager") && m[1].equals(method)) {
                messages.add(m[2]);
            }
        }
        return messages;
    }

    /** Loads the "newsflash" mediation placement and waits for its result. */
    protected void load(String params) {
        BBBMediator.loadPlacement("newsflash", params);
        // Either outcome ends the wait, so a failing load returns too and the test then asserts
        // which outcome came.
        waitFor("load", () -> sent("adDidLoad").size() + sent("adDidFailLoad").size() > 0);
    }

    protected static NativeAd ad(int index) {
        // The index is the ad's position in the placement's list, in load order.
        return NativeAdManager.getInstance().getNativeAdPlacement("newsflash").getNativeAds().get(index);
    }

    protected View view(String name) {
        // Looks up the view by resource name, so the tests need no generated R class. It returns
        // null when the view is not in the current layout.
        return game.findViewById(game.getResources().getIdentifier(name, "id", game.getPackageName()));
    }

    /** The reports the stand-in received for an event and server ad id. */
    protected List<Map<String, String>> reports(String event, String adId) {
        List<Map<String, String>> found = new ArrayList<>();
        // Holds the list's lock while scanning, so a report added under that same lock cannot
        // change the list in the middle of the loop.
        synchronized (server.reports) {
            for (Map<String, String> r : server.reports) {
                if (event.equals(r.get("event")) && adId.equals(r.get("ad_id"))) {
                    found.add(r);
                }
            }
        }
        return found;
    }
}
