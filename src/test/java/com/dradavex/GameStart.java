package com.dradavex;

import com.dradavex.gamenative.GameNative;
import com.dradavex.metrics.server.MetricsServer;
import com.dradavex.newsflash.NewsFlashConstants;
import com.dradavex.newsflashserver.NewsFlashServer;
import com.dradavex.unitygame.MasterPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Starts the game as Android would: the stand-in servers on this machine, then the launcher
 * activity in Robolectric (the Android host), through its lifecycle; then prints what reached the
 * stand-ins. Not part of the test suite; README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        MetricsServer metrics = new MetricsServer(60_000);
        System.setProperty("dradavex.metrics.url", metrics.url());
        NewsFlashServer newsFlash = new NewsFlashServer(new File("stubs/com/dradavex/newsflashserver/data"));
        String newsFlashUrl = newsFlash.start(60_000);
        NewsFlashConstants.baseURL = newsFlashUrl + "/ads";
        NewsFlashConstants.initURL = newsFlashUrl + "/init";
        NewsFlashConstants.assetURL = newsFlashUrl + "/assets/";

        ActivityController<MasterPlayerActivity> game = Robolectric.buildActivity(MasterPlayerActivity.class);
        game.setup();
        System.out.println("game started: " + UnityPlayer.currentActivity);
        game.pause().resume();
        game.pause().stop().destroy();
        metrics.awaitReceived(3, 5_000);
        Thread.sleep(1_000);
        ShadowLooper.idleMainLooper();

        System.out.println("messages sent to the game's Unity objects:");
        for (String[] m : UnityPlayer.sentMessages) {
            System.out.println("  " + m[0] + "." + m[1] + "(" + m[2] + ")");
        }
        System.out.println("calls to the game's native code: " + GameNative.calls);
        System.out.println("metrics endpoint received: " + metrics.awaitReceived(0, 0));
        System.out.println("NewsFlash server requests: " + newsFlash.requests);
        metrics.stop();
        newsFlash.stop();
    }
}
