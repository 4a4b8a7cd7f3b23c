/*
 * Runs one ad waterfall per placement, with all state static and shared. The first onCreate reads
 * the settings into placements, creating and registering each named network. loadPlacement resets
 * a placement, and loadNext asks its networks one at a time. Network callbacks come back here, are
 * matched to their placement through network.placement, and are relayed to BBBAds and the test
 * overlay. A show uses up the loaded ad, so every show needs a new load, and showPlacement with
 * autoLoad chains a load that shows as soon as it succeeds.
 */
package com.dradavex.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

/**
 * The mediation waterfall. Its settings (res/raw/settings, else AdsData.localMediation) name each
 * placement's networks in order; a load tries them in turn until one succeeds, a show shows the
 * loaded one. Results go to the Unity object "UnityAdManager" through BBBAds, and to the test
 * overlay while it is active.
 */
public class BBBMediator {
	private static final String LOG_TAG = "BBBMediator";

	public static String platformName = "google";
	/**
	 * Set from the settings' "mediationid" key, and 0 when that key is absent.
	 */
	public static int mediationID = 0;
	public static boolean hasDataConsent = false;
	/**
	 * 0 means the age is unknown; isChildDirected relies on this.
	 */
	public static int userAge = 0;
	public static String contentRating = "";
	public static String deviceParams = "";

	private static String userId = null;
	private static String networkString = null;
	/**
	 * Stays null until onCreate reads the settings. While it is null, every load and show fails as
	 * "unknown placement" and every network callback is ignored.
	 */
	private static HashMap<String, Placement> placements = null;

	/**
	 * A placement's waterfall: its networks in order, with the names the settings gave them.
	 */
	private static class Placement {
		String name;
		ArrayList<String> networkNames = new ArrayList<String>();
		ArrayList<BBBNetwork> networks = new ArrayList<BBBNetwork>();
		String params = "";
		/**
		 * Index of the network now loading, or -1 when no load is running. The result callbacks
		 * accept only the network at this index.
		 */
		int current = -1;
		/**
		 * The network holding a ready ad. show takes it and resets this to null.
		 */
		BBBNetwork loaded = null;
		/**
		 * Set by showPlacement with autoLoad when nothing is loaded. A successful load then shows
		 * at once, and a load where every network fails also reports a failed show.
		 */
		boolean showAfterLoad = false;
		/**
		 * Error from the most recently failed network, sent with the placement's final failure. It
		 * is not reset by a new load, so a placement with no networks fails with whatever this
		 * holds, which is "" at first.
		 */
		String lastError = "";

		/**
		 * Looks up the settings name at the network's index. readMediation always appends to both
		 * lists together, so the indexes line up; a network not in this placement gives "".
		 */
		String nameOf(BBBNetwork network) {
			int i = networks.indexOf(network);
			return i < 0 ? "" : networkNames.get(i);
		}
	}

//////////////////////////////////////////////////
////// Activity Lifecycle                  ///////
//////////////////////////////////////////////////
	public static void onCreate() {
		BBBLogger.log(Log.INFO, LOG_TAG, "onCreate");
		// The settings are read and the networks created only on the first onCreate; later calls
		// only forward to the broadcaster.
		if (placements == null) {
			readMediation(readSettings(BBBAds.getContext()));
			BBBEventBroadcaster.getInstance().addEventListener(new BBBFyberEventListener());
		}
		// This runs after createNetwork has registered each network, so registered networks get
		// onCreate too, which is where BBBNewsFlash initialises NewsFlash.
		BBBEventBroadcaster.getInstance().onCreate();
	}

	public static void onStart() {
		BBBEventBroadcaster.getInstance().onStart();
	}

	public static void onResume() {
		BBBEventBroadcaster.getInstance().onResume();
	}

	public static void onPause() {
		BBBEventBroadcaster.getInstance().onPause();
	}

	public static void onStop() {
		BBBEventBroadcaster.getInstance().onStop();
	}

	public static void onDestroy() {
		BBBEventBroadcaster.getInstance().onDestroy();
	}

	public static void onBackPressed() {
		BBBLogger.log(Log.INFO, LOG_TAG, "onBackPressed");
	}

	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return BBBEventBroadcaster.getInstance().onActivityResult(requestCode);
	}

//////////////////////////////////////////////////
////// Settings                            ///////
//////////////////////////////////////////////////
	private static String readSettings(Context context) {
		// getIdentifier returns 0 when the app has no res/raw/settings, which skips straight to
		// AdsData.localMediation.
		int id = context.getResources().getIdentifier("settings", "raw", context.getPackageName());
		if (id != 0) {
			try (InputStream in = context.getResources().openRawResource(id);
				 Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
				return scanner.hasNext() ? scanner.next() : AdsData.localMediation;
			} catch (Exception e) {
				BBBLogger.log(1, LOG_TAG, "reading settings failed: " + e);
			}
		}
		BBBLogger.log(2, LOG_TAG, "no settings, using local mediation");
		return AdsData.localMediation;
	}

	/**
	 * Creates each placement's networks once: "mediation":[{"name":placement,
	 * "networks":[{"name":"Tapjoy","placement_id":"..."}, ...]}, ...].
	 */
	private static void readMediation(String settings) {
		// The map is replaced before parsing. After a JSON error it keeps the placements parsed so
		// far, and onCreate will not parse again because the map is no longer null.
		placements = new HashMap<String, Placement>();
		try {
			JSONObject json = new JSONObject(settings);
			mediationID = json.optInt("mediationid");
			JSONArray mediation = json.getJSONArray("mediation");
			for (int i = 0; i < mediation.length(); i++) {
				JSONObject entry = mediation.getJSONObject(i);
				Placement placement = new Placement();
				placement.name = entry.getString("name");
				JSONArray networks = entry.getJSONArray("networks");
				for (int n = 0; n < networks.length(); n++) {
					JSONObject network = networks.getJSONObject(n);
					// A network whose class cannot be created is left out, which shortens the
					// waterfall; if every network fails, the placement is kept with an empty list.
					// A missing "placement_id" arrives as "".
					BBBNetwork adapter = createNetwork(network.getString("name"), placement.name, network.optString("placement_id"));
					if (adapter != null) {
						placement.networkNames.add(network.getString("name"));
						placement.networks.add(adapter);
					}
				}
				// A later entry with the same name replaces the earlier one, although the earlier
				// entry's networks stay created and registered.
				placements.put(placement.name, placement);
			}
			// Reached only when every entry parsed. A missing "mediation", "name" or "networks"
			// key goes to mediationFailed instead.
			BBBAds.mediationSucceeded();
		} catch (JSONException e) {
			BBBLogger.log(1, LOG_TAG, "bad mediation settings: " + e);
			BBBAds.mediationFailed();
		}
	}

	private static BBBNetwork createNetwork(String name, String placement, String placementId) {
		try {
			// The settings name becomes a class by prefix, so "Tapjoy" becomes
			// com.dradavex.ads.BBBTapjoy. The class needs a public no-argument constructor and
			// must extend BBBNetwork, otherwise the exception lands in the catch.
			BBBNetwork network = (BBBNetwork) Class.forName("com.dradavex.ads.BBB" + name).newInstance();
			// placement and placement_id are set before initReal, which may read them;
			// BBBNewsFlash does this to default its placement_id.
			network.placement = placement;
			network.placement_id = placementId;
			network.initReal(platformName);
			network.registerEventListener();
			return network;
		} catch (Exception e) {
			BBBLogger.log(1, LOG_TAG, "no network " + name + ": " + e);
			return null;
		}
	}

	/**
	 * AdsData's nested classes as JSON, for example {"Tapjoy":{"sdkKey":"...","enabled":true}}.
	 */
	public static String getNetworkString() {
		// Built once and cached. Each nested class of AdsData becomes a key whose object holds
		// that class's static fields, read with field.get(null).
		if (networkString == null) {
			JSONObject json = new JSONObject();
			try {
				for (Class<?> network : AdsData.class.getDeclaredClasses()) {
					JSONObject fields = new JSONObject();
					for (Field field : network.getDeclaredFields()) {
						if (Modifier.isStatic(field.getModifiers())) {
							fields.put(field.getName(), field.get(null));
						}
					}
					json.put(network.getSimpleName(), fields);
				}
			} catch (Exception e) {
				BBBLogger.log(1, LOG_TAG, "getNetworkString failed: " + e);
			}
			networkString = json.toString();
		}
		return networkString;
	}

//////////////////////////////////////////////////
////// User                                ///////
//////////////////////////////////////////////////
	public static void giveDataTrackingConsent(boolean consent) {
		hasDataConsent = consent;
		BBBEventBroadcaster.getInstance().giveDataTrackingConsent(consent);
	}

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String id) {
		userId = id;
		BBBEventBroadcaster.getInstance().setUserId(id);
	}

	public static void setUserAge(int age) {
		userAge = age;
		BBBEventBroadcaster.getInstance().setUserAge(age);
	}

	/**
	 * A known age under 13 makes the user child-directed.
	 */
	public static boolean isChildDirected() {
		// Example: age 12 gives true, while age 0 (unknown) or 13 gives false.
		return userAge > 0 && userAge < 13;
	}

//////////////////////////////////////////////////
////// Load and show                       ///////
//////////////////////////////////////////////////
	public static void loadPlacement(String name, String params) {
		BBBLogger.log(3, LOG_TAG, "loadPlacement: " + name);
		// The null check also covers calls made before onCreate has read the settings.
		Placement placement = placements == null ? null : placements.get(name);
		if (placement == null) {
			BBBAds.adDidFailLoad("", name, "unknown placement");
			if (BBBAdTest.isActive()) BBBAdTest.allNetworksFailed(name);
			return;
		}
		// These params are kept for every network asked in this round and for the show that
		// follows.
		placement.params = params;
		// Clearing loaded drops any ad still waiting, and current -1 makes loadNext start at index
		// 0.
		placement.loaded = null;
		placement.current = -1;
		loadNext(placement);
	}

	private static void loadNext(Placement placement) {
		// The index advances before the check, so from -1 the first call tries index 0. With three
		// networks, the third failure moves current to 3, which ends the round.
		placement.current++;
		if (placement.current >= placement.networks.size()) {
			// -1 marks that no load is running, so late callbacks from this round are dropped.
			placement.current = -1;
			BBBAds.adDidFailLoad("", placement.name, placement.lastError);
			if (BBBAdTest.isActive()) BBBAdTest.allNetworksFailed(placement.name);
			// A show waiting on this load fails as well, so the game hears about both the failed
			// load and the failed show.
			if (placement.showAfterLoad) {
				placement.showAfterLoad = false;
				BBBAds.adDidFailShow("", placement.name, placement.lastError);
			}
			return;
		}
		BBBNetwork network = placement.networks.get(placement.current);
		if (BBBAdTest.isActive()) BBBAdTest.adapterName(placement.nameOf(network));
		// The network answers later through loadSucceeded or loadFailed, and a failure leads back
		// here for the next index.
		network.load(placement.params);
	}

	/**
	 * The 4th flag is part of the game's call and changes nothing here.
	 */
	public static void showPlacement(String name, String params, boolean autoLoad, boolean unused) {
		BBBLogger.log(3, LOG_TAG, "showPlacement: " + name + " autoLoad: " + autoLoad);
		Placement placement = placements == null ? null : placements.get(name);
		if (placement == null || (placement.loaded == null && !autoLoad)) {
			BBBAds.adDidFailShow("", name, placement == null ? "unknown placement" : "not loaded");
			if (BBBAdTest.isActive()) BBBAdTest.showFailed("");
			return;
		}
		if (placement.loaded == null) {
			placement.showAfterLoad = true;
			// loadPlacement resets current and loaded, so a load already running for this
			// placement restarts from its first network.
			loadPlacement(name, params);
			return;
		}
		show(placement);
	}

	private static void show(Placement placement) {
		BBBNetwork network = placement.loaded;
		// loaded is cleared before showing, so a second show without a new load fails as "not
		// loaded", or loads again when autoLoad is set.
		placement.loaded = null;
		BBBAds.adWillShow(placement.nameOf(network), placement.name);
		network.show(placement.params);
	}

	private static Placement placementOf(BBBNetwork network) {
		// Finds a network's placement by the name set in createNetwork, so a network from a
		// replaced duplicate entry maps to the entry that was kept.
		return placements == null || network == null ? null : placements.get(network.placement);
	}

	public static void loadSucceeded(BBBNetwork network) {
		loadSucceeded(network, "");
	}

	public static void loadSucceeded(BBBNetwork network, String data) {
		Placement placement = placementOf(network);
		// Only the network the waterfall is waiting on is accepted. A result that arrives after
		// the round ended (current -1) or from a different index is logged and dropped.
		if (placement == null || placement.current < 0 || placement.networks.get(placement.current) != network) {
			BBBLogger.log(2, LOG_TAG, "loadSucceeded from a network not loading");
			return;
		}
		placement.loaded = network;
		// Setting current to -1 ends the round, so networks later in the waterfall are not asked.
		placement.current = -1;
		BBBAds.adDidLoad(placement.nameOf(network), placement.name);
		if (BBBAdTest.isActive()) BBBAdTest.loadSucceeded(placement.nameOf(network), placement.name);
		if (placement.showAfterLoad) {
			placement.showAfterLoad = false;
			show(placement);
		}
	}

	public static void loadFailed(BBBNetwork network, BBBNetworkEvent event) {
		// The event's text, for example NETWORK_LOAD_FAILED {"reason":"timeout"}, becomes the
		// error string.
		loadFailed(network, "" + event);
	}

	public static void loadFailed(BBBNetwork network, String error) {
		Placement placement = placementOf(network);
		if (placement == null || placement.current < 0 || placement.networks.get(placement.current) != network) {
			BBBLogger.log(2, LOG_TAG, "loadFailed from a network not loading");
			return;
		}
		BBBLogger.log(3, LOG_TAG, "loadFailed: " + placement.nameOf(network) + " " + error);
		// Kept so the final failure can report why the last network failed.
		placement.lastError = error;
		if (BBBAdTest.isActive()) BBBAdTest.loadFailed(placement.nameOf(network));
		loadNext(placement);
	}

	public static void showSucceeded(BBBNetwork network) {
		showSucceeded(network, "");
	}

	public static void showSucceeded(BBBNetwork network, String data) {
		Placement placement = placementOf(network);
		// Show results are matched by placement only, not by current or loaded, because show has
		// already cleared loaded.
		if (placement == null) return;
		BBBAds.adDidShow(placement.nameOf(network), placement.name);
		if (BBBAdTest.isActive()) BBBAdTest.showSucceeded(placement.nameOf(network));
	}

	public static void showFailed(BBBNetwork network, BBBNetworkEvent event) {
		showFailed(network, "" + event);
	}

	public static void showFailed(BBBNetwork network, String error) {
		Placement placement = placementOf(network);
		if (placement == null) return;
		BBBAds.adDidFailShow(placement.nameOf(network), placement.name, error);
		if (BBBAdTest.isActive()) BBBAdTest.showFailed(placement.nameOf(network));
	}

	public static void dismissed(BBBNetwork network, String data) {
		Placement placement = placementOf(network);
		if (placement == null) return;
		BBBAds.adDidDismiss(placement.nameOf(network), placement.name);
		if (BBBAdTest.isActive()) BBBAdTest.adDismissed(placement.name);
	}

	public static void adClicked(BBBNetwork network, String data) {
		Placement placement = placementOf(network);
		if (placement == null) return;
		// data is whatever the network passes; BBBNewsFlash passes the clicked URL.
		BBBAds.adWasClicked(placement.nameOf(network), placement.name, data);
		if (BBBAdTest.isActive()) BBBAdTest.adWasClicked(placement.nameOf(network));
	}
}
