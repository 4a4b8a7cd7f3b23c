/*
 * Checks that MasterPlayerActivity and MasterPlayerNativeActivity forward each lifecycle call to
 * the proxies registered in the application's metadata, and that UnityPlayerProxyActivity shows
 * nothing. Proxies are found by class name under the value UnityPlayerActivityProxy and called
 * through static methods, so RecordingProxy keeps its calls in a static list that registerProxies
 * clears before each test. An entry naming a class that does not exist is registered as well, and
 * every other proxy must still be reached.
 */
package com.dradavex.unitygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dradavex.ads.BBBAds;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MasterPlayerActivityTest {
    /** A proxy as the game registers them: static methods found by name. */
    public static class RecordingProxy {
        /**
         * The list is static because proxies are called without an instance. It outlives each
         * activity, which is why registerProxies clears it.
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * Holds the activity passed to onCreate, which is compared with the one the controller
         * built.
         */
        static Activity created;
        public static void onCreate(Bundle b, Activity a) { created = a; calls.add("onCreate"); }
        public static void onStart() { calls.add("onStart"); }
        public static void onResume() { calls.add("onResume"); }
        public static void onPause() { calls.add("onPause"); }
        public static void onStop() { calls.add("onStop"); }
        public static void onDestroy() { calls.add("onDestroy"); }
        public static void onRestart() { calls.add("onRestart"); }
        public static void onNewIntent(Intent i) { calls.add("onNewIntent"); }
        public static void onActivityResult(int r, int c, Intent d) { calls.add("onActivityResult " + r); }
        public static void onBackPressed() { calls.add("onBackPressed"); }
        public static void onSaveInstanceState(Bundle b) { calls.add("onSaveInstanceState"); }
        public static void onRestoreInstanceState(Bundle b) { calls.add("onRestoreInstanceState"); }
        public static void onConfigurationChanged(Configuration c) { calls.add("onConfigurationChanged"); }
        /**
         * Answers true only for volume up, so the test can see a consuming proxy's answer come
         * back from the activity.
         */
        public static boolean onKeyDown(int k, KeyEvent e) { calls.add("onKeyDown " + k); return k == KeyEvent.KEYCODE_VOLUME_UP; }
    }

    @Before
    public void registerProxies() {
        RecordingProxy.calls.clear();
        // The metadata is edited in place on the package info that Robolectric keeps, so the
        // activity sees it when it reads its application info.
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData;
        meta.putString(RecordingProxy.class.getName(), "UnityPlayerActivityProxy");
        // Names a class that does not exist. Building the activity must cope with it.
        meta.putString("com.dradavex.NoSuchProxy", "UnityPlayerActivityProxy");
    }

    private void driveLifecycle(ActivityController<? extends Activity> controller) {
        controller.setup();
        Activity activity = controller.get();
        assertSame(activity, RecordingProxy.created);
        assertSame(activity, UnityPlayer.currentActivity);
        // onCreate must also hand the same activity to UnityPlayer.currentActivity and to BBBAds.
        assertSame("CustomActivity got onCreate", activity, BBBAds.getActivity());
        // Each of these proxies logs under its own tag. An onCreate log under every tag shows that
        // each one was called.
        for (String proxy : new String[] {"MetricsHooks", "GooglePlayAuth", "AmazonAuthActivity"}) {
            assertTrue(proxy, ShadowLog.getLogsForTag(proxy).stream().anyMatch(log -> log.msg.startsWith("onCreate")));
        }
        // Drives every forwarded callback once, in the order a real stop and restart takes: pause,
        // stop, restart, start, restore and resume.
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        controller.saveInstanceState(new Bundle());
        controller.pause().stop().restart().start().restoreInstanceState(new Bundle()).resume();
        controller.configurationChange(new Configuration());
        Intent request = new Intent("pick");
        // Request code 7 must come back through onActivityResult, recorded as onActivityResult 7.
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        activity.onBackPressed();
        controller.destroy();
    }

    @Test
    public void masterActivityForwardsLifecycleToEveryProxy() {
        ActivityController<MasterPlayerActivity> controller = Robolectric.buildActivity(MasterPlayerActivity.class);
        driveLifecycle(controller);
        for (String call : new String[] {"onCreate", "onStart", "onResume", "onNewIntent", "onSaveInstanceState",
                "onPause", "onStop", "onRestart", "onRestoreInstanceState", "onConfigurationChanged", "onActivityResult 7",
                "onBackPressed", "onDestroy"}) {
            // Only presence is checked, not order, because the list holds the calls of the whole
            // run.
            assertTrue(call + " in " + RecordingProxy.calls, RecordingProxy.calls.contains(call));
        }

        // a proxy that answers true consumes the key; others fall through to the activity
        RecordingProxy.calls.clear();
        // A fresh activity, set up after the calls were cleared, so apart from its setup only the
        // key press is added.
        controller = Robolectric.buildActivity(MasterPlayerActivity.class).setup();
        // Volume up is the key RecordingProxy answers true for, so the activity's onKeyDown must
        // return true.
        assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(RecordingProxy.calls.contains("onKeyDown " + KeyEvent.KEYCODE_VOLUME_UP));
    }

    @Test
    public void nativeActivityForwardsLifecycleToEveryProxy() {
        driveLifecycle(Robolectric.buildActivity(MasterPlayerNativeActivity.class));
        // The native activity must also call onCreate before anything else.
        assertEquals("onCreate", RecordingProxy.calls.get(0));
        assertTrue(RecordingProxy.calls.contains("onRestart"));
        assertTrue(RecordingProxy.calls.contains("onDestroy"));
    }

    @Test
    public void proxyActivityShowsNothing() {
        // Only create is run. In that step the activity must call its superclass and do nothing
        // visible.
        UnityPlayerProxyActivity activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).create().get();
        // the flag whose absence makes the platform throw SuperNotCalledException after onCreate
        assertTrue(ReflectionHelpers.getField(activity, "mCalled"));
        // It starts no other activity and sets no content view.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getContentView());
    }
}
