/*
 * Bridges native ad and store code to the Unity side of the app. init keeps the host activity, its
 * application context, a layout and a GL surface in one static instance, which the static getters,
 * queueEvent and getHashedDeviceId read, so init must run before them and close clears it again.
 * The ad, news-flash, deep-link and metric callbacks each forward a string to the UnityAdManager
 * object through UnityPlayer.UnitySendMessage, mostly joining their fields with '&'. A separate
 * static map, filled by setLocalizedPrice, supplies price strings per product id.
 */
package com.dradavex.ads;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.provider.Settings;
import android.util.Log;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BBBAds {
    /**
     * The single shared instance: init creates it the first time it runs, and close sets it back
     * to null.
     */
    private static BBBAds         mAds = null;
    private        Activity       mActivity;
    private        Context        mContext;
    private        RelativeLayout mLayout;
    private        GLSurfaceView  mSurface;

    /**
     * A copy of the last non-empty map passed to setLocalizedPrice, keyed by in-app product id; it
     * stays null until that happens.
     */
    private static HashMap<String, String> localizedPrices;

    /**
     * Runs r on the GL thread of the stored surface. If init was given a null surface, the
     * runnable is logged and discarded instead of run.
     */
    public static void queueEvent(Runnable r) {
        if (mAds.mSurface != null) {
            mAds.mSurface.queueEvent(r);
        } else {
            Log.w("BBBAds", "No surface set, Runnable will be dropped");
        }
    }

    /**
     * An existing instance is reused, so a second call just overwrites all four references with
     * the new ones.
     */
    public synchronized static void init(Activity activity, RelativeLayout layout, GLSurfaceView surface) {
        if (mAds == null) {
            mAds = new BBBAds();
        }
        mAds.mActivity = activity;
        // The application context is stored alongside the activity, so getContext returns the
        // app-wide context, not the activity.
        mAds.mContext = activity.getApplicationContext();
        mAds.mLayout = layout;
        mAds.mSurface = surface;
    }

    /**
     * Drops every stored reference and then the instance itself; the getters and queueEvent need
     * init to run again after this.
     */
    public synchronized static void close() {
        Log.w("BBBAds", "close close close Bad Bad BAD");
        mAds.mActivity = null;
        mAds.mContext = null;
        mAds.mLayout = null;
        mAds.mSurface = null;
        mAds = null;
    }

    public static BBBAds getInstance() {
        return mAds;
    }

    /**
     * These getters read the shared instance directly, so they can only be used between init and
     * close.
     */
    public static Activity getActivity() {
        return mAds.mActivity;
    }

    public static Context getContext() {
        return mAds.mContext;
    }

    public static RelativeLayout getLayout() {
        return mAds.mLayout;
    }

    public static GLSurfaceView getSurface() {
        return mAds.mSurface;
    }

    /**
     * This overload does nothing; only the three-argument sendMetricEvent reaches Unity.
     */
    public static void sendMetricEvent(String name) {}

    public static void sendUaEvent(String name) {}

    /**
     * Returns the device's Android ID as an MD5 digest of 32 lowercase hex characters, or null if
     * the MD5 algorithm is unavailable. It depends on init having stored an activity.
     */
    public static  String getHashedDeviceId() {
        Activity   currentActivity = BBBAds.getActivity();
        Context    context         = currentActivity.getApplicationContext();
        ContentResolver resolver        = context.getContentResolver();
        String      android_id      = Settings.Secure.getString(resolver, "android_id");

        try {
            MessageDigest md     = MessageDigest.getInstance("MD5");
            // getBytes encodes the ID with the platform default charset.
            byte[]        hash   = md.digest(android_id.getBytes());
            StringBuffer  hashed = new StringBuffer();
            for (int n = 0; n < hash.length; ++n) {
                // OR-ing 0x100 onto the unsigned byte forces three hex digits, and dropping the
                // first keeps a zero-padded pair: byte 0x0A becomes 0x10A, then "10a", then "0a";
                // byte -1 becomes 0xFF, then 0x1FF, then "1ff", then "ff".
                hashed.append(Integer.toHexString(0x0100 | (int) hash[n] & 0x00ff).substring(1, 3));
            }
            return hashed.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Returns an empty string both before any prices are set and for an unknown id; only the log
     * tells these cases apart from a price that is itself empty.
     */
    public static String getLocalizedPrice(String IAPid) {
        if (localizedPrices == null) {
            Log.e("BBBAds getLocalizedPrice:", "localizedPrices is null");
            return "";
        }
        if(!localizedPrices.containsKey(IAPid)) {
            Log.w("BBBAds getLocalizedPrice:", "localizedPrices does not contain mapping for key " + IAPid);
            return "";
        }
        
        return localizedPrices.get(IAPid);
    }
    
    /**
     * Null or empty input is logged and ignored, so any prices set earlier stay in place.
     */
    public static void setLocalizedPrice(HashMap<String, String> _localizedPrices) {
        if (_localizedPrices == null) {
            Log.e("BBBAds setLocalizedPrice:", "(java.util.HashMap)_localizedPrices is null");
            return;
        }
        if (_localizedPrices.size() == 0) {
            Log.w("BBBAds setLocalizedPrice:", "(java.util.HashMap)_localizedPrices is empty");
            return;
        }
        // HashMap.clone makes a shallow copy, so later changes to the caller's map do not change
        // lookups.
        localizedPrices = (HashMap<String, String>) _localizedPrices.clone();
        
        // Builds a space-separated list of the keys, with a trailing space, only for verbose
        // logging.
        String debugKeys = "";
        Iterator<String> keys = _localizedPrices.keySet().iterator();
        while(keys.hasNext()) {
            debugKeys += keys.next() + " ";
        }
        Log.v("BBBAds setLocalizedPrice:", debugKeys);
    }

    public static void mediationFailed() {
        UnityPlayer.UnitySendMessage("UnityAdManager", "mediationFailed", "");
    }

    public static void mediationSucceeded() {
        UnityPlayer.UnitySendMessage("UnityAdManager", "mediationSucceeded", "");
    }

    public static void adDidDismiss(String network, String location) {
        // The payload is network&location: network "n1" at location "home" gives "n1&home".
        UnityPlayer.UnitySendMessage("UnityAdManager", "adDidDismiss", network + "&" + location);
    }

    public static void adDidFailLoad(String network, String location, String error) {
        UnityPlayer.UnitySendMessage("UnityAdManager", "adDidFailLoad", network + "&" + location + "&" + error);
    }

    public static void adDidFailShow(String network, String location, String error) {
        UnityPlayer.UnitySendMessage("UnityAdManager", "adDidFailShow", network + "&" + location + "&" + error);
    }

    public static void adDidShow(String network, String location) {
        UnityPlayer.UnitySendMessage("UnityAdManager", "adDidShow", network + "&" + location);
    }

    public static void adDidLoad(String network, String location) {
        UnityPlayer.UnitySendMessage("UnityAdManager", "adDidLoad", network + "&" + location);
    }

    public static void adWasClicked(String network, String location, String error) {
        UnityPlayer.UnitySendMessage("UnityAdManager", "adWasClicked", network + "&" + location + "&" + error);
    }

    public static void adRewarded(String network, String location, int numReward) {
        // The reward count is appended as decimal text, so 5 gives "n1&home&5".
        UnityPlayer.UnitySendMessage("UnityAdManager", "adRewarded", network + "&" + location + "&" + numReward);
    }

    public static void adWillShow(String network, String location) {
        UnityPlayer.UnitySendMessage("UnityAdManager", "adWillShow", network + "&" + location);
    }

    /**
     * Wraps the action and the parsed params object into one JSON object under the keys action and
     * params. If jsonParams is not valid JSON, the error is logged and "{}" is still sent, because
     * parsing fails before either key is added.
     */
    public static void sendDeepLinkMsg(String action, String jsonParams) {
        JSONObject jsonMsg = new JSONObject();
        try {
            JSONObject jsonParamsParsed = new JSONObject(jsonParams);
            jsonMsg.accumulate("action", action);
            jsonMsg.accumulate("params", jsonParamsParsed);
        } catch (JSONException e) {
            Log.e("BBBAds BBBDeepLink:", "error: " + e.getMessage());
        }

        UnityPlayer.UnitySendMessage("UnityAdManager", "sendDeepLinkMsg", jsonMsg.toString());
    }

    public static void newsFlashJsonDataDownloaded(String jsonString) {
        UnityPlayer.UnitySendMessage("UnityAdManager", "newsFlashJsonDataDownloaded", jsonString);
    }

    public static void newsFlashJsonDataFailed(String location, String error) {
        UnityPlayer.UnitySendMessage("UnityAdManager", "newsFlashJsonDataFailed", location + "&" + error);
    }

    public static void newsFlashImageDataDownloaded(String location, int index) {
        // only the location is forwarded
        UnityPlayer.UnitySendMessage("UnityAdManager", "newsFlashImageDataDownloaded", location);
    }

    public static void newsFlashImageDataFailed(String location, int index, String error) {
        // The index is dropped here too, so Unity receives location&error.
        UnityPlayer.UnitySendMessage("UnityAdManager", "newsFlashImageDataFailed", location + "&" + error);
    }

    public static void newsFlashImageDataDownloadComplete(String location) {
        // The Unity-side method name differs from this method's name: these messages arrive as
        // imageDataDownloadComplete.
        UnityPlayer.UnitySendMessage("UnityAdManager", "imageDataDownloadComplete", location);
    }

    public static void sendMetricEvent(String event, String key, String value) {
        // Metric events reach Unity under the method name sendReport, with the payload
        // event&key&value.
        UnityPlayer.UnitySendMessage("UnityAdManager", "sendReport", event + "&" + key + "&" + value);
    }
}
