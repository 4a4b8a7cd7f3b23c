/*
 * A Facebook network for the mediator that fails every request it gets. initReal only logs. load
 * and show set latencyTime to the current time and then report the matching failure event to
 * BBBMediator in the same call. registerEventListener hooks this object and a new
 * BBBFacebookEventListener into the shared BBBEventBroadcaster.
 */
package com.dradavex.ads;

public class BBBFacebookAds extends BBBNetwork {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = BBBFacebookAds.class.getSimpleName();

    @Override
    public void initReal(String platformID) {
        BBBLogger.log(3, LOG_TAG, "[STUB CLASS] init");
    }

    @Override
    public void load(String location) {
        BBBLogger.log(3, LOG_TAG, "[STUB CLASS] load (and fail)");
        // The timestamp is taken before the failure callback, so the field already holds this
        // attempt's time when BBBMediator.loadFailed runs.
        latencyTime = System.currentTimeMillis();
        BBBMediator.loadFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD_FAILED));
    }
    
    @Override
    public void show(String location) {
        BBBLogger.log(3, LOG_TAG, "[STUB CLASS] show (and fail)");
        latencyTime = System.currentTimeMillis();
        BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED));
    }

    @Override
    public String getClassName() {
        return BBBFacebookAds.class.getSimpleName();
    }
    
    @Override
    public void registerEventListener() {
        BBBEventBroadcaster.getInstance().addEventListener(this);
        BBBEventBroadcaster.getInstance().addEventListener(new BBBFacebookEventListener());
    }
}
