/*
 * Placeholder Unity Ads adapter. initReal only logs, and every load and show fails at once with
 * NETWORK_LOAD_FAILED or NETWORK_SHOW_FAILED after stamping latencyTime. The mediator therefore
 * receives the failure synchronously, from inside the call.
 */
package com.dradavex.ads;

public class BBBUnityAds extends BBBNetwork {
	private static final String LOG_TAG = BBBUnityAds.class.getSimpleName();
	
	public BBBUnityAds() {
		super();
	}

	@Override
	public void initReal(String platformID) {
		BBBLogger.log(3, LOG_TAG, "[STUB CLASS] init");
	}
		
	@Override
	public void load(String data) {
		BBBLogger.log(3, LOG_TAG, "[STUB CLASS] load (and fail)");
		latencyTime = System.currentTimeMillis();
		// Reported within load itself, so the mediator's failure handling runs before load
		// returns.
		BBBMediator.loadFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD_FAILED));
	}
	
	@Override
	public void show(String data) {
		BBBLogger.log(3, LOG_TAG, "[STUB CLASS] show (and fail)");
		latencyTime = System.currentTimeMillis();
		BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED));
	}

	@Override
	public String getClassName() {
		return BBBUnityAds.class.getSimpleName();
	}

	@Override
	public void registerEventListener() {
		BBBEventBroadcaster.getInstance().addEventListener(this);
		BBBEventBroadcaster.getInstance().addEventListener(new BBBUnityAdsEventListener());
	}
	
}
