/*
 * Tests BBBNotificationHelper posting notifications through Robolectric's shadow
 * NotificationManager. After init, a post goes on a channel named after the package, with a fixed
 * title, the app's icons and a tap intent that opens MasterPlayerActivity. A repeated id replaces
 * the earlier notification. Posting without a context, with a null context or with a null sound
 * shows nothing.
 */
package com.dradavex.bbbsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dradavex.unitygame.MasterPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BBBNotificationHelperTest {
    private Activity activity;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // The helper keeps its context in the static field context_. Clearing it by reflection
        // stops a context left by an earlier test from letting the "before init" post through.
        java.lang.reflect.Field stored = BBBNotificationHelper.class.getDeclaredField("context_");
        stored.setAccessible(true);
        stored.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    @Test
    public void postsOnAppChannelAndOpensGame() {
        // init stores the context and package name; the channel id is built as "channel_" plus
        // that package name.
        BBBNotificationHelper.init(activity, activity.getPackageName());
        BBBNotificationHelper.showNotification("msg", 5, "");

        String channel = "channel_" + activity.getPackageName();
        assertNotNull(manager.getNotificationChannel(channel));
        Notification n = notifications.getNotification(5);
        assertEquals(channel, n.getChannelId());
        assertEquals("Dradavex Game", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("msg", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The small icon is the package's "icon_foreground" drawable, looked up by name.
        assertEquals(activity.getResources().getIdentifier("icon_foreground", "drawable", activity.getPackageName()),
                n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        assertEquals(MasterPlayerActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Reusing id 5 replaces the shown notification, so the count stays at one with the new
        // text.
        BBBNotificationHelper.showNotification("again", 5, "");
        assertEquals(1, notifications.size());
        assertEquals("again", notifications.getNotification(5).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void nothingPostedWithoutContextOrWithNullSound() {
        BBBNotificationHelper.showNotification("before init", 1, "");
        // An explicit null context is refused just like a missing stored one.
        BBBNotificationHelper.showNotification(null, "no context", 2, "");
        assertEquals(0, notifications.size());

        // an explicit context works without init; a null sound is refused
        BBBNotificationHelper.showNotification(activity, "explicit", 3, "");
        // Only the call with a context and a non-null sound posts, so id 3 is the one
        // notification.
        BBBNotificationHelper.showNotification(activity, "null sound", 4, null);
        assertEquals(1, notifications.size());
        assertNotNull(notifications.getNotification(3));
    }
}
