/*
 * Holds at most one pending deep link per action in a static map. saveDeepLink stores the params,
 * handleDeepLink removes them and forwards them to BBBAds.sendDeepLinkMsg, and onDestroy drops
 * every link not yet asked for.
 */
package com.dradavex.ads;

import android.util.Log;

import java.util.HashMap;

/**
 * Keeps the deep links saved from intents until the game asks for one by action, then sends it
 * to Unity.
 */
public class BBBDeepLinkWrapper {
	private static final String LOG_TAG = "BBBDeepLinkWrapper";
	private static final HashMap<String, String> pendingLinks = new HashMap<String, String>();

	public static void onCreate() {
		BBBLogger.log(Log.INFO, LOG_TAG, "onCreate");
	}

	public static void onDestroy() {
		BBBLogger.log(Log.INFO, LOG_TAG, "onDestroy");
		pendingLinks.clear();
	}

	public static void saveDeepLink(String action, String params) {
		BBBLogger.log(Log.INFO, LOG_TAG, "saveDeepLink: " + action + " " + params);
		// put replaces any params saved earlier under the same action, so only the latest link for
		// an action is ever sent.
		pendingLinks.put(action, params);
	}

	/**
	 * Sends the link saved for action once; an action with no saved link sends nothing.
	 */
	public static void handleDeepLink(String action) {
		String params = pendingLinks.remove(action);
		if (params == null) {
			BBBLogger.log(2, LOG_TAG, "handleDeepLink: nothing saved for " + action);
			return;
		}
		BBBAds.sendDeepLinkMsg(action, params);
	}
}
