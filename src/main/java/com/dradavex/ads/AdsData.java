/*
 * Holds compile-time ad network settings, one nested class per network, each with an enabled flag
 * and any identifiers that network takes, plus a JSON string for local mediation.
 */
package com.dradavex.ads;

public class AdsData {
	/**
	 * The nested classes are inner (non-static) classes, yet they can declare static fields
	 * because each one is a constant expression. Before Java 16, a non-constant static field here
	 * would not compile.
	 */
	public class Chartboost
	{
		public static final String appID	   = "YOUR_CHARTBOOST_APP_ID";
		public static final String secretKey   = "YOUR_CHARTBOOST_SECRET_KEY";
		public static final boolean enabled = true;
	}

	public class Tapjoy
	{
		public static final String sdkKey = "YOUR_TAPJOY_SDK_KEY";
		public static final boolean enabled = true;
	}

	public class AmazonAds
	{
		public static final String appKey = "EMPTY";
		public static final boolean enabled = false;
	}

	public class AdHub
	{
		public static final String invId  = "EMPTY";
		public static final boolean enabled = false;
	}

	public class Vungle
	{
		public static final String appKey = "EMPTY";
		public static final boolean enabled = false;
	}

	public class UnityAds
	{
		public static final String appID = "YOUR_UNITYADS_APP_ID";
		public static final boolean enabled = true;
	}

	public class FlurryAds
	{
		public static final String key = "";
		public static final boolean enabled = false;
	}

	public class AdColony
	{
		/**
		 * BBBAdColony passes both values to AdColony.configure, and it also uses zoneId to build
		 * every video ad it shows.
		 */
		public static final String appId = "YOUR_ADCOLONY_APP_ID";
		public static final String zoneId = "YOUR_ADCOLONY_ZONE_ID";
		public static final boolean enabled = true;
	}

	public class NativeX
	{
		public static final String appName = "EMPTY";
		public static final String packageName = "EMPTY";
		public static final int appID = 0;
		public static final boolean enabled = false;
	}

	public class AppLovin {public static final boolean enabled = false; public static final String sdkKey = "EMPTY";}
	public class HouseAd {public static final boolean enabled = true;}
	public class FacebookAds {public final static boolean enabled = true;}
	public class Fiksu {public final static boolean enabled = false;}
	public class Appia {public final static boolean enabled = false;}

	public class Kiip {public final static boolean enabled = false; public static final String appKey = "EMPTY"; public static final String appSecret = "EMPTY";}
	public class NewsFlash {public final static boolean enabled = true;}
	public class Supersonic {public final static boolean enabled = false; public static final String appKey = "EMPTY";}

	/**
	 * The concatenation is a constant expression, so it folds into one literal. The value sets
	 * uaid and mediationid to 0 and leaves the mediation array empty.
	 */
	public static final String localMediation =
	"{\"uaid\":0," +
	"\"mediationid\":0," +
	"\"mediation\":[]}";
}
