package com.dradavex.ads;

import android.net.Uri;
import android.util.Log;

import java.util.Set;

import org.json.JSONObject;

public class BBBDeepLink {
  private static final String LOG_TAG = "BBBDeepLink";
  // Maximum number of chars for key and value
  private static final int MAX_LENGTH = 512;

  /**
   * Returns the last path segment as the action. Returns null if the URI, action, scheme or host
   * is missing, or if the scheme and host are not accepted. Params are saved only on success.
   */
  public static String saveDeepLink(Uri deepLinkUri){
    // Make sure this is a valid url
    if (null == deepLinkUri) {
      Log.e(LOG_TAG, "Error: uri is null");
      return null;
    }

    BBBLogger.log(Log.DEBUG, LOG_TAG, "url: " + deepLinkUri.toString());

    // Make sure we can find the required data
    String action = deepLinkUri.getLastPathSegment();
    String scheme = deepLinkUri.getScheme();
    String host = deepLinkUri.getHost();
    if (null == action || null == scheme || null == host) {
      Log.e(LOG_TAG, "Error: missing data");
      return null;
    }

    // Make sure this is a deep link for this app
    if (scheme.startsWith("bbb")) {
      BBBLogger.log(Log.INFO, LOG_TAG, "old deep link");
    } else if (scheme.startsWith("http")) {
      if (host.equals("link.studio.example")) {
        BBBLogger.log(Log.INFO, LOG_TAG, "new deep link");
      } else {
        Log.e(LOG_TAG, "Error: unknown host");
        return null;
      }
    } else {
      Log.e(LOG_TAG, "Error: unknown scheme");
      return null;
    }

    // Save param string
    processUri(deepLinkUri);
    return action;
  }

  /**
   * Turns the query into a flat JSON object of string values. Empty keys or values, and any longer
   * than MAX_LENGTH, are dropped. Example: "?a=1&b=&c=x" gives {"a":"1","c":"x"}.
   */
  private static void processUri( Uri deepLinkUri ) {
    // Make sure this is a valid url
    if (null == deepLinkUri) {
      Log.e(LOG_TAG, "Error: deeplink is null");
      return;
    }

    BBBLogger.log(Log.INFO, LOG_TAG, "url: " + deepLinkUri.toString());

    String actionName = deepLinkUri.getLastPathSegment();
    // Make sure we can find the required data
    if (null == actionName) {
      Log.e(LOG_TAG, "Error: action is null");
      return;
    }
    BBBLogger.log(Log.INFO, LOG_TAG, "action: " + actionName);

    // Generate and save param string
    String paramString = "";
    try {
      // Android throws UnsupportedOperationException here for non-hierarchical URIs. paramString
      // then stays "".
      Set<String> paramKeysSet = deepLinkUri.getQueryParameterNames();
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("{");
      for(String key : paramKeysSet) {
        // Check key for nulls and size
        if (null == key || key.isEmpty()) {
          // Skip empty keys
        } else if (key.length() > MAX_LENGTH) {
          // Skip keys longer than MAX_LENGTH
        } else {
          // For a repeated key, Android returns only the first value.
          String value = deepLinkUri.getQueryParameter(key);
          // Check value for nulls and size
          if (null == value || value.isEmpty()) {
            // Skip empty values
          } else if (value.length() > MAX_LENGTH) {
            // Skip values longer than MAX_LENGTH
          } else {
            stringBuilder
                .append(JSONObject.quote(key) + ":" + JSONObject.quote(value) + ",");
          }
        }
      }
      // Drop the trailing comma, if any
      if (stringBuilder.charAt(stringBuilder.length()-1) == ',') {
        stringBuilder.deleteCharAt(stringBuilder.length()-1);
      }
      stringBuilder.append("}");
      paramString = stringBuilder.toString();
    } catch (java.lang.UnsupportedOperationException e) {
      Log.e(LOG_TAG, e.toString());
    }

    BBBLogger.log(Log.DEBUG, LOG_TAG, "processUri: " + actionName + " " + paramString);

    // This calls the two-argument overload, not the Uri one, so there is no recursion.
    saveDeepLink(actionName, paramString);
  }

  public static void onCreate(){
    BBBDeepLinkWrapper.onCreate();
  }

  public static void onDestroy(){
    BBBDeepLinkWrapper.onDestroy();
  }

  public static void saveDeepLink(String action, String params){
    BBBDeepLinkWrapper.saveDeepLink(action, params);
  }

  public static void handleDeepLink(String action){
    BBBDeepLinkWrapper.handleDeepLink(action);
  }
}
