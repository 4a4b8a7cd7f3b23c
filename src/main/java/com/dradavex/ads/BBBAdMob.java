package com.dradavex.ads;

/**
 * Placeholder network: every load and show reports failure to BBBMediator, so each request made to
 * this class always gets a result.
 */
public class BBBAdMob extends BBBNetwork {

private final static String LOG_TAG = BBBAdMob.class.getSimpleName();

/***********************************************************************************************************************
AD METHODS
***********************************************************************************************************************/

/**
 * stub initialization, only logs the call
 *
 * @param platformID additional parameter for the platform
**/
public void initReal(String platformID) {
  BBBLogger.log(3, LOG_TAG, "[STUB CLASS] init");
}

/***********************************************************************************************************************
CLASS LOAD METHODS
***********************************************************************************************************************/
// stub load, always reports a failed load
public void load(String placementID) {
  BBBLogger.log(3, LOG_TAG, "[STUB CLASS] load (and fail)");
  // The timestamp is set before the failure is reported, so it is already current when
  // BBBMediator.loadFailed runs.
  latencyTime = System.currentTimeMillis();

  BBBMediator.loadFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD_FAILED));
}

/***********************************************************************************************************************
CLASS SHOW METHODS
***********************************************************************************************************************/
// stub show, always reports a failed show
public void show(String placementID) {
  BBBLogger.log(3, LOG_TAG, "[STUB CLASS] show (and fail)");
  // Same order as in load: latencyTime first, then the show failure.
  latencyTime = System.currentTimeMillis();

  BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED));
}

/***********************************************************************************************************************
CLASS HELPER METHODS
***********************************************************************************************************************/
/**
 * a helper method that returns the class name for this class
 *
 * @return returns this class's name with correct Case
**/
public String getClassName() {
  return BBBAdMob.class.getSimpleName();
}

/**
 * Registers two listeners with the shared broadcaster: this network itself and a new
 * BBBAdMobEventListener.
 */
public void registerEventListener() {
    BBBEventBroadcaster.getInstance().addEventListener(this);
    BBBEventBroadcaster.getInstance().addEventListener(new BBBAdMobEventListener());
}

}
