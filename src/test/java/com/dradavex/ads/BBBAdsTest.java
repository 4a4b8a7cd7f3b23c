/*
 * Checks the small helpers that BBBAds and BBBDeviceDataGrabber offer the game: stored prices, the
 * hashed device ID, metric events and URL-encoded device values.
 */
package com.dradavex.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.Settings;

import com.dradavex.unitygame.MasterPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BBBAdsTest {
    @Test
    public void bridgeHelpersForTheGame() {
        Activity game = Robolectric.buildActivity(MasterPlayerActivity.class).setup().get();

        HashMap<String, String> prices = new HashMap<>();
        prices.put("gems_100", "1,99 €");
        BBBAds.setLocalizedPrice(prices);
        prices.put("gems_500", "4,99 €");
        // gems_500 was added to the first map only after it was passed, and the second map is
        // empty, yet gems_100 still reads 1,99 € and gems_500 reads empty. So prices are taken in
        // at call time, an empty map removes none, and an unknown ID gives an empty string.
        BBBAds.setLocalizedPrice(new HashMap<>());
        assertEquals("1,99 €", BBBAds.getLocalizedPrice("gems_100"));
        assertEquals("", BBBAds.getLocalizedPrice("gems_500"));

        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        // The expected value is the fixed 32-hex-digit digest of the ID abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", BBBAds.getHashedDeviceId());

        UnityPlayer.sentMessages.clear();
        BBBAds.sendMetricEvent("level_up", "level", "7");
        // The event name, key and value are joined with & and sent to UnityAdManager.sendReport.
        assertEquals("UnityAdManager sendReport level_up&level&7", String.join(" ", UnityPlayer.sentMessages.get(0)));

        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a b/c");
        ShadowBuild.setModel("Pixel 8");
        // Values are form-encoded: a space becomes + and a slash becomes %2F, so a b/c becomes
        // a+b%2Fc.
        assertEquals("a+b%2Fc", BBBDeviceDataGrabber.getAndroidID());
        assertEquals("Pixel+8", BBBDeviceDataGrabber.getModel());
        assertEquals("1.0", BBBDeviceDataGrabber.getGameVersionName());
        assertEquals("1", BBBDeviceDataGrabber.getGameVersionCode());
    }
}
