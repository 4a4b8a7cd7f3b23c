/*
 * Static activity lifecycle hooks that report game launch, pause and resume events to BBBMetrics.
 * Each event carries a shared launch timestamp in seconds. onCreate initialises BBBMetrics with
 * the application context before logging, so it has to run before the hooks that log events; the
 * remaining hooks only write to Logcat.
 */
package com.dradavex.metrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Date;

public class MetricsHooks
{
  protected static final String APP_TAG = "MetricsHooks";
  private final static String LAUNCH_EVENT_ID = "game_launch";
  private final static String RESUME_EVENT_ID = "game_resume";
  private final static String PAUSE_EVENT_ID = "game_pause";
  private final static String LAUNCH_TIME_KEY = "launch_time";
  /**
   * Whole seconds since the epoch of the most recent launch; zero means none has been recorded
   * yet.
   */
  private static long _launchTime = 0;

  /**
   * Resets the stamp on a launch event, or when none is set so a pause or resume before onCreate
   * still gets one, then returns it as a decimal string; e.g. 12,345,678 ms becomes "12345".
   */
  private static String getLaunchTime(String eventId)
  {
    if (_launchTime == 0 || LAUNCH_EVENT_ID.equals(eventId))
    {
      _launchTime = new Date().getTime() / 1000;
    }
    return String.valueOf(_launchTime);
  }

  static public void onCreate(Bundle savedInstanceState, Activity activity)
  {
    Log.d(APP_TAG, "onCreate()");

    BBBMetrics.init(activity.getApplicationContext());
    BBBMetrics.logEvent(LAUNCH_EVENT_ID, LAUNCH_TIME_KEY, getLaunchTime(LAUNCH_EVENT_ID));
  }

  static public void onDestroy()
  {
    Log.d(APP_TAG, "onDestroy()");
  }

  static public void onStart()
  {
    Log.d(APP_TAG, "onStart()");
  }

  static public void onStop()
  {
    Log.d(APP_TAG, "onStop()");
  }

  static public void onPause()
  {
    Log.d(APP_TAG, "onPause()");

    BBBMetrics.logEvent(PAUSE_EVENT_ID, LAUNCH_TIME_KEY, getLaunchTime(PAUSE_EVENT_ID));
  }

  static public void onResume()
  {
    Log.d(APP_TAG, "onResume()");

    BBBMetrics.logEvent(RESUME_EVENT_ID, LAUNCH_TIME_KEY, getLaunchTime(RESUME_EVENT_ID));
  }

  static public void onNewIntent(Intent intent)
  {
    Log.d(APP_TAG, "onNewIntent()");
  }

  static public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Log.d(APP_TAG, "onActivityResult()");
  }
}
