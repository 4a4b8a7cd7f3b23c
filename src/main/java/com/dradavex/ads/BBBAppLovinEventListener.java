/*
 * Listener subclass that only reports its own simple class name, which the broadcaster uses as its
 * registration key.
 */
package com.dradavex.ads;

public class BBBAppLovinEventListener extends BBBEventListener {
	private static final String LOG_TAG = BBBAppLovinEventListener.class.getSimpleName(); 

	public String getClassName() {
		return BBBAppLovinEventListener.class.getSimpleName();
	}
}
