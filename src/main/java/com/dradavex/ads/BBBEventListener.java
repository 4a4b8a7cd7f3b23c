/*
 * Gives every listener no-op defaults for the lifecycle, consent and user calls, so a subclass
 * overrides only the ones it needs.
 */
package com.dradavex.ads;

/**
 * Base of everything the event broadcaster forwards to. Each call does nothing unless a subclass
 * overrides it; getClassName is the broadcaster's key.
 */
public abstract class BBBEventListener {
	public abstract String getClassName();

	public void onCreate() {}
	public void onStart() {}
	public void onResume() {}
	public void onPause() {}
	public void onStop() {}
	public void onDestroy() {}

	/**
	 * Only the request code reaches listeners; the mediator drops the result code and the intent
	 * before broadcasting.
	 */
	public boolean onActivityResult(int requestCode) {
		return false;
	}

	public void giveDataTrackingConsent(boolean in) {}
	public void setUserId(String id) {}
	public void setUserAge(int age) {}
}
