/*
 * Any UI work in onResponse must be posted to the main thread by the implementation.
 */
package com.dradavex.ads;

/**
 * Gets the body of an answered request sent with BBBNativeAdManager.SendRequest or SendPostRequest.
 * It is called on the request's background thread.
 */
public interface BBBRequestListener {
	void onResponse(String response);
}
