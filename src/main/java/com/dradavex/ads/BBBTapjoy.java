/*
 * Adapts the Tapjoy SDK to the mediator's network interface. Load and show requests become
 * placement calls, and Tapjoy's placement callbacks become BBBMediator results. onCreate starts
 * the SDK connection using the key from the network JSON, and initReal settles the placement id.
 * Load and show fail with NETWORK_NOT_READY until Tapjoy reports a connection. A load succeeds
 * only through onContentReady, and request failures or empty responses report loadFailed. One
 * TJPlacement is created on the first connected load and reused for every later load and show.
 */
package com.dradavex.ads;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

import org.json.JSONObject;

import java.util.Hashtable;

public class BBBTapjoy extends BBBNetwork implements TJPlacementListener {
	private static final String LOG_TAG = BBBTapjoy.class.getSimpleName();
	
	/**
	 * Assigned only in load while still null and not reset in this class, so the placement id read
	 * at the first connected load stays bound to this instance.
	 */
	private TJPlacement tapjoyPlacement = null;
	public BBBTapjoy() {
		super();
	}
	
	@Override
	public void initReal(String platformID) {
		BBBLogger.log(3, LOG_TAG, "initReal ");
		// An empty or missing id falls back to the placement name, e.g. placement_id "" with
		// placement "rewarded" makes load request "rewarded".
		if (placement_id == null || placement_id.equals("")) {
			BBBLogger.log(4, LOG_TAG, "placement id is not set, using placement name instead");
			placement_id = placement;
		}
	}
	
	@Override
	public void load(String data) {
		BBBLogger.log(3, LOG_TAG , "load");
		// Stores the request start time in the inherited latencyTime field before any outcome is
		// reported.
		latencyTime = System.currentTimeMillis();
			
		// Checked before the connection state, so a missing id reports NETWORK_MISSING_DATA with a
		// reason even while Tapjoy is still connecting.
		if (placement_id.isEmpty()) {
			BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_MISSING_DATA);
			event.addData("reason","missing placement id");
			BBBMediator.loadFailed(this,event);
		} else {
			if (Tapjoy.isConnected()) {
				// Reuses the existing placement on repeat loads; the result arrives later through
				// onRequestSuccess, onRequestFailure or onContentReady.
				if(tapjoyPlacement == null)
					tapjoyPlacement = Tapjoy.getPlacement(placement_id, this);
				tapjoyPlacement.requestContent();
			} else {
				BBBLogger.log(2, LOG_TAG, "Tapjoy SDK must finish connecting before requesting content.");
				BBBMediator.loadFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY));
			}
		}
	}
	
	@Override
	public void show(String data) {
		latencyTime = System.currentTimeMillis();
		if (Tapjoy.isConnected()) {
			// No placement exists until a connected load has run, so a show without a prior load
			// fails at once.
			if (tapjoyPlacement == null) {
				BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED));
			}
			else {
				// Content must be ready, not merely available; success is reported later by
				// onContentShow.
				if (tapjoyPlacement.isContentReady()) {
					tapjoyPlacement.showContent();
				}
				else {
					BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED));
				}
			}
		} else {
			BBBLogger.log(2, LOG_TAG, "Tapjoy SDK must finish connecting before showing content.");
			BBBMediator.showFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY));
		}
	}

	@Override
	public String getClassName() {
		return BBBTapjoy.class.getSimpleName();
	}

	@Override
	public void registerEventListener() {
		// Registers both this adapter and a new BBBTapjoyEventListener, which passes consent, user
		// id and age changes to the SDK.
		BBBEventBroadcaster.getInstance().addEventListener(this);
		BBBEventBroadcaster.getInstance().addEventListener(new BBBTapjoyEventListener());

	}
	
	@Override
	public void onCreate() {
		BBBLogger.log(4, LOG_TAG, "onCreate");
		// If Tapjoy is already connected, none of the connect flags below are built or applied
		// again.
		if (!Tapjoy.isConnected()) {
			try {
				// A missing sdkKey makes getString throw, and the catch below only logs it, so no
				// connection is attempted and later loads fail with NETWORK_NOT_READY.
				JSONObject network = getJSONNetwork("Tapjoy",BBBMediator.getNetworkString());
				String appToken = network.getString("sdkKey");
				Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();

				// SDK logging is switched on only at logger level 5 or above.
				if (BBBLogger.getLevel() >= 5) {
					connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
				}

				String userId = BBBMediator.getUserId();
				// A null user id is left out of the flags rather than sent.
				if (userId != null) {
					connectFlags.put("TJC_OPTION_USER_ID", userId);
				}

				// skip the advertising id check on Amazon
				if(BBBMediator.platformName.equals("amazon")) {
					connectFlags.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", "true");              
				}

				Tapjoy.connect(BBBAds.getContext(), appToken, connectFlags, new TJConnectListener() {
					@Override
					public void onConnectSuccess() {
						BBBLogger.log(3, LOG_TAG, "onConnectSuccess");
						// The mediator's user id is read again after connecting and sent through
						// setUserID, in addition to the connect flag.
						String userID = BBBMediator.getUserId();
			            if(userID != null)
			            	Tapjoy.setUserID( userID, new TJSetUserIDListener() {
			                    @Override
			                    public void onSetUserIDSuccess() {
			                    	BBBLogger.log(1, LOG_TAG, "onSetUserIDSuccess");
			                    }
	
			                    @Override
			                    public void onSetUserIDFailure( String error ) {
			                    	BBBLogger.log(1, LOG_TAG, "onSetUserIDFailure");
			                    }
			                });						
					}

					@Override
					public void onConnectFailure() {
						BBBLogger.log(3, LOG_TAG, "onConnectFailure");
					}
				});
			} catch (Exception ex) {
				BBBLogger.log(1, LOG_TAG, "connect exception: " + ex);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		BBBLogger.log(4, LOG_TAG, "onDestroy");
	}
	
	@Override
	public void onRequestSuccess(TJPlacement placement) {
		BBBLogger.log(3, LOG_TAG, "onRequestSuccess " + placement.isContentAvailable());
		
		// A successful request with no content counts as a failed load; when content exists,
		// success waits for onContentReady.
		if (!placement.isContentAvailable()) {
			BBBMediator.loadFailed(this, new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD_FAILED));
		}
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
		BBBLogger.log(3, LOG_TAG, "onRequestFailure " + error.code + ": " + error.message);
		// Tapjoy's error code and message travel with the event as errorCode and errorMsg.
		BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_ERROR_CALLBACK);
		event.addData("errorCode", error.code);
		event.addData("errorMsg", error.message);
		BBBMediator.loadFailed(this, event);
	}

	@Override
	public void onContentReady(TJPlacement placement) {
		BBBLogger.log(3, LOG_TAG, "onContentReady");
		
		// Success is reported only when the placement's content is ready at callback time.
		if (placement.isContentReady()) {
			BBBMediator.loadSucceeded(this);
		}
	}

	@Override
	public void onContentShow(TJPlacement placement) {
		BBBLogger.log(3, LOG_TAG, "onContentShow");

		BBBMediator.showSucceeded(this);
	}

	@Override
	public void onContentDismiss(TJPlacement placement) {
		BBBLogger.log(3, LOG_TAG, "onContentDismiss");
		
		// Dismissal is reported with null data, while clicks below pass an empty string.
		BBBMediator.dismissed(this, null);
	}

	@Override
	public void onClick(TJPlacement placement) {
		BBBLogger.log(3, LOG_TAG, "onClick");
		
		BBBMediator.adClicked(this,"");
	}

	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
	}
	
}
