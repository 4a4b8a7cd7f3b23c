/*
 * Provides static lifecycle hooks that ActivityProxyObjectHelper finds by name when this class is
 * registered as a proxy in the manifest meta-data. The hooks initialise ads, forward lifecycle
 * events to BBBMediator, and store deep-link URIs from both the launching intent and later intents
 * through BBBDeepLink.
 */
package com.dradavex.unitygame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dradavex.ads.BBBAds;
import com.dradavex.ads.BBBDeepLink;
import com.dradavex.ads.BBBMediator;

public class CustomActivity {
	/**
	 * The helper prefers this overload. Intent data is non-null only when the activity was started
	 * with a URI.
	 */
	public static void onCreate(Bundle savedInstanceState, Activity activity) {
		BBBAds.init(activity, null, null);
		BBBMediator.onCreate();

		if (activity.getIntent().getData() != null) {
			BBBDeepLink.saveDeepLink(activity.getIntent().getData());
		}
	};

	/**
	 * Reached only when the two-argument overload could not be found or threw, which is why it
	 * logs a failure.
	 */
	public static void onCreate(Bundle savedInstanceState) {
		Log.d("CustomActivity", "custom on create failed");
	};

	// Saves deep link data delivered with a new intent
	public static void onNewIntent(Intent intent) {
		Log.d("CustomActivity", "onNewIntent");
		if (intent.getData() != null) {
			BBBDeepLink.saveDeepLink(intent.getData());
		}
	};

	/**
	 * The helper discards this boolean, so BBBMediator's result never reaches the activity.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return BBBMediator.onActivityResult(requestCode, resultCode, data);
	}

	public static void onStart() {
		BBBMediator.onStart();
	}

	public static void onPause() {
		BBBMediator.onPause();
	}

	public static void onResume() {
		BBBMediator.onResume();
	}

	public static void onStop() {
		BBBMediator.onStop();
	}

	public static void onDestroy() {
		BBBMediator.onDestroy();
	}

	public static void onBackPressed() {
		BBBMediator.onBackPressed();
	}
}
