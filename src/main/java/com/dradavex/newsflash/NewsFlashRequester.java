/*
 * Fetches either init data or ad data for one placement over HTTP on an AsyncTask, then handles
 * the response on the main thread. An init response goes to parseInitResult, which hands its
 * assets to DisplayManager, works out a clock offset and caches the JSON in SharedPreferences. An
 * ad response is stored as a string in NewsFlash's placement data; loadImages then picks a window
 * of it and loadImage builds one native ad at a time, with imageDataDownloaded and imageDataFailed
 * moving on to the next index. A 15-second timer guards each request, and a non-null requestTimer
 * is the shared flag that every step checks before continuing. The counters and request object are
 * plain fields that each new request overwrites, so one instance tracks one request at a time.
 */
package com.dradavex.newsflash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of the current request: its kind, its request object, the window of ads being
 * built and the timeout timer that marks it as live.
 */
public class NewsFlashRequester {

    /**
     * Chooses which URL AsyncURLGetter calls and which completion path onPostExecute and
     * requestTimeout take.
     */
    public enum RequestType {
        AD_REQUEST,
        INIT
    }

    private static String LOG_TAG = "NewsFlashRequester";
    /**
     * Counts finished ads in the current window, failures included, so that a bad ad still moves
     * the chain forward.
     */
    private int itemsDownloaded = 0;
    /**
     * Size of the window; it is set in loadImages from the "range" parameter and clamped to the
     * data.
     */
    private int itemsToDownload = 0;
    /**
     * Index into the placement's JSON array where the window begins.
     */
    private int startDownloadIndex = 0;
    private NewsFlashRequestObject req = null;
    /**
     * Non-null only while a request is in flight and has not finished or timed out; callbacks that
     * find it null return early.
     */
    private Timer requestTimer = null;
    private RequestType requestType  = NewsFlashRequester.RequestType.AD_REQUEST;

    /**
     * Cancels the pending timeout and nulls the field, which ends the request for every later
     * check. When the timer is already null it does nothing.
     */
    private void invalidateTimer()
    {
        if (this.requestTimer != null) {
            this.requestTimer.cancel();
            this.requestTimer = null;
        }
    }

    /**
     * Uses a daemon timer so that it does not keep the process alive. It runs TimeoutTask once,
     * 15000 ms after it is scheduled.
     */
    private void startLoadTimer()
    {
        this.requestTimer = new Timer("newsflash_load_timeout", true);
        TimeoutTask task = new TimeoutTask(this);
        this.requestTimer.schedule(task, 15000);
    }

    /**
     * Resets the window counters before the fetch so that loadImages starts from a clean state. Ad
     * requests go to NewsFlashConstants.baseURL.
     */
    public void getAdsAsync(NewsFlashRequestObject r) {
        this.requestType = NewsFlashRequester.RequestType.AD_REQUEST;
        this.req = r;
        this.startDownloadIndex = 0;
        this.itemsDownloaded = 0;
        this.itemsToDownload = 0;
        this.startLoadTimer();
        new AsyncURLGetter().execute(this);
    }

    public int getItemsDownloaded() {
        return this.itemsDownloaded;
    }
    public int getItemsToDownload() {
        return this.itemsToDownload;
    }
    public NewsFlashRequestObject getRequestObject() {
        return this.req;
    }
    public NewsFlashRequester.RequestType getRequestType() { return requestType; }
    public int getStartDownloadIndex() {
        return this.startDownloadIndex;
    }

    /**
     * Takes the index of the ad that just finished before bumping the counter. Example: start 2
     * with 1 already done gives index 3; the counter becomes 2, and with a window of 3 the next
     * call is loadImage(4).
     */
    public void imageDataDownloaded(final String placement) {
        int startIndex = this.startDownloadIndex + this.itemsDownloaded;
        this.itemsDownloaded++;
        // Still counts the item, but once the request has timed out it discards the placement's
        // cached native ads instead of reporting progress.
        if (this.requestTimer == null) // have already timed out
        {
            NativeAdManager.getInstance().clearNativeAdCache(placement);
            return;
        }
        if (NewsFlash.getInstance().getDelegateForPlacement(placement) != null) {
            NewsFlash.getInstance().getDelegateForPlacement(placement).onImageDataDownloaded(placement, startIndex);
        }
        NewsFlash.log(3, LOG_TAG, "imageDataDownloaded for " + placement + ":  (" + this.itemsDownloaded + " of " + this.itemsToDownload + ")");
        // With ">=" the request ends once the counter reaches the window size; otherwise the next
        // index is loaded.
        if (this.itemsDownloaded >= this.itemsToDownload) {
            this.invalidateTimer();
            NewsFlash.getInstance().imageDataDownloadComplete(placement);
        } else {
            this.loadImage(startIndex + 1);
        }
    }

    /**
     * Works like imageDataDownloaded, but on the failure path; after a timeout it returns without
     * clearing the ad cache.
     */
    public void imageDataFailed(final String placement, String error) {
        int startIndex = this.startDownloadIndex + this.itemsDownloaded;
        this.itemsDownloaded ++;
        
        if (this.requestTimer == null) // have already timed out
        {
            return;
        }
        
        if (NewsFlash.getInstance().getDelegateForPlacement(placement) != null) {
            NewsFlash.getInstance().getDelegateForPlacement(placement).onImageDataFailed(placement, startIndex, error);
        }
        NewsFlash.log(2, LOG_TAG, "imageDataFailed for " + placement + ":  (" + this.itemsDownloaded + " of " + this.itemsToDownload + ")");

        // The failed item counts toward the window, so the chain goes on to the next index rather
        // than stalling.
        if (this.itemsDownloaded >= this.itemsToDownload) {
            this.invalidateTimer();
            NewsFlash.getInstance().imageDataDownloadComplete(placement);
        } else {
            this.loadImage(startIndex + 1);
        }
    }

    /**
     * Leaves the window counters alone, since init requests never use them. Init requests go to
     * NewsFlashConstants.initURL.
     */
    public void initNewsFlashAsync(NewsFlashRequestObject r) {
        this.requestType = NewsFlashRequester.RequestType.INIT;
        this.req = r;
        this.startLoadTimer();
        new AsyncURLGetter().execute(this);
    }

    /**
     * Parses cached init JSON on the caller's thread instead of fetching it. The timer has to be
     * started first, because parseInitResult returns false when requestTimer is null;
     * parseInitResult cancels it again when it finishes.
     */
    public boolean initWithCache(NewsFlashRequestObject r, JSONObject parsedCache){
        this.requestType = NewsFlashRequester.RequestType.INIT;
        this.req = r;
        this.startLoadTimer();

        return this.parseInitResult(parsedCache);
    }

    /**
     * Re-parses the placement's stored JSON string on each call. Values found at the top level of
     * the ad entry take precedence over their fallbacks inside extra_data. Anything left unset
     * stays empty, and checksums and timerEndMS stay "0".
     */
    public void loadImage(int index) {

        if (this.requestTimer == null) // have already timed out
        {
            return;
        }
        
        try {
            // An index at or past the end of the array finishes the request; this covers a window
            // that reaches beyond the data.
            JSONArray json = new JSONArray(NewsFlash.getInstance().getPlacementData().get(this.req.getPlacement()));
            if(index >= json.length())
            {
                this.invalidateTimer();
                NewsFlash.getInstance().imageDataDownloadComplete(this.req.getPlacement());
                return;
            }
            JSONObject ad = json.getJSONObject(index);
            HashMap<String, Object> advDataMap = new HashMap<>();
            JSONObject extraDataMap = null;
            String callToAction = "";
            String imgURL = "";
            String iconURL = "";
            String title = "";
            String body = "";
            String video_url = "";
            String extraDataRaw = "";
            String img_checksum = "0";
            String icon_checksum = "0";
            String timerEndMS = "0";

            // generate advertiser data
            if(ad.has("advertiser_data"))
            {
                JSONObject adv_data = ad.getJSONObject("advertiser_data");
                advDataMap = NewsFlashUtils.jsonToMap(adv_data);
                
                if(adv_data.has("extra_data"))
                {
                    // extra_data is a string that holds JSON. If it does not parse, extraDataMap
                    // stays null and every fallback is skipped, but the raw string is still passed
                    // on.
                    extraDataRaw = adv_data.getString("extra_data");
                    try {
                        extraDataMap = new JSONObject(extraDataRaw);
                    }
                    catch (JSONException e){
                        NewsFlash.log(3, LOG_TAG, "JSON exception caught when trying to access extra data as JSON");
                    }
                }

                if(adv_data.has("video"))
                {
                    JSONObject vid_info = adv_data.getJSONObject("video");
                    if(vid_info.has("url"))
                    {
                        video_url = vid_info.getString("url");
                    }
                }

                if(adv_data.has("call_to_action"))
                {
                    callToAction = adv_data.getString("call_to_action");
                }
                else if(extraDataMap != null && extraDataMap.has("action_buttons"))
                {
                    try {
                        JSONArray action_buttons = extraDataMap.getJSONArray("action_buttons");
                        JSONObject actionButton = action_buttons.getJSONObject(0);
                        if (actionButton.has("text")) {
                            JSONObject cta_text = actionButton.getJSONObject("text");
                            if (cta_text != null && cta_text.has("text")) {
                                callToAction = cta_text.getString("text");
                            }
                        }
                    }
                    catch (JSONException e){
                        NewsFlash.log(3, LOG_TAG, "JSON exception caught when trying to access extra data call_to_action");
                    }
                }

                if(adv_data.has("image_checksum"))
                {
                    img_checksum = adv_data.getString("image_checksum");
                }
                else if(extraDataMap != null && extraDataMap.has("main_image"))
                {
                    try {
                        JSONObject main_image = extraDataMap.getJSONObject("main_image");
                        if (main_image != null && main_image.has("image_checksum"))
                        {
                            img_checksum = main_image.getString("image_checksum");
                        }
                    }
                    catch (JSONException e){
                        NewsFlash.log(3, LOG_TAG, "JSON exception caught when trying to access extra data main_image checksum");
                    }
                }

                if(img_checksum == null)
                {
                    img_checksum = "0";
                }

                if(adv_data.has("icon_checksum"))
                {
                    icon_checksum = adv_data.getString("icon_checksum");
                }
                else if(extraDataMap != null && extraDataMap.has("icon_image"))
                {
                    try {
                        JSONObject icon_image = extraDataMap.getJSONObject("icon_image");
                        if (icon_image != null && icon_image.has("icon_checksum"))
                        {
                            icon_checksum = icon_image.getString("icon_checksum");
                        }
                    }
                    catch (JSONException e){
                        NewsFlash.log(3, LOG_TAG, "JSON exception caught when trying to access extra data icon_image checksum");
                    }
                }

                if(icon_checksum == null)
                {
                    icon_checksum = "0";
                }

            }

            // generate image URLs
            if(ad.has("image_url"))
            {
                // An empty image_url leaves imgURL empty rather than the bare asset base URL. A
                // value such as "a.png" becomes NewsFlashConstants.assetURL followed by "a.png".
                if(!ad.getString("image_url").contentEquals(""))
                    imgURL = NewsFlashConstants.assetURL + ad.getString("image_url");
            }
            else if(extraDataMap != null && extraDataMap.has("main_image"))
            {
                try {
                    JSONObject main_image = extraDataMap.getJSONObject("main_image");
                    if (main_image != null && main_image.has("image_url")) {
                        if(!main_image.getString("image_url").contentEquals(""))
                            imgURL = NewsFlashConstants.assetURL + main_image.getString("image_url");
                    }
                }
                catch (JSONException e){
                    NewsFlash.log(3, LOG_TAG, "JSON exception caught when trying to access extra data main_image url");
                }
            }

            // Icon URLs follow the same rules as the image URL: they are prefixed with the asset
            // base URL, and an empty value stays empty.
            if(ad.has("icon_url"))
            {
                if(!ad.getString("icon_url").contentEquals(""))
                    iconURL = NewsFlashConstants.assetURL + ad.getString("icon_url");
            }
            else if(extraDataMap != null && extraDataMap.has("icon_image"))
            {
                try {
                    JSONObject icon_image = extraDataMap.getJSONObject("icon_image");
                    if (icon_image != null && icon_image.has("icon_url")) {
                        if(!icon_image.getString("icon_url").contentEquals(""))
                            iconURL = NewsFlashConstants.assetURL + icon_image.getString("icon_url");
                    }
                }
                catch (JSONException e){
                    NewsFlash.log(3, LOG_TAG, "JSON exception caught when trying to access extra data icon_image url");
                }
            }

            if(ad.has("title"))
            {
                title = ad.getString("title");
            }
            else if(extraDataMap != null && extraDataMap.has("title"))
            {
                try {
                    JSONObject title_data = extraDataMap.getJSONObject("title");
                    if (title_data != null && title_data.has("text")) {
                        JSONObject title_text = title_data.getJSONObject("text");
                        if (title_text != null && title_text.has("text")) {
                            title = title_text.getString("text");
                        }
                    }
                }
                catch (JSONException e){
                    NewsFlash.log(3, LOG_TAG, "JSON exception caught when trying to access extra data title");
                }
            }

            if(ad.has("body"))
            {
                body = ad.getString("body");
            }
            else if(extraDataMap != null && extraDataMap.has("description"))
            {
                try {
                    JSONObject body_data = extraDataMap.getJSONObject("description");
                    if (body_data != null && body_data.has("text")) {
                        JSONObject body_text = body_data.getJSONObject("text");
                        if (body_text != null && body_text.has("text")) {
                            body = body_text.getString("text");
                        }
                    }
                }
                catch (JSONException e){
                    NewsFlash.log(3, LOG_TAG, "JSON exception caught when trying to access extra data description");
                }
            }

            if(ad.has("timer_end_ms")) {
                timerEndMS = ad.getString("timer_end_ms");
            }
            
            // Passes this requester along; the window only advances through imageDataDownloaded or
            // imageDataFailed.
            NativeAdManager.getInstance().createNativeAd(this.req.getPlacement(), title, body, imgURL, iconURL, callToAction, advDataMap, video_url, extraDataRaw, img_checksum, icon_checksum, timerEndMS, this);
        }
        catch (Exception e){
            NewsFlash.log(1, LOG_TAG, "queueNativeAd exception: " + e.getMessage());
            this.imageDataFailed(this.req.getPlacement(), e.getMessage());
        }
    }

    /**
     * Sets the window from the "start" and "range" query parameters and clamps it to the data
     * length. With 10 entries: start=3&range=5 loads 3 to 7; start=8&range=5 shrinks the range to
     * 2; no range loads 10 minus start; start=-1 becomes 0; range=-2 becomes 10 and then 10 minus
     * start.
     */
    public void loadImages(final String placement) {

        NewsFlash.log(3, LOG_TAG, "loadImages for " + placement);

        if (this.requestTimer == null) // have already timed out
        {
            return;
        }

        try{
            JSONArray json = new JSONArray(NewsFlash.getInstance().getPlacementData().get(this.req.getPlacement()));
            int addata_size = json.length();

            Map<String, String> params = NewsFlashUtils.splitQuery(this.req.getParams());

            String start = "";
            String range = "";
            if(params.containsKey("start"))
            {
                start = params.get("start");
            }
            NewsFlash.log(4, LOG_TAG, "loadImages start: " + start);
            if(params.containsKey("range"))
            {
                range = params.get("range");
            }
            NewsFlash.log(4, LOG_TAG, "loadImages range: " + range);

            if(!start.isEmpty())
                this.startDownloadIndex = Integer.parseInt(start);
            if(!range.isEmpty())
                this.itemsToDownload = Integer.parseInt(range);

            if(start.isEmpty() || startDownloadIndex < 0)
                startDownloadIndex = 0;
            // A start past the end is moved to the last entry; for example, 12 with 10 entries
            // becomes 9 and leaves a window of 1. A start equal to the length is kept and gives a
            // window of 0.
            if(startDownloadIndex > json.length())
                startDownloadIndex = json.length() - 1;
            if(range.isEmpty() || this.itemsToDownload < 0 || this.itemsToDownload > addata_size)
                this.itemsToDownload = addata_size;
            if(range.isEmpty() || ((startDownloadIndex + this.itemsToDownload) > addata_size))
                this.itemsToDownload = addata_size - startDownloadIndex;

            NewsFlash.log(3, LOG_TAG, "loadImages startDownloadIndex: " + startDownloadIndex + " and itemsToDownload: " + this.itemsToDownload);

            // An empty window ends the request at once, without loading any ad.
            if(this.itemsToDownload > 0)
            {
                this.loadImage(startDownloadIndex);
            }
            else
            {
                this.invalidateTimer();
                NewsFlash.getInstance().imageDataDownloadComplete(placement);
            }
        }
        catch (Exception e)
        {
            NewsFlash.log(3, LOG_TAG, "loadImages exception: " + e.getMessage());
            if(this.itemsToDownload > 0)
            {
                this.loadImage(startDownloadIndex);
            }
            else
            {
                this.invalidateTimer();
                NewsFlash.getInstance().imageDataDownloadComplete(placement);
            }
        }
    }

    /**
     * Returns false without parsing when the request is no longer live. A missing or malformed
     * "assets" array also ends the request with false; otherwise the assets are handed to
     * DisplayManager first.
     */
    public boolean parseInitResult(JSONObject initJSONObj){
        Long timeOffset = null;

        if (this.requestTimer == null) // have already timed out
        {
            return false;
        }

        try {
            NewsFlash.log(3, LOG_TAG, "parseInitResult starting assets");
            JSONArray assets = initJSONObj.getJSONArray("assets");
            DisplayManager.getInstance().getAssets(assets);
        } catch (JSONException e) {
            NewsFlash.log(2, LOG_TAG, "JSON exception caught when getting asset data: " + e.getMessage());
            this.invalidateTimer();
            return false;
        }

        // if this is a cached value, it only has a date in the format of time_offset set, if its newly downloaded content it has the raw time stamp
        try {
            // The offset is local time minus server time. Example: local 1,000,500 and server
            // 1,000,000 give 500, meaning the local clock is 500 ms ahead.
            if (initJSONObj.has("server_time_ms")) {
                Long serverTime = initJSONObj.getLong("server_time_ms");

                long localTime = System.currentTimeMillis();

                // how far the local clock is ahead of the server clock
                timeOffset = (localTime - serverTime);
            }
        } catch (JSONException e) {
            NewsFlash.log(2, LOG_TAG, "JSON exception caught when getting time offset, TIMERS WILL NOT WORK: " + e.getMessage());
        }

        // For a cached object the stored offset replaces any offset computed above.
        if (initJSONObj.has("internal_last_init_time") && initJSONObj.has("internal_last_offset_time")) {
            try {
                if (initJSONObj.has("internal_last_offset_time")) {
                    timeOffset = initJSONObj.getLong("internal_last_offset_time");
                }
            } catch (JSONException e) {
                NewsFlash.log(2, LOG_TAG, "JSONException caught when attempting to get the offset time from cache JSON");
            }

        } else {
            // For fresh data the init time and offset are stamped into the object, and its JSON
            // text is stored in a preferences file named from the package name plus a suffix,
            // keyed by the application's package name. apply() writes it asynchronously.
            try {
                // we don't have the necessary cache information so we need to attempt to save any information we have so we don't refresh the cache until we get new init data
                initJSONObj.put("internal_last_init_time", System.currentTimeMillis());

                if (timeOffset != null) {
                    initJSONObj.put("internal_last_offset_time", timeOffset);
                }

                // place this object into the cache for easy retrieval
                Context context = NewsFlash.getInstance().getActivity();
                SharedPreferences.Editor editor = context.getSharedPreferences(NewsFlash.getInstance().getActivity().getPackageName() + "newsflash.cached.init", Context.MODE_PRIVATE).edit();
                editor.putString(context.getApplicationContext().getPackageName(), initJSONObj.toString());
                editor.apply();
            } catch (JSONException e) {
                NewsFlash.log(2, LOG_TAG, "JSONException caught when attempting to cache JSON");
            }
        }

        this.invalidateTimer();

        // Reports success even when timeOffset is still null, which happens when neither a server
        // time nor a cached offset is present.
        NewsFlash.getInstance().initCompleted(true, timeOffset);

        return true;

    }

    public void requestTimeout()
    {
        // Runs on the main thread, posted there by the timer's task, so it cannot interleave with
        // a download or parse step finishing on that thread. A null timer means the request
        // already finished or already timed out, so failure is reported at most once from here.
        if (this.requestTimer != null) // skip if the request already finished or timed out
        {
            this.requestTimer = null; // don't call invalidate here as the timer has already fired

            // An init request reports a failed init. An ad request clears the placement's cached
            // ads, reports the JSON failure, tells the delegate with index -1 and then signals
            // that the download is complete.
            if(this.requestType == NewsFlashRequester.RequestType.INIT) {
                NewsFlash.getInstance().initCompleted(false, null);
            }
            else
            {
                String placement = this.req.getPlacement();
                NativeAdManager.getInstance().clearNativeAdCache(placement);
                NewsFlash.getInstance().jsonDataFailed(placement, "Request Time out");
                if (NewsFlash.getInstance().getDelegateForPlacement(placement) != null) {
                    NewsFlash.getInstance().getDelegateForPlacement(placement).onImageDataFailed(placement, -1, "Request Time out");
                }
                NewsFlash.getInstance().imageDataDownloadComplete(placement);
            }
        }

    }

    /**
     * These setters overwrite the window state directly, bypassing the reset in getAdsAsync;
     * changing them mid-request shifts the indices that the next callbacks compute.
     */
    public void setItemsDownloaded(int itemsDownloaded) {
        this.itemsDownloaded = itemsDownloaded;
    }

    public void setItemsToDownload(int itemsToDownload) {
        this.itemsToDownload = itemsToDownload;
    }

    public void setRequestObject(NewsFlashRequestObject req) {
        this.req = req;
    }

    public void setStartDownloadIndex(int startDownloadIndex) {
        this.startDownloadIndex = startDownloadIndex;
    }

    /**
     * The fetch runs in doInBackground; onPostExecute runs on the main thread and routes the
     * result by request type. A null result means the fetch failed.
     */
    private static class AsyncURLGetter extends AsyncTask<NewsFlashRequester, Void, String> {

        private NewsFlashRequester requester = null;

        @Override
        protected String doInBackground(NewsFlashRequester... requesters) {

            NewsFlash.log(3, LOG_TAG, "AsyncURLGetter : doInBackground");
            String result = "";
            String parameters = "";
            // Ad requests use the base URL by default; init requests switch to the init URL below.
            String url_request = NewsFlashConstants.baseURL;
            HttpURLConnection httpConnection = null;
            URL url = null;

            try {
                this.requester = requesters[0];

                if(this.requester.getRequestType() == NewsFlashRequester.RequestType.INIT)
                {
                    url_request = NewsFlashConstants.initURL;
                }

                NewsFlash.log(3, LOG_TAG, "AsyncURLGetter : url " + url_request);

                NewsFlashRequestObject requestObject = this.requester.getRequestObject();
                parameters = requestObject.getParams();

                String placement = requestObject.getPlacement();
                // Puts the placement first in the query. Example: placement "home" with params
                // "start=0&range=3" gives "placement=home&start=0&range=3".
                parameters = "placement=" + placement + "&" + parameters;

                NewsFlash.log(3, LOG_TAG, "AsyncURLGetter : parameters " + parameters);

                //create URL object from string and connect to it
                url = new URL(url_request + "?" + parameters);
                httpConnection = (HttpURLConnection) url.openConnection();

                // For many error statuses HttpURLConnection throws here, which ends in the catch
                // below rather than in the status branch.
                InputStream in = httpConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                NewsFlash.log(3, LOG_TAG, "AsyncURLGetter : response " + in);
                
                String line;

                int responseCode = httpConnection.getResponseCode();

                NewsFlash.log(3, LOG_TAG, "AsyncURLGetter : status " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    NewsFlash.log(3, LOG_TAG, "Response: " + in);
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined with "\n", so the result keeps a trailing newline after
                        // the last line.
                        result = result + line + "\n";
                    }

                    in.close();
                    reader.close();

                    NewsFlash.log(4, LOG_TAG, "result: " + result);
                } else {
                    this.requester.invalidateTimer();
                    if(this.requester.getRequestType() == NewsFlashRequester.RequestType.AD_REQUEST) {
                        NewsFlash.getInstance().jsonDataFailed(placement, "status code " + responseCode + " returned");
                    }
                    else{
                        NewsFlash.getInstance().initCompleted(false, null);

                    }
                    // The cleared timer tells onPostExecute that the failure is already reported.
                    return null;
                }

            } catch (Exception e) {
                // Returns null without clearing the timer, so onPostExecute still finds the
                // request live and reports the failure on the main thread.
                NewsFlash.log(2, LOG_TAG, "Something happened when trying to get the data from the URL: " + e);
                return null;
            } finally {
                //close the connection
                if (httpConnection != null) {
                    // Runs on every exit path, including the early null returns.
                    httpConnection.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            NewsFlash.log(3, LOG_TAG, "AsyncURLGetter : onPostExecute");
            if (this.requester.requestTimer == null) // have already timed out or reported the failure
            {
                return;
            }
            try {
                if(this.requester.getRequestType() == NewsFlashRequester.RequestType.INIT)
                {
                    // A null result for an init request means the fetch failed, so the request is
                    // closed and init is reported as failed.
                    if(result != null) {
                        JSONObject jResult = new JSONObject(result);

                        this.requester.parseInitResult(jResult);
                    }

                    else{
                        this.requester.invalidateTimer();
                        NewsFlash.getInstance().initCompleted(false, null);
                    }
                }
                else {
                    // handle result
                    if (result != null) {
                        String placement = this.requester.getRequestObject().getPlacement();
                        JSONArray jResult = new JSONArray(result);

                        // An empty array is reported as a failure and never stored, so loadImages
                        // is not reached.
                        if(jResult.length() == 0)
                        {
                            this.requester.invalidateTimer();
                            NewsFlash.getInstance().jsonDataFailed(placement, "Response contained no data");
                            return;
                        }

                        // The raw response string is stored under the placement key; loadImages
                        // and loadImage parse it again from there.
                        HashMap<String, String> placementData = NewsFlash.getInstance().getPlacementData();
                        placementData.put(placement, result);

                        NewsFlash.getInstance().setPlacementData(placementData);
                        NewsFlash.getInstance().jsonDataDownloaded(placement);

                        this.requester.loadImages(placement);
                    } else {
                        this.requester.invalidateTimer();
                        NewsFlash.getInstance().jsonDataFailed(this.requester.getRequestObject().getPlacement(), "Result was null");
                    }
                }
            }
            catch(Exception e){
                NewsFlash.log(1, LOG_TAG, "error in post execute: " + e + e.getStackTrace());
                this.requester.invalidateTimer();
                
                if(this.requester.getRequestType() == NewsFlashRequester.RequestType.AD_REQUEST) {
                    NewsFlash.getInstance().jsonDataFailed(this.requester.getRequestObject().getPlacement(), e.getMessage());
                }
                else{
                    NewsFlash.getInstance().initCompleted(false, null);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            NewsFlash.log(3, LOG_TAG, "AsyncURLGetter : onPreExecute");
        }
    }

    /**
     * Fires once on the Timer thread and hands the timeout to requestTimeout through the main
     * looper.
     */
    private static class TimeoutTask extends TimerTask
    {
        private NewsFlashRequester requester = null;

        public TimeoutTask(NewsFlashRequester requester)
        {
            this.requester = requester;
        }

        @Override
        public void run()
        {
            // Runs on the timer's thread; the timeout itself is handled on the main thread.
            NewsFlash.log(3, LOG_TAG, "NewsFlash placement (" + this.requester.getRequestObject().getPlacement() + ") load timed out");
            // Posting rather than calling directly keeps all changes to the requester's fields on
            // the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    requester.requestTimeout();
                }
            });
        }
    }
}
