/*
 * Collects device, OS and app identifiers for the Unity game, chiefly as a URL query string built
 * from the Unity player's current activity. In that string every value except os_name is
 * URL-encoded as UTF-8. The lookups that can fail return "unknown" instead of throwing. The other
 * public getters are independent one-line reads of Build, Locale, Settings and package data.
 */
package com.dradavex.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class DeviceInfo {

    /**
     * Produces e.g. os_name=Android&os_version=13&...&lang=en; os_name is inserted unencoded, and
     * UnityPlayer.currentActivity must be set or this throws.
     */
    public static String getAndroidDeviceInfo(String os_name) {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        return    "os_name=" + os_name
                + "&os_version=" + encode(getReleaseVersion())

                + "&android_id=" + encode(getAndroidId(context))
                + "&device_id=" + encode(getDeviceId(context))
                + "&package=" + encode(getPackageName(context))
                + "&version=" + encode(getPackageVersion(context))

                + "&device_model=" + encode(getModelName())
                + "&device_vendor=" + encode(getManufacturer())

                + "&lang=" + encode(getCurrentLocaleLanguage());
    }
    private static String encode(String s) {
        // Spaces become plus signs, e.g. "Pixel 7" gives "Pixel+7"; UTF-8 is always supported, and
        // if encoding did fail the raw string would be returned.
        try{ s = URLEncoder.encode(s, "UTF-8");}catch(UnsupportedEncodingException e){}
        return s;
    }
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
    public static String getPackageVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Only reached if the app's own package cannot be found.
            return "unknown";
        }
    }
    public static String getCurrentLocaleLang(Context context) {
        // Three-letter code from the resource configuration, e.g. "eng", unlike
        // getCurrentLocaleLanguage, which gives "en" from the default locale.
        return context.getResources().getConfiguration().locale.getISO3Language();
    }
    public static String getCurrentLocaleCountry() {
        return Locale.getDefault().getCountry();
    }
    public static String getCurrentLocaleLanguage() {
        return Locale.getDefault().getLanguage();
    }
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id becomes "unknown", so callers never receive null.
        return id==null?"unknown":id;
    }
    public static String getDeviceId(Context context) {
            // The same value as getAndroidId, so device_id and android_id in the query string
            // always match.
            return getAndroidId(context);
    }
    public static String getIMEI(Context context) {
        String id = null;
        // A SecurityException, raised when the phone-state permission is missing, leaves id null,
        // so the result is "unknown".
        try{id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();}catch(SecurityException e){}
        return id==null?"unknown":id;
    }
    public static String getModelName() {
        return android.os.Build.MODEL;
    }
    public static String getDeviceName() {
        return android.os.Build.DEVICE;
    }
    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }
    public static String getReleaseVersion() {
        return android.os.Build.VERSION.RELEASE;
    }
    public static String getSDKVersion() {
        // The API level as a decimal string, e.g. 33 gives "33".
        return Integer.toString(android.os.Build.VERSION.SDK_INT);
    }

}
