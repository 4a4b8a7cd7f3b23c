/* Stand-in for the Tapjoy ad SDK, which is not served: ad services are not rebuilt. Only the members the
 * project calls; a run sets how it answers. */
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class Tapjoy {
    /** How the stand-in answers, set by a run. */
    public static boolean connectSucceeds = true;
    public static boolean contentAvailable = true;
    public static TJError requestError = null;

    /** What reached the stand-in. */
    public static boolean connected = false;
    public static String userId = null;
    public static boolean advertisingIdOptedOut = false;
    public static final List<String> calls = new ArrayList<String>();

    private static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();

    public static boolean isConnected() { return connected; }

    /**
     * Unlike the SDK, which connects over the network and reports back later, this stub calls the
     * listener before returning, with the outcome set by connectSucceeds.
     */
    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        calls.add("connect " + sdkKey + " " + flags);
        connected = connectSucceeds;
        if (connected) listener.onConnectSuccess(); else listener.onConnectFailure();
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) { return new TJPlacement(name, listener); }

    /**
     * Always reports success at once, whatever the id, with no server round trip.
     */
    public static void setUserID(String id, TJSetUserIDListener listener) {
        userId = id;
        listener.onSetUserIDSuccess();
    }

    public static TJPrivacyPolicy getPrivacyPolicy() { return privacyPolicy; }
    public static void optOutAdvertisingID(Context context, boolean optOut) { advertisingIdOptedOut = optOut; }

    /**
     * These calls send nothing, unlike the SDK; each only appends its name and arguments to calls.
     */
    public static void trackEvent(String name) { record("trackEvent", name); }
    public static void trackEvent(String category, String name, String parameter1, String parameter2) { record("trackEvent", category, name, parameter1, parameter2); }
    public static void trackEvent(String name, long value) { record("trackEvent", name, value); }
    public static void trackEvent(String category, String name, long value) { record("trackEvent", category, name, value); }
    public static void trackEvent(String category, String name, String parameter1, String parameter2, long value) { record("trackEvent", category, name, parameter1, parameter2, value); }
    public static void trackEvent(String category, String name, String parameter1, String parameter2, String value1Name, long value1, String value2Name, long value2, String value3Name, long value3) {
        record("trackEvent", category, name, parameter1, parameter2, value1Name, value1, value2Name, value2, value3Name, value3);
    }
    public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) { record("trackPurchase", productId, currencyCode, price, campaignId); }
    public static void setUserLevel(int level) { record("setUserLevel", level); }
    public static void setPushNotificationDisabled(boolean disabled) { record("setPushNotificationDisabled", disabled); }
    public static void addUserTag(String tag) { record("addUserTag", tag); }
    public static void removeUserTag(String tag) { record("removeUserTag", tag); }

    private static void record(Object... call) { calls.add(Arrays.toString(call)); }
}
