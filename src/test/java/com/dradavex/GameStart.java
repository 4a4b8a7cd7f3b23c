/*
 * Runs the whole game start-up once and prints what it produced instead of asserting. It starts a
 * metrics endpoint and publishes its URL as a system property, serves content through the harness,
 * and builds the download service and the launcher activity. It then waits until both init images
 * are fetched, moves the activity through pause, resume and shutdown, and prints the Unity
 * messages, native calls, metrics and server requests.
 */
package com.dradavex;

import com.dradavex.gamenative.GameNative;
import com.dradavex.metrics.server.MetricsServer;
import com.dradavex.newsflash.NewsFlashDownloadService;
import com.dradavex.newsflash.NewsFlashHarness;
import com.dradavex.unitygame.MasterPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Starts the game as Android would: the stand-in servers on this machine, then the launcher
 * activity in Robolectric (the Android host), through its lifecycle, running the services it starts
 * as the harness does; then prints what reached the stand-ins. Not part of the test suite;
 * README.md gives the command.
 */
public class GameStart extends NewsFlashHarness {
    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to the console so the run can be followed.
        ShadowLog.stream = System.out;
        MetricsServer metrics = new MetricsServer(60_000);
        // Set before the activity is built, so the URL is in place when start-up code runs.
        System.setProperty("dradavex.metrics.url", metrics.url());
        serve("data");
        service = Robolectric.setupService(NewsFlashDownloadService.class);

        ActivityController<MasterPlayerActivity> game = Robolectric.buildActivity(MasterPlayerActivity.class);
        game.setup();
        System.out.println("game started: " + UnityPlayer.currentActivity);
        // containsAll needs both requests, in any order.
        waitFor("the init assets", () -> server.requests.containsAll(List.of("GET /assets/img/sticker.png", "GET /assets/img/frame.png")));
        game.pause().resume();
        game.pause().stop().destroy();
        metrics.awaitReceived(3, 5_000);
        // Gives background threads a second, then runs whatever they posted to the main looper, so
        // their effects appear in the lists printed below.
        Thread.sleep(1_000);
        ShadowLooper.idleMainLooper();

        System.out.println("messages sent to the game's Unity objects:");
        for (String[] m : UnityPlayer.sentMessages) {
            System.out.println("  " + m[0] + "." + m[1] + "(" + m[2] + ")");
        }
        System.out.println("calls to the game's native code: " + GameNative.calls);
        System.out.println("metrics endpoint received: " + metrics.awaitReceived(0, 0));
        System.out.println("NewsFlash server requests: " + server.requests);
        metrics.stop();
    }
}
