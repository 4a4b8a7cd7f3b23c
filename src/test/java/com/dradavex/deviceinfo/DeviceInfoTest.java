/*
 * Checks that DeviceInfo.getAndroidDeviceInfo builds a form-encoded query string of fixed fields,
 * in a fixed order, from the current activity, Build and the default locale.
 */
package com.dradavex.deviceinfo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    @Config(qualifiers = "en")
    public void buildsEncodedQueryStringOfAllFields() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device info reads the activity from UnityPlayer.currentActivity.
        UnityPlayer.currentActivity = activity;
        // "a b&c" encodes to "a+b%26c" and fills both android_id and device_id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a b&c");
        ShadowBuild.setModel("Pixel 8");
        ShadowBuild.setManufacturer("G&co");
        ShadowBuild.setVersionRelease("15");
        // lang follows the default locale ("fr"), not the "en" resource qualifier set for the
        // test.
        Locale.setDefault(Locale.FRENCH);

        assertEquals("os_name=Android&os_version=15&android_id=a+b%26c&device_id=a+b%26c"
                + "&package=com.dradavex.unitygame&version=1.0&device_model=Pixel+8&device_vendor=G%26co&lang=fr",
                DeviceInfo.getAndroidDeviceInfo("Android"));
    }
}
