/*
 * Holds one ad's texts, advertiser data and local image paths, and renders them as the JSON object
 * the game reads. The constructor fixes everything except the two image paths. NativeAdManager's
 * loader sets each path as its image reaches disk, and the ad joins its placement only after that,
 * so toJSON on a shown ad carries the paths.
 */
package com.dradavex.newsflash;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * One NewsFlash ad of a placement, with its images on local storage. uniqueId is given by
 * NativeAdManager and identifies the ad in reports.
 */
public class NativeAd {
    private final int uniqueId;
    private final String placementName;
    private final String title;
    private final String body;
    private final String callToAction;
    /**
     * Kept as passed, not copied: NewsFlash reads its "id" for reports and layouts read its
     * "click_url", so later changes by the caller show up here.
     */
    private final HashMap<String, Object> advertiserData;
    private final String videoUrl;
    private final String extraData;
    private final String timerEndMS;
    private String mainImgUri = null;
    private String iconImgUri = null;

    public NativeAd(int uniqueId, String placementName, String title, String body, String callToAction,
                    HashMap<String, Object> advertiserData, String videoUrl, String extraData, String timerEndMS) {
        this.uniqueId = uniqueId;
        this.placementName = placementName;
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiserData = advertiserData;
        this.videoUrl = videoUrl;
        this.extraData = extraData;
        this.timerEndMS = timerEndMS;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getPlacementName() {
        return placementName;
    }

    public HashMap<String, Object> getAdvertiserData() {
        return advertiserData;
    }

    public String getExtraData() {
        return extraData;
    }

    /**
     * Local path of the main image, null until it is on disk.
     */
    public String getMainImgUri() {
        return mainImgUri;
    }

    public void setMainImgUri(String mainImgUri) {
        this.mainImgUri = mainImgUri;
    }

    public void setIconImgUri(String iconImgUri) {
        this.iconImgUri = iconImgUri;
    }

    /**
     * The ad as the game reads it through getNativePlacementJson.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", uniqueId);
        json.put("placement", placementName);
        json.put("title", title);
        json.put("body", body);
        json.put("call_to_action", callToAction);
        // JSONObject.put with a null value removes the key, so an image that was left out, or any
        // null text, is absent from the JSON rather than null.
        json.put("main_image", mainImgUri);
        json.put("icon_image", iconImgUri);
        json.put("video_url", videoUrl);
        json.put("extra_data", extraData);
        json.put("timer_end_ms", timerEndMS);
        // Wrapped in its own object so that the advertiser fields stay nested under
        // advertiser_data.
        json.put("advertiser_data", new JSONObject(advertiserData));
        return json;
    }
}
