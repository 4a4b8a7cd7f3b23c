/*
 * Gates android Log output by a static level that starts at 3, and reports each level change to
 * the test overlay while it is active.
 */
package com.dradavex.ads;

import android.util.Log;

/**
 * Leveled logging for the ad code. Levels run from 1 (errors) to 5 (verbose); a message is
 * printed to android Log when its level is at or below the current one.
 */
public class BBBLogger {
	private static int logLevel = 3;

	public static int getLevel() {
		return logLevel;
	}

	public static void setLevel(int level) {
		logLevel = level;
		if (BBBAdTest.isActive()) {
			BBBAdTest.logLevelChange("" + level);
		}
	}

	public static void log(int level, String tag, String msg) {
		if (level > logLevel) {
			return;
		}
		// Example: at level 3, log(2, ...) passes and prints with Log.w. A level of 0 or below
		// also passes the gate and, like 5 and above, prints as verbose.
		switch (level) {
			case 1: Log.e(tag, msg); break;
			case 2: Log.w(tag, msg); break;
			case 3: Log.i(tag, msg); break;
			case 4: Log.d(tag, msg); break;
			default: Log.v(tag, msg); break;
		}
	}
}
