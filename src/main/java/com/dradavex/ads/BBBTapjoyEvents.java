/*
 * Static tracking helpers that pass game events, purchases, user level, push settings and user
 * tags straight to the Tapjoy SDK. Every method logs the call, then forwards it only if Tapjoy is
 * connected. Calls made before the connection completes are logged and dropped, not queued.
 * Callers need no instance, and nothing here holds state between calls.
 */
package com.dradavex.ads;

import com.tapjoy.Tapjoy;

public class BBBTapjoyEvents {
	private static final String LOG_TAG = "BBBTapjoyEvents";
	public static void trackEvent(String gameEvent) {
		BBBLogger.log(3, LOG_TAG, "trackEvent: "+gameEvent);
		// When not connected the event is lost, and only the level-3 log line records it.
		if (Tapjoy.isConnected()) {
			BBBLogger.log(4, LOG_TAG, "Tapjoy.trackEvent: "+gameEvent);
			Tapjoy.trackEvent(gameEvent);
		}
    }
	
	public static void trackEvent(String gameEvent, String value) {
		BBBLogger.log(3, LOG_TAG, "trackEvent: "+gameEvent+" value: "+value);
		if (Tapjoy.isConnected()) {
			BBBLogger.log(4, LOG_TAG, "Tapjoy.trackEvent: "+gameEvent+" value: "+value);
			// Only the event name and value are passed; the category and the last argument are
			// sent as null.
			Tapjoy.trackEvent(null, gameEvent, value, null);
		}		
	}

	public static void trackEvent(String gameEvent, long enumerationKey) {
		BBBLogger.log(3, LOG_TAG, "trackEvent: "+gameEvent+" value: "+enumerationKey);
		if (Tapjoy.isConnected()) {
			BBBLogger.log(4, LOG_TAG, "Tapjoy.trackEvent: "+gameEvent+" value: "+enumerationKey);
			// enumerationKey goes out as the numeric value, e.g. ("level_end", 3) sends 3 with no
			// category.
			Tapjoy.trackEvent(gameEvent, enumerationKey);
		}
	}

	public static void trackEvent(String category, String gameEvent, long enumerationKey) {
		BBBLogger.log(3, LOG_TAG, "trackEvent: "+gameEvent+" value: "+enumerationKey+" category: "+category);		
		if (Tapjoy.isConnected()) {
			BBBLogger.log(4, LOG_TAG, "Tapjoy.trackEvent: "+gameEvent+" value: "+enumerationKey+" category: "+category);
			Tapjoy.trackEvent(category, gameEvent, enumerationKey);
		}
	}

	public static void trackEvent(String category, String gameEvent, String parameter1, String parameter2, long value) {
		BBBLogger.log(3, LOG_TAG, "trackEvent: "+gameEvent+" category: "+category+" parameter1: "+parameter1+" parameter2: "+parameter2+" value: "+value);		
		if (Tapjoy.isConnected()) {
			BBBLogger.log(4, LOG_TAG, "Tapjoy.trackEvent: "+gameEvent+" category: "+category+" parameter1: "+parameter1+" parameter2: "+parameter2+" value: "+value);
			// Category and both parameters are passed through as given, nulls included.
			Tapjoy.trackEvent(category, gameEvent, parameter1, parameter2, value);
		}
	}

	public static void trackEvent(String category,
			String gameEvent,
			String parameter1,
			String parameter2,
			String value1Name,
			long value1,
			String value2Name,
			long value2,
			String value3Name,
			long value3) {
		BBBLogger.log(3, LOG_TAG, "trackEvent: "+gameEvent+" category: "+category+" parameter1: "+parameter1+" parameter2: "+parameter2+" value1Name: "+value1Name+" value1: "+value1+" value2Name: "+value2Name+" value2: "+value2+" value3Name: "+value3Name+" value3: "+value3);		
		if (Tapjoy.isConnected()) {
			BBBLogger.log(4, LOG_TAG, "Tapjoy.trackEvent: "+gameEvent+" category: "+category+" parameter1: "+parameter1+" parameter2: "+parameter2+" value1Name: "+value1Name+" value1: "+value1+" value2Name: "+value2Name+" value2: "+value2+" value3Name: "+value3Name+" value3: "+value3);
			// The three name and value pairs are forwarded in order, and the names are not checked
			// here.
			Tapjoy.trackEvent( category, gameEvent, parameter1, parameter2, value1Name, value1, value2Name, value2, value3Name, value3 );
		}
    }

	
	public static void trackPurchase(String productId, String currencyCode, double value, String payload) {
		BBBLogger.log(3, LOG_TAG, "trackPurchase: "+productId+" currencyCode: "+currencyCode+" price: "+value);		
		if (Tapjoy.isConnected()) {
			BBBLogger.log(4, LOG_TAG, "Tapjoy.trackPurchase: "+productId+" currencyCode: "+currencyCode+" price: "+value);
			// The currency code is not validated here; it reaches Tapjoy exactly as given.
			Tapjoy.trackPurchase(productId, currencyCode, value, payload);
		}		
	}

	public static void trackPurchase(String productId, double value) {
		// currency code is assumed to be USD
		BBBLogger.log(3, LOG_TAG, "trackPurchase: "+productId+" price: "+value);		
		if (Tapjoy.isConnected()) {
			BBBLogger.log(4, LOG_TAG, "Tapjoy.trackPurchase: "+productId+" price: "+value);
			// Prices from this overload are always reported in USD with no payload, e.g. (sku,
			// 0.99) becomes 0.99 USD.
			Tapjoy.trackPurchase(productId, "USD", value, null);
		}
	}		

	public static void setUserLevel(int level)
    {
        BBBLogger.log(3, LOG_TAG, "setUserLevel: "+level);		
		if (Tapjoy.isConnected()) {
        	BBBLogger.log(4, LOG_TAG, "Tapjoy.setUserLevel: "+level);
        	// The level is not range-checked before it is sent.
        	Tapjoy.setUserLevel(level);
		}
	}
	
	public static void enablePushNotifications(boolean bEnabled) {
		BBBLogger.log(3, LOG_TAG, "enablePushNotifications: "+bEnabled);		
		if (Tapjoy.isConnected()) {
			BBBLogger.log(4, LOG_TAG, "Tapjoy.setPushNotificationDisabled: "+(!bEnabled));
			// The flag is inverted because Tapjoy takes a disabled flag, so
			// enablePushNotifications(true) sends false.
			Tapjoy.setPushNotificationDisabled( !bEnabled );
		}
	}

	public static void addUserTag(String tag) {
		BBBLogger.log(3, LOG_TAG, "addUserTag: "+tag);
		if (Tapjoy.isConnected()) {
			BBBLogger.log(4, LOG_TAG, "Tapjoy.addUserTag: "+tag);
			// Tags are sent one at a time, and nothing here records which tags were added.
			Tapjoy.addUserTag(tag);
		}
	}

	public static void removeUserTag(String tag) {
		BBBLogger.log(3, LOG_TAG, "removeUserTag: "+tag);
		if (Tapjoy.isConnected()) {
			BBBLogger.log(4, LOG_TAG, "Tapjoy.removeUserTag: "+tag);
			Tapjoy.removeUserTag(tag);
		}
	}
}
