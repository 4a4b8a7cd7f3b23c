/*
 * Singleton front of the library that the game calls. init must come first. It records the
 * activity that downloads and layouts use, and the game name, then tries the cached init data
 * before asking the server; initCompleted keeps the clock offset. loadPlacement registers the
 * placement's delegate, clears its ads and starts a request. The requester's callbacks come back
 * here and are forwarded by placement name, while shows and reports find ads in NativeAdManager's
 * placement by name and unique id.
 */
package com.dradavex.newsflash;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dradavex.ads.BBBLogger;
import com.dradavex.ads.BBBNativeAdManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewsFlash cross-promotion: init (the cached init data, else a request to the server), placement
 * loads through NewsFlashRequester, shows through DisplayManager and reports to the server. Each
 * placement's events go to the delegate that loaded it.
 */
public class NewsFlash {
    private static final String LOG_TAG = "NewsFlash";
    private static NewsFlash _instance = null;

    /**
     * Set only by init; until then enqueueDownload refuses every download.
     */
    private Activity activity = null;
    private String gameName = null;
    private Long offsetTime = null;
    private HashMap<String, String> placementData = new HashMap<>();
    /**
     * Holds one delegate per placement name. Loading a placement again replaces its delegate, so
     * callbacks still due from an earlier load reach the newer one.
     */
    private HashMap<String, NewsFlashDelegate> delegates = new HashMap<>();

    public static NewsFlash getInstance() {
        if (_instance == null) {
            _instance = new NewsFlash();
        }
        return _instance;
    }

    public static void log(int level, String tag, String msg) {
        BBBLogger.log(level, tag, msg);
    }

    /**
     * Uses the init data that parseInitResult cached for this app, and asks the server only when
     * there is none or it cannot be used. The game's package name is its NewsFlash name.
     */
    public void init(Activity activity) {
        this.activity = activity;
        this.gameName = activity.getPackageName();
        // The init request carries the game name, empty params and no delegate.
        NewsFlashRequestObject request = new NewsFlashRequestObject(gameName, "", null);
        // The preferences file name is the package name with a fixed suffix, and the cached JSON
        // is stored under the package name as its key.
        SharedPreferences cache = activity.getSharedPreferences(activity.getPackageName() + "newsflash.cached.init", Context.MODE_PRIVATE);
        String cached = cache.getString(activity.getApplicationContext().getPackageName(), null);
        if (cached != null) {
            try {
                log(Log.DEBUG, LOG_TAG, "init from cache");
                // If initWithCache returns false, or the cached text is not JSON, control falls
                // through to the server request below.
                if (new NewsFlashRequester().initWithCache(request, new JSONObject(cached))) {
                    return;
                }
            } catch (JSONException e) {
                log(2, LOG_TAG, "cached init data is not JSON: " + e.getMessage());
            }
        }
        new NewsFlashRequester().initNewsFlashAsync(request);
    }

    public void initCompleted(boolean success, Long offset) {
        log(3, LOG_TAG, "initCompleted: " + success + " offset: " + offset);
        // A failed init leaves any earlier offset in place.
        if (success) {
            offsetTime = offset;
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public String getGameName() {
        return gameName;
    }

    /**
     * How far the local clock is ahead of the server's, or null before a successful init.
     */
    public Long getOffsetTime() {
        return offsetTime;
    }

    public HashMap<String, String> getPlacementData() {
        return placementData;
    }

    public void setPlacementData(HashMap<String, String> placementData) {
        this.placementData = placementData;
    }

    public NewsFlashDelegate getDelegateForPlacement(String placement) {
        return delegates.get(placement);
    }

    /**
     * Requests the placement's ads; params is the request's query string, for example
     * "start=1&range=5". Ads of an earlier load of the placement are dropped.
     */
    public void loadPlacement(String placement, String params, NewsFlashDelegate delegate) {
        // The delegate is registered before the request starts, so its callbacks find it. Clearing
        // first makes showPlacement return false until the new ads finish.
        delegates.put(placement, delegate);
        NativeAdManager.getInstance().clearNativeAdCache(placement);
        new NewsFlashRequester().getAdsAsync(new NewsFlashRequestObject(placement, params, delegate));
    }

    /**
     * Shows the placement's first ad; false when it has none.
     */
    public boolean showPlacement(String placement) {
        // Only the first ad is shown and none is removed, so repeated calls show the same ad until
        // the placement is loaded again.
        NativeAdPlacement ads = NativeAdManager.getInstance().getNativeAdPlacement(placement);
        if (ads == null || ads.getNativeAds().isEmpty()) {
            log(2, LOG_TAG, "showPlacement: no ads for " + placement);
            return false;
        }
        DisplayManager.getInstance().show(ads.getNativeAds().get(0));
        return true;
    }

    /**
     * This forwarder and the ones below drop events of placements that have no delegate.
     */
    public void jsonDataDownloaded(String placement) {
        NewsFlashDelegate delegate = getDelegateForPlacement(placement);
        if (delegate != null) {
            delegate.onJsonDataDownloaded(placement);
        }
    }

    public void jsonDataFailed(String placement, String error) {
        log(2, LOG_TAG, "jsonDataFailed for " + placement + ": " + error);
        NewsFlashDelegate delegate = getDelegateForPlacement(placement);
        if (delegate != null) {
            delegate.onJsonDataFailed(placement, error);
        }
    }

    public void imageDataDownloadComplete(String placement) {
        NewsFlashDelegate delegate = getDelegateForPlacement(placement);
        if (delegate != null) {
            delegate.onImageDataDownloadComplete(placement);
        }
    }

    public void reportNativeAdImpression(int adId, String placement) {
        report("impression", adId, placement);
    }

    public void reportNativeAdClick(int adId, String placement) {
        report("click", adId, placement);
    }

    public void reportNativeAdDelete(int adId, String placement) {
        report("delete", adId, placement);
    }

    private void report(String event, int adId, String placement) {
        NativeAdPlacement ads = NativeAdManager.getInstance().getNativeAdPlacement(placement);
        if (ads != null) {
            // Searches linearly by unique id within the placement. After a reload has cleared it,
            // an older id is not found and the event is only logged.
            for (NativeAd ad : ads.getNativeAds()) {
                if (ad.getUniqueId() == adId) {
                    sendReport(getReportParams(event, ad));
                    return;
                }
            }
        }
        log(2, LOG_TAG, "report " + event + ": no ad " + adId + " in " + placement);
    }

    /**
     * What a report says of an ad: the event, the placement, the ad's id here and the server's id
     * for it (advertiser data "id").
     */
    public JSONObject getReportParams(String event, NativeAd ad) {
        JSONObject params = new JSONObject();
        try {
            params.put("event", event);
            params.put("placement", ad.getPlacementName());
            params.put("id", ad.getUniqueId());
            // The server's id is copied exactly as it is in the advertiser data, of whatever type,
            // and omitted when absent.
            if (ad.getAdvertiserData().containsKey("id")) {
                params.put("ad_id", ad.getAdvertiserData().get("id"));
            }
        } catch (JSONException e) {
            log(1, LOG_TAG, "getReportParams: " + e.getMessage());
        }
        return params;
    }

    /**
     * Posts the report to the server's baseURL.
     */
    public void sendReport(JSONObject params) {
        log(3, LOG_TAG, "report: " + params);
        // The JSON is turned into a map, nested objects included, for the POST request; baseURL is
        // read anew at each call.
        new BBBNativeAdManager.SendPostRequest(NewsFlashConstants.baseURL).execute(NewsFlashUtils.jsonToMap(params));
    }
}
