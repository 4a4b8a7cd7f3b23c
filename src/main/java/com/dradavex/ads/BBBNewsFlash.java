/*
 * Adapts NewsFlash to the waterfall. load and show call the NewsFlash singleton with placement_id
 * and record latencyTime, and NewsFlash answers through the delegate methods. A load ends only
 * when the image downloads complete, in onImageDataDownloadComplete, or early when
 * onJsonDataFailed fails it. The per-item JSON and image callbacks only forward to Unity. The
 * static methods need no adapter instance and pass ids straight to NewsFlash.
 */
package com.dradavex.ads;

import com.dradavex.newsflash.NativeAd;
import com.dradavex.newsflash.NativeAdManager;
import com.dradavex.newsflash.NativeAdPlacement;
import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.NewsFlashDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewsFlash adapter for the mediator. It loads and shows its NewsFlash placement (placement_id,
 * else the mediation placement's name) and, as that placement's delegate, sends NewsFlash's
 * events to Unity and the results to the mediator. Its static calls are the bridge that
 * BBBNativeAdManager uses for NewsFlash's native ads.
 */
public class BBBNewsFlash extends BBBNetwork implements NewsFlashDelegate {
	private static final String LOG_TAG = BBBNewsFlash.class.getSimpleName();

	public BBBNewsFlash() {
		super();
	}

	@Override
	public void initReal(String platformID) {
		BBBLogger.log(3, LOG_TAG, "initReal");
		// An empty or missing placement_id from the settings means the NewsFlash placement shares
		// the mediation placement's name.
		if (placement_id == null || placement_id.equals("")) {
			placement_id = placement;
		}
	}

	/**
	 * data is the NewsFlash request's query string, for example "start=1&range=5".
	 */
	@Override
	public void load(String data) {
		BBBLogger.log(3, LOG_TAG, "load " + placement_id);
		latencyTime = System.currentTimeMillis();
		// this is passed as the delegate, so results for this load arrive at the methods below;
		// null data becomes an empty query.
		NewsFlash.getInstance().loadPlacement(placement_id, data == null ? "" : data, this);
	}

	@Override
	public void show(String data) {
		latencyTime = System.currentTimeMillis();
		// When showPlacement returns false, the mediator hears a NETWORK_NOT_READY failure at
		// once.
		if (!NewsFlash.getInstance().showPlacement(placement_id)) {
			BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY));
		}
	}

	@Override
	public String getClassName() {
		return BBBNewsFlash.class.getSimpleName();
	}

	@Override
	public void registerEventListener() {
		BBBEventBroadcaster.getInstance().addEventListener(this);
	}

	@Override
	public void onCreate() {
		BBBLogger.log(4, LOG_TAG, "onCreate");
		// NewsFlash gets the activity here, before any load. LocalFileManager later reads the
		// activity back from NewsFlash to find its files folder.
		NewsFlash.getInstance().init(BBBAds.getActivity());
	}

	/**
	 * The placement's loaded ads as a JSON array, each with the id the report calls take, or ""
	 * when it has none.
	 */
	public static String getNativePlacementJson(String placementName) {
		// A placement that NativeAdManager does not know gives "", while a known placement with no
		// ads gives "[]".
		NativeAdPlacement placement = NativeAdManager.getInstance().getNativeAdPlacement(placementName);
		if (placement == null) {
			return "";
		}
		JSONArray json = new JSONArray();
		try {
			for (NativeAd ad : placement.getNativeAds()) {
				json.put(ad.toJSON());
			}
		} catch (JSONException e) {
			BBBLogger.log(1, LOG_TAG, "getNativePlacementJson: " + e.getMessage());
			// A single ad that fails to convert empties the whole answer to "".
			return "";
		}
		return json.toString();
	}

	public static void reportNativeAdImpression(int adId, String placementName) {
		NewsFlash.getInstance().reportNativeAdImpression(adId, placementName);
	}

	public static void reportNativeAdClick(int adId, String placementName) {
		NewsFlash.getInstance().reportNativeAdClick(adId, placementName);
	}

	public static void reportNativeAdDelete(int adId, String placementName) {
		NewsFlash.getInstance().reportNativeAdDelete(adId, placementName);
	}

//////////////////////////////////////////////////
////// NewsFlashDelegate                   ///////
//////////////////////////////////////////////////
	@Override
	public void onJsonDataDownloaded(String placementName) {
		// Only Unity is told here; the mediator waits until the images finish.
		BBBAds.newsFlashJsonDataDownloaded(NewsFlash.getInstance().getPlacementData().get(placementName));
	}

	@Override
	public void onJsonDataFailed(String placementName, String error) {
		BBBAds.newsFlashJsonDataFailed(placementName, error);
		BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD_FAILED);
		event.addData("reason", error);
		// This ends this network's turn, and the mediator moves on to the next network in the
		// waterfall.
		BBBMediator.loadFailed(this, event);
	}

	@Override
	public void onImageDataDownloaded(String placementName, int index) {
		// Single image results go only to Unity and do not decide the load.
		BBBAds.newsFlashImageDataDownloaded(placementName, index);
	}

	@Override
	public void onImageDataFailed(String placementName, int index, String error) {
		BBBAds.newsFlashImageDataFailed(placementName, index, error);
	}

	/**
	 * The load succeeds when at least one ad has its images.
	 */
	@Override
	public void onImageDataDownloadComplete(String placementName) {
		BBBAds.newsFlashImageDataDownloadComplete(placementName);
		NativeAdPlacement ads = NativeAdManager.getInstance().getNativeAdPlacement(placementName);
		// Example: a placement holding any ads gives loadSucceeded. An unknown or empty placement
		// gives NETWORK_LOAD_FAILED with reason "no ad images".
		if (ads != null && !ads.getNativeAds().isEmpty()) {
			BBBMediator.loadSucceeded(this);
		} else {
			BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD_FAILED);
			event.addData("reason", "no ad images");
			BBBMediator.loadFailed(this, event);
		}
	}

	@Override
	public void onShowSucceeded(JSONObject params) {
		BBBMediator.showSucceeded(this);
	}

	@Override
	public void onShowFailed(String error, JSONObject params) {
		// The error text and the params' JSON are joined by a space.
		BBBMediator.showFailed(this, error + " " + params);
	}

	@Override
	public void onAdClicked(String url, JSONObject params) {
		// The clicked URL goes to the mediator as the click data.
		BBBMediator.adClicked(this, url);
	}

	@Override
	public void onDismissed(JSONObject params) {
		BBBMediator.dismissed(this, "");
	}

	@Override
	public String getLocalizedPrice(String productId) {
		String price = BBBAds.getLocalizedPrice(productId);
		// An empty price from BBBAds is turned into null for NewsFlash.
		return price.isEmpty() ? null : price;
	}
}
