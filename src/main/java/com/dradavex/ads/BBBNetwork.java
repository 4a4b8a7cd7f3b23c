/*
 * Base for network adapters. They inherit BBBEventListener's lifecycle hooks and receive
 * broadcasts once registerEventListener adds them. placement must equal a key of the mediator's
 * placements, because every result call finds its placement through it.
 */
package com.dradavex.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad network in a placement's waterfall. The mediator creates it by name, sets placement and
 * placement_id, calls initReal and registerEventListener, then load and show; the network answers
 * through BBBMediator's result calls.
 */
public abstract class BBBNetwork extends BBBEventListener {
	public String placement;
	public String placement_id;
	/**
	 * BBBNewsFlash sets this to the current time whenever a load or show starts.
	 */
	public long latencyTime;

	public abstract void initReal(String platformID);
	public abstract void load(String data);
	public abstract void show(String data);
	public abstract void registerEventListener();

	/**
	 * The named network's settings from BBBMediator.getNetworkString(), or null when absent.
	 */
	public JSONObject getJSONNetwork(String name, String networkString) {
		try {
			return new JSONObject(networkString).optJSONObject(name);
		} catch (JSONException e) {
			BBBLogger.log(1, getClassName(), "getJSONNetwork failed: " + e);
			return null;
		}
	}
}
