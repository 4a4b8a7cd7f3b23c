/*
 * Forwards lifecycle, consent and user-data calls to each registered listener, and itself extends
 * the listener type. Listeners live in a concurrent map keyed by getClassName, so at most one
 * listener per name is held. Each forwarding method walks the map's values and catches only
 * NullPointerException per listener, so one such failure is logged and the loop goes on. Any other
 * exception type escapes and ends the broadcast. onActivityResult stops calling listeners once one
 * reports it handled the code.
 */
package com.dradavex.ads;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public class BBBEventBroadcaster extends BBBEventListener{
	private static final String LOG_TAG = "BBBEventBroadcaster"; 

	/**
	 * ConcurrentHashMap iteration is weakly consistent, so adding or removing listeners during a
	 * broadcast does not throw ConcurrentModificationException.
	 */
	public ConcurrentHashMap<String, BBBEventListener> listeners = new ConcurrentHashMap<String, BBBEventListener>();

	public String getClassName() {
		return BBBEventBroadcaster.class.getSimpleName();
	}

	private static BBBEventBroadcaster _instance = null;
	private BBBEventBroadcaster() {}

	/**
	 * The first call creates the instance and later calls return that same object; the private
	 * constructor blocks construction anywhere else.
	 */
	public static BBBEventBroadcaster getInstance() {
		if (_instance == null) {
			_instance = new BBBEventBroadcaster();
		}
		return _instance;
	}

	/**
	 * After this, broadcasts reach no listener until addEventListener is called again.
	 */
	public void clearEventListeners() {
		BBBLogger.log(Log.INFO, LOG_TAG, "clearEventListeners");
		listeners.clear();
	}

	public void addEventListener(final BBBEventListener listener) {
		// The listener must be non-null, since getClassName is called on it before any check.
		BBBLogger.log(Log.INFO, LOG_TAG, "addEventListener: " + listener.getClassName());
		// Registration is by name, not identity: a different object whose getClassName matches a
		// stored one is refused and the stored one is kept.
		if (!listeners.containsKey(listener.getClassName())) {
			BBBLogger.log(Log.INFO, LOG_TAG, "addEventListener: added");
			listeners.put(listener.getClassName(), listener);
		}
		else{
			BBBLogger.log(Log.INFO, LOG_TAG, "addEventListener: failed");
		}
	}
	public void removeEventListener(final BBBEventListener listener) {
		BBBLogger.log(Log.INFO, LOG_TAG, "removeEventListener: " + listener.getClassName());
		// Removal is also by name, so any object reporting the same class name removes the stored
		// listener, even if it is a different instance.
		if (listeners.containsKey(listener.getClassName())) {
			BBBLogger.log(Log.INFO, LOG_TAG, "removeEventListener: removed");
			listeners.remove(listener.getClassName());
		}
		else{
			BBBLogger.log(Log.INFO, LOG_TAG, "removeEventListener: failed");
		}
	}
//////////////////////////////////////////////////
////// Activity Lifecycle Override Methods ///////
//////////////////////////////////////////////////
	public void onCreate() {
		BBBLogger.log(Log.INFO, LOG_TAG, "onCreate");
		// values() is a live view of the map, and the order of calls follows map iteration, not
		// registration order.
		java.util.Collection<BBBEventListener> list = listeners.values();
		for (BBBEventListener event_listener : list) {
			try {
				event_listener.onCreate();
			}
			catch(java.lang.NullPointerException e) {
				BBBLogger.log(Log.VERBOSE, LOG_TAG, 
					"failed calling onCreate for: " + event_listener.getClassName() + 
					" for reason: " + e.toString());
			}
		}
	}

	public void onStart() {
		BBBLogger.log(Log.INFO, LOG_TAG, "onStart");
		java.util.Collection<BBBEventListener> list = listeners.values();
		for (BBBEventListener event_listener : list) {
			try {
				event_listener.onStart();
			}
			catch(java.lang.NullPointerException e) {
				BBBLogger.log(Log.VERBOSE, LOG_TAG, 
					"failed calling onStart for: " + event_listener.getClassName() + 
					" for reason: " + e.toString());
			}
		}
	}

	public void onResume() {
		BBBLogger.log(Log.INFO, LOG_TAG, "onResume");
		java.util.Collection<BBBEventListener> list = listeners.values();
		for (BBBEventListener event_listener : list) {
			try {
				event_listener.onResume();
			}
			catch(java.lang.NullPointerException e) {
				BBBLogger.log(Log.VERBOSE, LOG_TAG, 
					"failed calling onResume for: " + event_listener.getClassName() + 
					" for reason: " + e.toString());
			}
		}
	}

	public void onPause() {
		BBBLogger.log(Log.INFO, LOG_TAG, "onPause");
		java.util.Collection<BBBEventListener> list = listeners.values();
		for (BBBEventListener event_listener : list) {
			try {
				event_listener.onPause();
			}
			catch(java.lang.NullPointerException e) {
				BBBLogger.log(Log.VERBOSE, LOG_TAG, 
					"failed calling onPause for: " + event_listener.getClassName() + 
					" for reason: " + e.toString());
			}
		}
	}

	public void onStop() {
		BBBLogger.log(Log.INFO, LOG_TAG, "onStop");
		java.util.Collection<BBBEventListener> list = listeners.values();
		for (BBBEventListener event_listener : list) {
			try {
				event_listener.onStop();
			}
			catch(java.lang.NullPointerException e) {
				BBBLogger.log(Log.VERBOSE, LOG_TAG, 
					"failed calling onStop for: " + event_listener.getClassName() + 
					" for reason: " + e.toString());
			}
		}
	}

	/**
	 * Listeners stay registered after onDestroy; only clearEventListeners or removeEventListener
	 * takes them out.
	 */
	public void onDestroy() {
		BBBLogger.log(Log.INFO, LOG_TAG, "onDestroy");
		java.util.Collection<BBBEventListener> list = listeners.values();
		for (BBBEventListener event_listener : list) {
			try {
				event_listener.onDestroy();
			}
			catch(java.lang.NullPointerException e) {
				BBBLogger.log(Log.VERBOSE, LOG_TAG, 
					"failed calling onDestroy for: " + event_listener.getClassName() + 
					" for reason: " + e.toString());
			}
		}
	}

	public boolean onActivityResult(int requestCode) {
		BBBLogger.log(Log.INFO, LOG_TAG, "onActivityResult");
		boolean handled = false;
		java.util.Collection<BBBEventListener> list = listeners.values();
		for (BBBEventListener event_listener : list) {
			// Once a listener returns true, the rest are still iterated but not called. For
			// example, with three listeners where the second returns true, the third is never
			// asked. A listener that throws leaves handled unchanged.
			if(!handled){
				try {
					handled = event_listener.onActivityResult(requestCode);
				}
				catch(java.lang.NullPointerException e) {
					BBBLogger.log(Log.VERBOSE, LOG_TAG, 
						"failed calling onActivityResult for: " + event_listener.getClassName() + 
						" for reason: " + e.toString());
				}
			}
		}
		// False when the map is empty or no listener claimed the request code.
		return handled;
	}
//////////////////////////////////////////////////
///// end Activity Lifecycle Override Methods /////
//////////////////////////////////////////////////
	public void giveDataTrackingConsent(final boolean in) {
		BBBLogger.log(Log.INFO, LOG_TAG, "giveDataTrackingConsent: " + in);
		java.util.Collection<BBBEventListener> list = listeners.values();
		for (BBBEventListener event_listener : list) {
			try {
				// Each listener gets the same flag, and no result is collected from them.
				event_listener.giveDataTrackingConsent(in);
			}
			catch(java.lang.NullPointerException e) {
				BBBLogger.log(Log.VERBOSE, LOG_TAG, 
					"failed calling giveDataTrackingConsent for: " + event_listener.getClassName() + 
					" for reason: " + e.toString());
			}
		}
	}

	public void setUserId(final String id) {
		// Only the call is logged, not the id, and each listener receives the id as passed.
		BBBLogger.log(Log.INFO, LOG_TAG, "setUserId");
		java.util.Collection<BBBEventListener> list = listeners.values();
		for (BBBEventListener event_listener : list) {
			try {
				event_listener.setUserId(id);
			}
			catch(java.lang.NullPointerException e) {
				BBBLogger.log(Log.VERBOSE, LOG_TAG, 
					"failed calling setUserId for: " + event_listener.getClassName() + 
					" for reason: " + e.toString());
			}
		}
	}

	public void setUserAge(final int age) {
		BBBLogger.log(Log.INFO, LOG_TAG, "setUserAge: " + age);
		java.util.Collection<BBBEventListener> list = listeners.values();
		for (BBBEventListener event_listener : list) {
			try {
				// The age is passed on as given, with no range check here.
				event_listener.setUserAge(age);
			}
			catch(java.lang.NullPointerException e) {
				BBBLogger.log(Log.VERBOSE, LOG_TAG, 
					"failed calling setUserAge for: " + event_listener.getClassName() + 
					" for reason: " + e.toString());
			}
		}
	}
}
