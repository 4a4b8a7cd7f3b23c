/* Stand-in for the AdColony ad SDK, which is not served: ad services are not rebuilt. Only the members
 * the project calls; a run sets whether ads are available. */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AdColony {
    public static boolean configured = false;
    public static boolean paused = false;
    private static boolean available = false;
    private static final List<AdColonyAdAvailabilityListener> listeners = new ArrayList<AdColonyAdAvailabilityListener>();

    /**
     * This stub only sets the flag and ignores its arguments, whereas the SDK configures itself
     * with the app id and zones.
     */
    public static void configure(Activity activity, String options, String appId, String... zoneIds) {
        configured = true;
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        listeners.add(listener);
    }

    /** A run makes ads of the zone (un)available; listeners hear of it as from the SDK. */
    public static void setAvailable(boolean isAvailable, String zoneId) {
        // One flag covers every zone here, whereas the SDK keeps availability per zone.
        available = isAvailable;
        for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(listeners)) {
            listener.onAdColonyAdAvailabilityChange(isAvailable, zoneId);
        }
    }

    static boolean isAvailable() { return available; }

    public static void pause() { paused = true; }
    public static void resume(Activity activity) { paused = false; }
}
