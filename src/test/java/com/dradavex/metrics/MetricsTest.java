/*
 * Tests BBBMetrics against a local MetricsServer whose URL is handed over through a system
 * property. Events reach the server as JSON bodies sent in the background. The events helper logs
 * a marker and collects every body up to that marker, so each test sees exactly the events it
 * caused. The tests cover the game lifecycle events, the install-referrer receiver and its
 * forwarding to receivers named in meta-data, and events queued with no endpoint until flush sends
 * them.
 */
package com.dradavex.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.dradavex.metrics.server.MetricsServer;
import com.dradavex.unitygame.MasterPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest {
    private static final String REFERRER = "com.android.vending.INSTALL_REFERRER";
    private MetricsServer server;
    private Application app;
    /**
     * Count of server bodies already handed out by earlier events calls, marker bodies included.
     * The server keeps every body it receives.
     */
    private int seen;

    /** A receiver as a game names it in the MetricsReceiver's forward.* meta-data. */
    public static class Forwarded extends BroadcastReceiver {
        /**
         * Static because the system creates the receiver instance for each broadcast.
         */
        static final List<Intent> received = new ArrayList<>();
        @Override public void onReceive(Context context, Intent intent) { received.add(intent); }
    }

    @Before
    public void startEndpoint() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        server = new MetricsServer(60_000);
        System.setProperty(BBBMetrics.ENDPOINT_PROPERTY, server.url());
        // Advances seen past anything already sent, so the tests count only their own events.
        events("test_start"); // events still waiting from earlier runs go first
    }

    @After
    public void stopEndpoint() {
        System.clearProperty(BBBMetrics.ENDPOINT_PROPERTY);
        server.stop();
    }

    /** Logs a marker, waits for it, and returns the events received since the last call. */
    private List<JSONObject> events(String marker) throws Exception {
        BBBMetrics.logEventAnonymous(marker);
        List<JSONObject> events = new ArrayList<>();
        // Polls for up to 10 s, each time asking the server for at least one body more than it has
        // seen, waiting at most 500 ms.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            List<String> bodies = server.awaitReceived(seen + events.size() + 1, 500);
            // Rebuilt on each pass from the full list the server returns, starting after the
            // bodies already seen.
            events.clear();
            for (String body : bodies.subList(seen, bodies.size())) events.add(new JSONObject(body));
            // Events are only complete once the newest body is the marker, since everything logged
            // before it should arrive ahead of it. seen then moves past the marker too.
            if (!events.isEmpty() && marker.equals(events.get(events.size() - 1).getString("event"))) {
                seen += events.size();
                events.remove(events.size() - 1);
                return events;
            }
        }
        throw new AssertionError("marker " + marker + " not received");
    }

    @Test
    public void gameLifecycleSendsLaunchPauseResume() throws Exception {
        // Setup, pause and resume yield launch, resume, pause and resume, in that order.
        Robolectric.buildActivity(MasterPlayerActivity.class).setup().pause().resume();
        List<JSONObject> events = events("end");
        List<String> names = new ArrayList<>();
        for (JSONObject e : events) names.add(e.getString("event"));
        assertEquals(List.of("game_launch", "game_resume", "game_pause", "game_resume"), names);
        // All events of one launch carry the same launch_time as the launch event.
        String launchTime = events.get(0).getJSONObject("params").getString("launch_time");
        for (JSONObject e : events) {
            assertEquals(launchTime, e.getJSONObject("params").getString("launch_time"));
            assertEquals("device-1", e.getString("device_id"));
        }
    }

    @Test
    public void installReferrerIsLoggedAndForwarded() throws Exception {
        Bundle meta = new Bundle();
        // forward.0 names a class that does not exist, forward.1 pads the real receiver's name
        // with spaces, and forward.2 is blank. Only Forwarded should receive the broadcast.
        meta.putString("forward.0", "com.dradavex.NoSuchReceiver");
        meta.putString("forward.1", " " + Forwarded.class.getName() + " ");
        meta.putString("forward.2", " ");
        for (ActivityInfo receiver : shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).receivers) {
            // The meta-data is placed on the manifest entry of MetricsReceiver, where the receiver
            // reads its forward.* names.
            if (receiver.name.equals(MetricsReceiver.class.getName())) receiver.metaData = meta;
        }
        Forwarded.received.clear();

        // Setting the package sends the referrer broadcast to this app's own receiver.
        app.sendBroadcast(new Intent(REFERRER).setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=a&utm_medium=b%20c"));
        shadowOf(Looper.getMainLooper()).idle();

        List<JSONObject> events = events("end");
        // One referrer broadcast logs two install events. The first has the device id and the
        // referrer's percent-decoded query parameters, so "b%20c" becomes "b c". The second has no
        // device_id and empty params.
        assertEquals(2, events.size());
        assertEquals("install", events.get(0).getString("event"));
        assertEquals("device-1", events.get(0).getString("device_id"));
        JSONObject params = events.get(0).getJSONObject("params");
        assertEquals("a", params.getString("utm_source"));
        assertEquals("b c", params.getString("utm_medium"));
        assertEquals("install", events.get(1).getString("event"));
        assertFalse(events.get(1).has("device_id"));
        assertEquals(0, events.get(1).getJSONObject("params").length());
        assertEquals(1, Forwarded.received.size());
        assertEquals(REFERRER, Forwarded.received.get(0).getAction());

        // another action is ignored: nothing logged, nothing forwarded
        new MetricsReceiver().onReceive(app, new Intent("com.example.OTHER").putExtra("referrer", "x=1"));
        assertTrue(events("end2").isEmpty());
        assertEquals(1, Forwarded.received.size());
    }

    @Test
    public void eventsWaitForAnEndpointThenGoOnFlush() throws Exception {
        // With no endpoint set, logEvent keeps the event and logs an "events wait" message, which
        // the loop waits up to 10 s to see.
        System.clearProperty(BBBMetrics.ENDPOINT_PROPERTY);
        ShadowLog.clear();
        BBBMetrics.logEvent("early", "k", "v");
        for (long end = System.currentTimeMillis() + 10_000; waiting() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertNotNull(waiting());

        System.setProperty(BBBMetrics.ENDPOINT_PROPERTY, server.url());
        // Once an endpoint is set, flush sends the waiting event, and it arrives ahead of the
        // marker.
        BBBMetrics.flush();
        List<JSONObject> events = events("end");
        assertEquals(1, events.size());
        assertEquals("v", events.get(0).getJSONObject("params").getString("k"));
        // A null argument gives an empty map.
        assertTrue(BBBMetrics.getParamAsMap(null).isEmpty());
    }

    private static String waiting() {
        // Returns the first BBBMetrics log message saying events wait, or null if there is none
        // yet.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BBBMetrics")) {
            if (item.msg.contains("events wait")) return item.msg;
        }
        return null;
    }
}
