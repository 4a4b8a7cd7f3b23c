/*
 * Holds one native ad in mutable fields that start empty and are filled through setters: the texts
 * and image URLs, then the download ids, then the file paths and image bytes. toJSON reads only
 * the id, texts, paths and advertiser data. JSONObject.put with a null value removes the key, so
 * an unset text or an image not yet on disk leaves its key out.
 */
package com.dradavex.ads;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * A native ad built from a network's creative: its texts, the URLs of its main and icon images
 * and, once they are on disk, their files and data. The image ids are the DownloadManager ids of
 * the two downloads.
 */
public class BBBNativeAd {
	private BBBNetwork network;
	/**
	 * Fixed at construction and written as "id", the value the game hands back when it reports on
	 * this ad.
	 */
	private int uniqueId;
	private String placementName;
	private String titleText;
	private String mainText;
	private String actionText;
	private HashMap<String, Object> advertiserData;
	private String mainImgUrl;
	private String iconImgUrl;
	/**
	 * Stays -1 until setMainImgId or setIconImgId records a download.
	 */
	private long mainImgId = -1;
	private long iconImgId = -1;
	/**
	 * Written as main_image and icon_image by toJSON.
	 */
	private String mainFilePath = null;
	private String iconFilePath = null;
	/**
	 * The bytes are not part of toJSON, and the getters return the stored array itself rather than
	 * a copy.
	 */
	private byte[] mainImgData = null;
	private byte[] iconImgData = null;

	public BBBNativeAd(BBBNetwork network, int uniqueId) {
		this.network = network;
		this.uniqueId = uniqueId;
	}

	public BBBNetwork getNetwork() { return network; }

	public String getPlacementName() { return placementName; }
	public void setPlacementName(String placementName) { this.placementName = placementName; }

	public void setTitleText(String titleText) { this.titleText = titleText; }
	public void setMainText(String mainText) { this.mainText = mainText; }
	public void setActionText(String actionText) { this.actionText = actionText; }
	public void setAdvertiserData(HashMap<String, Object> advertiserData) { this.advertiserData = advertiserData; }

	public String getMainImgUrl() { return mainImgUrl; }
	public void setMainImgUrl(String mainImgUrl) { this.mainImgUrl = mainImgUrl; }
	public String getIconImgUrl() { return iconImgUrl; }
	public void setIconImgUrl(String iconImgUrl) { this.iconImgUrl = iconImgUrl; }

	public long getMainImgId() { return mainImgId; }
	public void setMainImgId(long mainImgId) { this.mainImgId = mainImgId; }
	public long getIconImgId() { return iconImgId; }
	public void setIconImgId(long iconImgId) { this.iconImgId = iconImgId; }

	public String getMainFilePath() { return mainFilePath; }
	public void setMainFilePath(String mainFilePath) { this.mainFilePath = mainFilePath; }
	public String getIconFilePath() { return iconFilePath; }
	public void setIconFilePath(String iconFilePath) { this.iconFilePath = iconFilePath; }

	public byte[] getMainImgData() { return mainImgData; }
	public void setMainImgData(byte[] mainImgData) { this.mainImgData = mainImgData; }
	public byte[] getIconImgData() { return iconImgData; }
	public void setIconImgData(byte[] iconImgData) { this.iconImgData = iconImgData; }

	/**
	 * The ad as the game reads it through BBBNativeAdManager.getNativePlacementJson, with the keys
	 * of NewsFlash's ads.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", uniqueId);
		json.put("placement", placementName);
		json.put("title", titleText);
		json.put("body", mainText);
		json.put("call_to_action", actionText);
		json.put("main_image", mainFilePath);
		json.put("icon_image", iconFilePath);
		// Each advertiserData entry becomes a key of the nested "advertiser_data" object.
		json.put("advertiser_data", new JSONObject(advertiserData));
		return json;
	}
}
