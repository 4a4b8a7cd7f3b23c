/*
 * Listener subclass that only reports its own simple class name, so the broadcaster can keep it
 * under its own key.
 */
package com.dradavex.ads;

public class BBBChartboostEventListener extends BBBEventListener {
	private static final String LOG_TAG = BBBChartboostEventListener.class.getSimpleName(); 

	public String getClassName() {
		return BBBChartboostEventListener.class.getSimpleName();
	}
}
