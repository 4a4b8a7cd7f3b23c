/*
 * Handles the Play Store install referrer broadcast. It logs an "install" event built from the
 * referrer's parameters, logs an anonymous install event, flushes BBBMetrics, and then relays the
 * same intent to other receivers. Those receivers are named by class in this receiver's manifest
 * meta-data under keys beginning with "forward.", and they are called in sorted key order.
 */
package com.dradavex.metrics;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Logs the install referrer broadcast and forwards it to the receivers
 * listed under "forward." meta-data keys.
 */

public class MetricsReceiver extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
    {
      String referrer = intent.getStringExtra("referrer");

      // Initialised here too because this path does not go through MetricsHooks.onCreate.
      BBBMetrics.init(context);
      BBBMetrics.logEvent("install", BBBMetrics.getParamAsMap(referrer));
      BBBMetrics.logEventAnonymous("install");
      BBBMetrics.flush();
      forwardReceivers(context, intent);
    }
  }

  private void forwardReceivers(Context context, Intent intent)
  {
    List<String> forward = new ArrayList<String>();

    PackageManager pm = context.getPackageManager();
    if (pm != null)
    {
      try
      {
        ActivityInfo receiverInfo = pm.getReceiverInfo(
            new ComponentName(context, MetricsReceiver.class), PackageManager.GET_META_DATA);
        if (receiverInfo != null)
        {
          Bundle bundle = receiverInfo.metaData;
          if (bundle != null)
          {
            if (bundle.keySet() != null)
            {
              List<String> keys = new ArrayList<String>(bundle.keySet());
              // Sorting fixes the relay order regardless of the bundle's key order; e.g.
              // "forward.1" runs before "forward.2".
              Collections.sort(keys);

              for (String key : keys)
              {
                if (key.startsWith("forward."))
                {
                  // Non-string values read as null, so they are skipped along with blank strings;
                  // names are trimmed before use.
                  if (bundle.getString(key) != null && !bundle.getString(key).trim().equals(""))
                  {
                    forward.add(bundle.getString(key).trim());
                  }
                }
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        // An error here keeps any names collected before it, and forwarding still goes on with
        // them.
        Log.e("BBBMetrics", "Exception determining Receivers", e);
      }
    }

    // Each class is created by reflection through its no-argument constructor and given the same
    // context and intent; a class that fails to load, construct or receive is logged and the rest
    // still run.
    for (String classname : forward)
    {
      try
      {
        ((BroadcastReceiver) Class.forName(classname).newInstance()).onReceive(context, intent);
      }
      catch (Exception e)
      {
        Log.e("BBBMetrics", "Exception forwarding to Receivers", e);
      }
    }
  }
}
