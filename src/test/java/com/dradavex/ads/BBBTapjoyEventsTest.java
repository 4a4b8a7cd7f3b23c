/*
 * Checks that the BBBTapjoyEvents wrappers pass each call on to Tapjoy only while Tapjoy reports
 * itself connected. The test Tapjoy records every call it receives as a string, and the test
 * compares that list.
 */
package com.dradavex.ads;

import static org.junit.Assert.assertEquals;

import com.tapjoy.Tapjoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BBBTapjoyEventsTest {
    /**
     * Makes one call to each wrapper in a fixed order, which the second assertion depends on.
     */
    private static void sendAll() {
        BBBTapjoyEvents.trackEvent("tutorial_done");
        BBBTapjoyEvents.trackEvent("shop", "open", 3L);
        BBBTapjoyEvents.trackPurchase("gems_100", 1.99);
        BBBTapjoyEvents.setUserLevel(12);
        BBBTapjoyEvents.enablePushNotifications(true);
        BBBTapjoyEvents.addUserTag("whale");
        BBBTapjoyEvents.removeUserTag("whale");
    }

    @Test
    public void eventsReachTapjoyOnlyWhileConnected() {
        // The recorded calls are static and outlive a test, so the list is cleared before anything
        // is sent.
        Tapjoy.calls.clear();
        Tapjoy.connected = false;
        sendAll();
        assertEquals(List.of(), Tapjoy.calls);

        Tapjoy.connected = true;
        sendAll();
        // The expected strings show what the wrappers add. trackPurchase inserts "USD" and a
        // trailing null, and enablePushNotifications(true) arrives as setPushNotificationDisabled
        // with false.
        assertEquals(List.of("[trackEvent, tutorial_done]", "[trackEvent, shop, open, 3]", "[trackPurchase, gems_100, USD, 1.99, null]",
                "[setUserLevel, 12]", "[setPushNotificationDisabled, false]", "[addUserTag, whale]", "[removeUserTag, whale]"), Tapjoy.calls);
    }
}
