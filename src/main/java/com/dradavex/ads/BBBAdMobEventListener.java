package com.dradavex.ads;

/**
 * Adds nothing to BBBEventListener except reporting its own class name.
 */
public class BBBAdMobEventListener extends BBBEventListener{

	private static final String LOG_TAG = "BBBAdMobEventListener";

	/**
	 * a helper method that returns the class name for this class
	 *
	 * @return returns this class's name with correct Case
	 **/
	public String getClassName(){
		return BBBAdMobEventListener.class.getSimpleName();
	}
} // end of class
