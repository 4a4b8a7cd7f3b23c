/*
 * Posts a local notification that reopens MasterPlayerActivity when tapped. init stores the
 * application context so the three-argument overload works without a caller context. The
 * four-argument overload prefers the context it is given and falls back to the stored one. Each
 * call creates the default-importance channel named after the app label and keyed by package name.
 * It then builds the notification with the app's icons and an optional raw sound and posts it
 * under the given ID. Exceptions while building or posting are logged and swallowed.
 */
package com.dradavex.bbbsocial;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dradavex.unitygame.MasterPlayerActivity;

import java.util.Date;

public class BBBNotificationHelper {
    private static final String APP_TAG = "BBBSocial-NotificationHelper";
    private static final String activityName = "com.dradavex.unitygame.MasterPlayerActivity";
    /**
     * Null until init runs; without it, a call returns early unless a context is passed in.
     */
    private static Context context_;

    private static void Log_(String str) {
        if (BBBNotifications.DEBUG) {
            Log.d(APP_TAG, str);
        }
    }

    // Stores the application context for later notifications.
    public static void init(Activity activity, String packageName) {
        // The application context outlives the activity, so keeping it does not hold the activity
        // alive.
        context_ = activity.getApplicationContext();
    }

    public static void showNotification(String message, int notificationID, String iconSound) {
        showNotification(context_, message, notificationID, iconSound);
    }

    public static void showNotification(Context context, String message, int notificationID, String iconSound) {
        // With no context at all the call only logs a warning and posts nothing.
        if (context_ == null && context == null){
            Log.w(APP_TAG, "ActivityName:\" + activity_.getClass().getName(). Attempting showNotification() before BBBNotificationHelper initialized()");
            return;
        }

        if (context == null && context_ != null) {
            // Fall back to the stored application context.
            Log.w(APP_TAG, "context_ != null");
            context = context_;
        }


        // The app label is both the notification title and the channel name.
        String gameName = context.getString(context.getApplicationInfo().labelRes);
        final String packageName = context.getPackageName();
        String notificationChannelID = GetNotificationChannelID(context);

        Log.w(APP_TAG, "gameName: "+ gameName +" packageName: "+ packageName + " notificationChannelID: " +
                notificationChannelID+ " activityName: " +activityName);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Creating a channel that already exists keeps its importance, so repeating this on every
        // call is harmless; below Android O the compat call does nothing.
        notificationManager.createNotificationChannel(new NotificationChannelCompat.Builder(notificationChannelID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(gameName).build());


        final long NOW = System.currentTimeMillis();
        Log_("Displaying: " + notificationID + " : " + message + " @ " + (new Date(NOW)).toString());
        int icon_id_fg, icon_id_bg;

        try {
                Intent intent = new Intent(context, MasterPlayerActivity.class);

                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK lets the launch work from a non-activity context; CLEAR_TOP with
                    // SINGLE_TOP reuses a running MasterPlayerActivity instead of stacking a new
                    // one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Using notificationID as the request code gives each ID its own
                    // PendingIntent, and FLAG_UPDATE_CURRENT refreshes an existing one with the
                    // same ID.
                    PendingIntent notifyIntent = PendingIntent.getActivity(context,
                            notificationID,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // Resources from the game's package
                    Resources res = context.getResources();

                    // Icons are resolved by name at runtime in the game's own package rather than
                    // through R constants.
                    icon_id_bg = res.getIdentifier("app_icon", "drawable", packageName);
                    Bitmap bitmap = BitmapFactory.decodeResource(res, icon_id_bg);
                    icon_id_fg = res.getIdentifier("icon_foreground", "drawable", packageName);

                    NotificationCompat.Builder builder_ =
                            new NotificationCompat.Builder(context,notificationChannelID)
                                    .setContentTitle(gameName)
                                    .setContentText(message)
                                    .setContentIntent(notifyIntent)
                                    .setAutoCancel(true)
                                    .setSmallIcon(icon_id_fg)
                                    .setLargeIcon(bitmap)
                                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                                    .setLights(0xff2CACE2, 100, 3000);

                    if (!iconSound.equals("")) {
                        try {
                            // Setting notification sound from app's resources (raw file)
                            builder_.setSound(Uri.parse("android.resource://" + packageName + "/"
                                    + res.getIdentifier(iconSound, "raw", packageName)));
                        } catch(Exception e) {
                            // Ignoring any failures to set the sound
                        }
                    }

                    // Posting again with the same ID replaces the earlier notification instead of
                    // adding another.
                    notificationManager.notify(notificationID, builder_.build());
        } catch(ClassCastException e) {
            Log.e(APP_TAG, "Class cast exception", e);

        } catch(Exception e) {
            Log.e(APP_TAG, "Caught Exception", e);
        }
    }

    /**
     * Derived only from the package, e.g. com.example.game gives channel_com.example.game, so
     * every call targets the same channel.
     */
    public static String GetNotificationChannelID(Context context) { return "channel_" + context.getPackageName(); }
}
