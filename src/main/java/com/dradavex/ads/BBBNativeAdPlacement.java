/*
 * Groups native ads under a placement name in the order they were added. getNativeAds returns the
 * live list, so a caller that changes it changes the placement.
 */
package com.dradavex.ads;

import java.util.ArrayList;

/**
 * The native ads a placement holds in BBBNativeAdManager.
 */
public class BBBNativeAdPlacement {
	private String placementName;
	private ArrayList<BBBNativeAd> nativeAds = new ArrayList<BBBNativeAd>();

	public BBBNativeAdPlacement(String placementName) {
		this.placementName = placementName;
	}

	public void addNativeAd(BBBNativeAd ad) {
		nativeAds.add(ad);
	}

	public ArrayList<BBBNativeAd> getNativeAds() {
		return nativeAds;
	}
}
