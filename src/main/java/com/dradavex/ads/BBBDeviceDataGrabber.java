/*
 * Static helpers read device and app facts, and each returns the value URL-encoded with UTF-8, or
 * the literal "unknown" when the value is absent or a step inside its try block throws. The
 * Android ID and the package version name and code go through the context returned by
 * BBBAds.getContext(). OS version, device and model come from Build, and language comes from the
 * default Locale. No method caches a result, so each call reads the value again and logs it.
 */
package com.dradavex.ads;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Locale;

public class BBBDeviceDataGrabber {

	private static String LOG_TAG = "BBBDeviceDataGrabber";

	public static String getAndroidID() {
			// Get Android ID
		String androidId = Settings.Secure.getString(BBBAds.getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Only a non-null ID is encoded and returned; a null ID or an encoding failure falls
		// through to the "unknown" result below.
		try {
			if (null != androidId) {
				BBBLogger.log(Log.INFO, LOG_TAG, "Android ID: " + androidId);
				// URL encoding escapes characters that cannot appear raw in a query string, e.g.
				// "a b" becomes "a+b".
				androidId = URLEncoder.encode(androidId,"UTF-8");
				return androidId;
			}
		} catch (Exception e) {
				// ignore exceptions - unknown is returned
		}
		// Reached when the ID was null or encoding threw.
		BBBLogger.log(Log.INFO, LOG_TAG, "Android ID: " + "unknown");
		return "unknown";
	}

	public static String getGameVersionName() {
		try {
			PackageInfo pinfo = BBBAds.getContext().getPackageManager().getPackageInfo(
				BBBAds.getContext().getPackageName(), 0);
			BBBLogger.log(Log.INFO, LOG_TAG, "Game Version Name: " + pinfo.versionName);
			String tGameVersion = pinfo.versionName;
			// A null versionName makes URLEncoder.encode throw, so the catch below turns it into
			// "unknown".
			return URLEncoder.encode(tGameVersion,"UTF-8");
		} catch (Exception e) {
				// ignore exceptions - unknown is returned
			BBBLogger.log(Log.INFO, LOG_TAG, "Game Version Name: " + "unknown");
		}
		return "unknown";
	}

	public static String getGameVersionCode() {
		try {
			PackageInfo pinfo = BBBAds.getContext().getPackageManager().getPackageInfo(
				BBBAds.getContext().getPackageName(), 0);
			BBBLogger.log(Log.INFO, LOG_TAG, "Game Version Code: " + pinfo.versionCode);
			int tGameVersionCode = pinfo.versionCode;
			// The integer code is turned into text before encoding, e.g. 42 becomes "42", which
			// encoding leaves unchanged.
			return URLEncoder.encode(Integer.toString(tGameVersionCode),"UTF-8");
		} catch (Exception e) {
				// ignore exceptions - unknown is returned
			BBBLogger.log(Log.INFO, LOG_TAG, "Game Version Code: " + "unknown");
		}
		return "unknown";
	}

	public static String getOSVersion() {
		try {
			BBBLogger.log(Log.INFO, LOG_TAG, "Game OS Version: " + android.os.Build.VERSION.RELEASE);
			String OSVersion = android.os.Build.VERSION.RELEASE;
			return URLEncoder.encode(OSVersion,"UTF-8");
		} catch (Exception e) {
				// ignore exceptions - unknown is returned
			BBBLogger.log(Log.INFO, LOG_TAG, "Game OS Version: " + "unknown");
		}
		return "unknown";
	}

	public static String getDevice() {
		try {
			BBBLogger.log(Log.INFO, LOG_TAG, "device: " + android.os.Build.DEVICE);
			String device = android.os.Build.DEVICE;
			return URLEncoder.encode(device,"UTF-8");
		} catch (Exception e) {
				// ignore exceptions - unknown is returned
			BBBLogger.log(Log.INFO, LOG_TAG, "device: " + "unknown");
		}
		return "unknown";
	}

	public static String getModel() {
		try {
			BBBLogger.log(Log.INFO, LOG_TAG, "model: " + Build.MODEL);
			String model = Build.MODEL;
			return URLEncoder.encode(model,"UTF-8");
		} catch (Exception e) {
				// ignore exceptions - unknown is returned
			BBBLogger.log(Log.INFO, LOG_TAG, "model: " + "unknown");
		}
		return "unknown";
	}

	public static String getLanguage() {
		try {
			// Locale.getLanguage gives the language code alone, without region, e.g. "en" for an
			// English locale.
			BBBLogger.log(Log.INFO, LOG_TAG, "language: " + Locale.getDefault().getLanguage());
			String language = Locale.getDefault().getLanguage();
			return URLEncoder.encode(language,"UTF-8");
		} catch (Exception e) {
				// ignore exceptions - unknown is returned
			BBBLogger.log(Log.INFO, LOG_TAG, "language: " + "unknown");
		}
		return "unknown";
	}
}
