/*
 * Pairs a fixed error kind with optional key-value detail. toString gives the name alone when no
 * detail was added, for example NETWORK_NOT_READY.
 */
package com.dradavex.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error a network reports to the mediator. Its text is the error sent to Unity, for example
 * "NETWORK_ERROR_CALLBACK {"errorCode":3}".
 */
public class BBBNetworkEvent {
	public enum AdError {
		NETWORK_LOAD_FAILED,
		NETWORK_SHOW_FAILED,
		NETWORK_NOT_READY,
		NETWORK_MISSING_DATA,
		NETWORK_ERROR_CALLBACK,
		NATIVEAD_NO_STORAGE,
		NATIVEAD_IMAGE_LOAD_FAILED
	}

	private final AdError error;
	private final JSONObject data = new JSONObject();

	public BBBNetworkEvent(AdError error) {
		this.error = error;
	}

	public void addData(String key, Object value) {
		try {
			// A put that the JSON rejects, such as a NaN or infinite number, is logged and that
			// key is skipped.
			data.put(key, value);
		} catch (JSONException e) {
			BBBLogger.log(1, "BBBNetworkEvent", "addData failed for " + key + ": " + e);
		}
	}

	@Override
	public String toString() {
		return data.length() == 0 ? error.name() : error.name() + " " + data;
	}
}
