package com.dradavex;

import com.dradavex.unitygame.MasterPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android would: the launcher activity in Robolectric (the Android host),
 * through its lifecycle, then prints what reached the stand-ins. Not part of the test suite;
 * README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        ActivityController<MasterPlayerActivity> game = Robolectric.buildActivity(MasterPlayerActivity.class);
        game.setup();
        System.out.println("game started: " + UnityPlayer.currentActivity);
        game.pause().resume();
        game.pause().stop().destroy();
        System.out.println("messages sent to the game's Unity objects:");
        for (String[] m : UnityPlayer.sentMessages) {
            System.out.println("  " + m[0] + "." + m[1] + "(" + m[2] + ")");
        }
    }
}
