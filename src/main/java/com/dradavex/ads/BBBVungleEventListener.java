/*
 * Vungle event listener that overrides only getClassName, keeping every inherited handler.
 */
package com.dradavex.ads;

public class BBBVungleEventListener extends BBBEventListener {
	private static final String LOG_TAG = "BBBVungleEventListener";

	@Override
	public String getClassName() {
		return BBBVungleEventListener.class.getSimpleName();
	}
}
