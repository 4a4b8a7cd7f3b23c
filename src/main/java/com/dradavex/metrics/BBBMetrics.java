/*
 * Queues events as JSON objects in a shared static list and drains the list in order on one
 * background thread. Each logEvent builds its event and asks for a flush. send posts the oldest
 * event and removes it only after a 2xx answer, so a failure or a missing endpoint stops the drain
 * and keeps the rest for the next flush. Events logged before init carry no device id.
 */
package com.dradavex.metrics;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the game's metrics events, one JSON object per POST, to the metrics endpoint: the URL in
 * the system property "dradavex.metrics.url". An event waits while the endpoint is unset or does
 * not take it, and goes with the next event or flush().
 */
public class BBBMetrics
{
  public static final String ENDPOINT_PROPERTY = "dradavex.metrics.url";
  /**
   * Guarded by its own lock, because queue adds from any thread while send reads and removes on
   * the sender thread.
   */
  private static final List<JSONObject> _pending = new ArrayList<JSONObject>();
  /**
   * A single thread means only one send runs at a time, so the head of the list is never posted
   * twice at once.
   */
  private static final ExecutorService _sender = Executors.newSingleThreadExecutor();
  private static String _deviceId;

  public static void init(Context context)
  {
    _deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static void logEvent(String eventId, String key, String value)
  {
    // singletonMap holds exactly this one pair.
    logEvent(eventId, Collections.singletonMap(key, value));
  }

  public static void logEvent(String eventId, Map<String, String> params)
  {
    queue(eventId, params, _deviceId);
  }

  /** The event alone: no params and no device id. */
  public static void logEventAnonymous(String eventId)
  {
    // A null device id leaves the device_id key out of the JSON.
    queue(eventId, Collections.<String, String>emptyMap(), null);
  }

  /** Sends every waiting event, in the order logged, on a background thread. */
  public static void flush()
  {
    _sender.execute(new Runnable()
    {
      public void run()
      {
        send();
      }
    });
  }

  /** A query such as the install referrer "utm_source=a&utm_medium=b" as URL-decoded params. */
  public static Map<String, String> getParamAsMap(String query)
  {
    Map<String, String> params = new LinkedHashMap<String, String>();
    if (query == null)
    {
      return params;
    }
    // Example: "a=1&b=x%20y&c&=v" gives {a=1, b=x y}. c has no '=' and "=v" has an empty key, so
    // both are skipped. A repeated key takes the later value but keeps its first position.
    for (String pair : query.split("&"))
    {
      int eq = pair.indexOf('=');
      try
      {
        if (eq > 0)
        {
          params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
      }
      catch (UnsupportedEncodingException | IllegalArgumentException e)
      {
        Log.w("BBBMetrics", "Skipping referrer param " + pair, e);
      }
    }
    return params;
  }

  private static void queue(String eventId, Map<String, String> params, String deviceId)
  {
    try
    {
      JSONObject event = new JSONObject();
      event.put("event", eventId);
      event.put("params", new JSONObject(params));
      event.put("device_id", deviceId);
      synchronized (_pending)
      {
        _pending.add(event);
      }
    }
    catch (JSONException e)
    {
      Log.e("BBBMetrics", "Could not log " + eventId, e);
    }
    // The flush runs even when building the event failed, so older waiting events still get a
    // chance to go.
    flush();
  }

  private static void send()
  {
    String endpoint = System.getProperty(ENDPOINT_PROPERTY);
    // The property is read on every send, so setting it later lets the waiting events go at the
    // next flush.
    if (endpoint == null || endpoint.trim().equals(""))
    {
      Log.w("BBBMetrics", "No metrics endpoint set in " + ENDPOINT_PROPERTY + ": events wait");
      return;
    }
    while (true)
    {
      JSONObject event;
      synchronized (_pending)
      {
        if (_pending.isEmpty())
        {
          return;
        }
        // The head stays in the list while it is posted, so a failed post leaves it first for the
        // next try and the order is kept.
        event = _pending.get(0);
      }
      try
      {
        // A new connection is opened for each event, so each request carries one event.
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint.trim()).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write(event.toString().getBytes("UTF-8"));
        out.close();
        int code = connection.getResponseCode();
        connection.disconnect();
        // Any code outside 2xx is treated like a network error: for 404 or 500, code / 100 is 4 or
        // 5.
        if (code / 100 != 2)
        {
          throw new IOException("HTTP " + code);
        }
      }
      catch (IOException e)
      {
        Log.w("BBBMetrics", "Metrics endpoint did not take the events: they wait", e);
        // This stops the whole drain, not just this event, so the events behind it keep waiting.
        return;
      }
      synchronized (_pending)
      {
        // Only this thread removes events, so index 0 is still the event just posted.
        _pending.remove(0);
      }
    }
  }
}
