/*
 * Unity Ads event listener that overrides only getClassName, keeping every inherited handler.
 */
package com.dradavex.ads;

public class BBBUnityAdsEventListener extends BBBEventListener {
	private static final String LOG_TAG = "BBBUnityAdsEventListener";

	@Override
	public String getClassName() {
		return BBBUnityAdsEventListener.class.getSimpleName();
	}
	
};
