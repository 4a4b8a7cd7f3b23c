/*
 * Loads native ads and serves them as JSON by placement name. createNativeAd either registers an
 * ad at once when both image URLs are local files, or queues its main and icon images with the
 * system DownloadManager. onDownloadComplete then copies each finished image into internal storage
 * and hands it to loadImageSucceed or loadImageFailed, which report to BBBMediator. The singleton
 * shares two maps: placements by name, and pending download ids mapped to their ad. BBBAds needs a
 * context before the first getInstance call, or the download manager stays null for the life of
 * the instance.
 */
package com.dradavex.ads;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class BBBNativeAdManager {
    private static final String LOG_TAG = "BBBNativeAdManager";
    /**
     * Static counter giving each created ad its id: the first ad gets 0, the next 1, and so on.
     */
    private static int availableUniqueId = 0;
    
    /**
     * Placement name to a placement holding the most recently loaded ad for that name; read by
     * getNativePlacementJson.
     */
    private HashMap<String, BBBNativeAdPlacement> nativeAdDictionary = new HashMap<>();
    /**
     * Download id to the ad waiting on it; a queued ad appears twice, under its main-image id and
     * under its icon id, until completion or failure removes the entries.
     */
    private HashMap<Long, BBBNativeAd> downloadMap = new HashMap<>();
    
    /**
     * Null when BBBAds had no instance or context at construction; enqueue and onDownloadComplete
     * then fail the ad instead of downloading.
     */
    private DownloadManager dm;
    private static BBBNativeAdManager instance = null;
    
    private BBBNativeAdManager() {
        if (BBBAds.getInstance() == null || BBBAds.getContext() == null) {
            dm = null;
        } else {
            dm = (DownloadManager) BBBAds.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }
    }
    
    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * the constructor's download manager check runs only once.
     */
    public static BBBNativeAdManager getInstance() {
        if (BBBNativeAdManager.instance == null) {
            BBBNativeAdManager.instance = new BBBNativeAdManager();
        }
        return BBBNativeAdManager.instance;
    }
    
    /**
     * json is the placement held here as an array of its ads, or else the one from BBBNewsFlash. An
     * empty string means no data was found.
     */
    public static String getNativePlacementJson(String placementName) {
        BBBLogger.log(Log.DEBUG, LOG_TAG, "getNativePlacementJson: " + placementName);
        String json = "";
        // No local placement gives null here, which sends the lookup on to BBBNewsFlash.
        BBBNativeAdPlacement placementData = BBBNativeAdManager.getInstance().getNativeAdPlacement(placementName);
        if (placementData == null) {
            json = BBBNewsFlash.getNativePlacementJson(placementName);
            if ("".equals(json)) {
                BBBLogger.log(2, LOG_TAG, "placementData is null: " + placementName);
            }
        } else {
            JSONArray ads = new JSONArray();
            // json is assigned only after every ad is serialized, so a JSONException from any ad
            // leaves the result empty rather than a partial array.
            try {
                for (BBBNativeAd ad : placementData.getNativeAds()) {
                    ads.put(ad.toJSON());
                }
                json = ads.toString();
            } catch (JSONException e) {
                BBBLogger.log(1, LOG_TAG, "getNativePlacementJson: " + e.getMessage());
            }
        }
        BBBLogger.log(Log.INFO, LOG_TAG, "json: " + json);
        return json;
    }
    
    /**
     * Impression, click and delete reports are forwarded unchanged to BBBNewsFlash; none of them
     * touches the local placements.
     */
    public static void reportNativeAdImpression(int adId, String placementName) {
        BBBNewsFlash.reportNativeAdImpression(adId, placementName);
    }
    
    public static void reportNativeAdClick(int adId, String placementName) {
        BBBNewsFlash.reportNativeAdClick(adId, placementName);
    }
    
    public static void reportNativeAdDelete(int adId, String placementName) {
        BBBNewsFlash.reportNativeAdDelete(adId, placementName);
    }
    
    
    /**
     * Handles one finished system download: it checks the download's status, reads the file
     * through the content resolver, saves a copy named after the download id, and marks that image
     * loaded or failed. Every path ends by dropping the id from downloadMap.
     */
    public void onDownloadComplete(Context context, Intent intent) {
        
        BBBLogger.log(Log.DEBUG, LOG_TAG, "onDownloadComplete");
        
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        if (dm != null) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = dm.query(query);
            if (c != null && c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // Any status other than successful fails the ad, with the numeric status as the
                // reason text.
                if (c.getInt(columnIndex) != DownloadManager.STATUS_SUCCESSFUL) {
                    String reason = "download manager status " + c.getInt(columnIndex);
                    loadImageFailed(downloadId, reason);
                } else {
                    byte[] imgData = null;
                    String downloadFilePath = null;
                    // success is reported outside the try so its own errors are not taken as a failed read
                    boolean readSucceeded = false;
                    try {
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        Uri uri = Uri.parse(uriString);
                        
                        // The download's local URI is opened through the content resolver rather
                        // than as a plain file path.
                        AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                        FileInputStream fis = afd.createInputStream();
                        int bytesRead;
                        try {
                            // The buffer is sized from the asset's reported length, so one read is
                            // expected to fill it.
                            int sz = (int) afd.getLength();
                            imgData = new byte[sz];
                            
                            bytesRead = fis.read(imgData, (int) afd.getStartOffset(), sz);
                        } finally {
                            fis.close();
                        }
                        BBBLogger.log(Log.DEBUG, LOG_TAG, "Read " + bytesRead + " bytes from input stream");
                        
                        // Naming the copy after the download id keeps the main and icon images of
                        // one ad in separate files; an existing file with that name is
                        // overwritten.
                        downloadFilePath = writeImageToStorage(imgData, Long.toString(downloadId));
                        readSucceeded = true;
                    } catch (Exception e) {
                        BBBLogger.log(1, LOG_TAG, "On download complete error: " + e.getMessage());
                        loadImageFailed(downloadId, e.getMessage());
                    }
                    if (readSucceeded) {
                        loadImageSucceed(downloadId, downloadFilePath, imgData);
                    }
                }
                c.close();
            } else {
                if (c != null) {
                    c.close();
                }
                // A null cursor or one with no rows gives no status to inspect, so the ad fails.
                loadImageFailed(downloadId, "cursor is null");
            }
        } else {
            loadImageFailed(downloadId, "download manager is null");
        }
        // Removal comes after loadImageSucceed or loadImageFailed because both look this id up in
        // the map; removing it first would make them find no ad.
        downloadMap.remove(downloadId);
    }
    
    /**
     * Builds an ad from the network's fields and takes one of two paths. When both image URLs have
     * a file scheme the URLs are used as file paths, the placement is stored and success is
     * reported at once; otherwise both images are downloaded and success waits for
     * onDownloadComplete.
     */
    public static void createNativeAd(BBBNetwork network, String placementName, String titleText, String mainText,
        String mainImgUrl, String iconImgUrl, String actionText, HashMap<String, Object> advertiserData) {
        
        BBBLogger.log(Log.DEBUG, LOG_TAG, "createNativeAd");
        BBBNativeAd ad = new BBBNativeAd(network, availableUniqueId++);
        ad.setTitleText(titleText);
        ad.setMainText(mainText);
        ad.setActionText(actionText);
        ad.setPlacementName(placementName);
        ad.setMainImgUrl(mainImgUrl);
        ad.setIconImgUrl(iconImgUrl);
        ad.setAdvertiserData(advertiserData);
        
        if (BBBNativeAdManager.isLocalUrl(mainImgUrl) && BBBNativeAdManager.isLocalUrl(iconImgUrl)) {
            ad.setMainFilePath(mainImgUrl);
            ad.setIconFilePath(iconImgUrl);
            
            BBBMediator.loadSucceeded(network);
            
            // The new one-ad placement replaces any earlier placement of the same name.
            BBBNativeAdPlacement placement = new BBBNativeAdPlacement(ad.getPlacementName());
            placement.addNativeAd(ad);
            BBBNativeAdManager.getInstance().nativeAdDictionary.put(ad.getPlacementName(), placement);
        } else {
            BBBNativeAdManager.getInstance().enqueue(ad);
        }
        
    }
    
    /**
     * Queues the main and icon downloads for an ad, failing it with NETWORK_NOT_READY when there
     * is no download manager, or NATIVEAD_NO_STORAGE when external storage is not mounted.
     */
    private void enqueue(BBBNativeAd ad) {
        
        if (dm == null) {
            BBBLogger.log(1, LOG_TAG, "failed to intialize downloadmanager");
            BBBMediator.loadFailed(ad.getNetwork(), new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY));
            return;
        }
        String mainImgUrl = ad.getMainImgUrl();
        String iconImgUrl = ad.getIconImgUrl();
        
        if (isExternalStorageAvailable()) {
            Uri mainImgUri = Uri.parse(mainImgUrl);
            DownloadManager.Request mainImgRequest = new DownloadManager.Request(mainImgUri);
            Uri iconImgUri = Uri.parse(iconImgUrl);
            DownloadManager.Request iconImgRequest = new DownloadManager.Request(iconImgUri);
            
            // Both downloads run without a notification and stay out of the system Downloads list.
            mainImgRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            iconImgRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            mainImgRequest.setVisibleInDownloadsUi(false);
            iconImgRequest.setVisibleInDownloadsUi(false);
            
            // The ids are stored on the ad so loadImageSucceed can tell which image a finished
            // download belongs to.
            long mainImgId = dm.enqueue(mainImgRequest);
            long iconImgId = dm.enqueue(iconImgRequest);
            
            ad.setMainImgId(mainImgId);
            ad.setIconImgId(iconImgId);
            
            // Both ids point at the same ad, so whichever download finishes first can find it.
            downloadMap.put(mainImgId, ad);
            downloadMap.put(iconImgId, ad);
        } else {
            BBBLogger.log(1, LOG_TAG, "unable to read/write to phone");
            BBBMediator.loadFailed(ad.getNetwork(), new BBBNetworkEvent(BBBNetworkEvent.AdError.NATIVEAD_NO_STORAGE));
        }
    }
    
    private static boolean isLocalUrl(String urlString) {
        Uri uri = Uri.parse(urlString);
        String scheme = uri.getScheme();
        return scheme.contains("file");
    }
    
    /**
     * Only the MEDIA_MOUNTED state counts; a read-only mount reports a different state and gives
     * false.
     */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }
    
    /**
     * Returns null, after logging, when no ad has been stored under that name.
     */
    public BBBNativeAdPlacement getNativeAdPlacement(String placementName) {
        if (nativeAdDictionary.containsKey(placementName)) {
            return nativeAdDictionary.get(placementName);
        } else {
            BBBLogger.log(1, LOG_TAG, "NativeAdPlacement: " + placementName + " does not exist.");
            return null;
        }
    }
    
    /**
     * Stores one finished image on its ad and publishes the ad once both images have data and a
     * path. With main id 12 and icon id 13, finishing 12 sets only the main fields and returns;
     * finishing 13 then completes the set, stores the placement and reports success.
     */
    public void loadImageSucceed(long downloadId, String downloadFilePath, byte[] imgData) {
        BBBNativeAd nativeAd = downloadMap.get(downloadId);
        
        // An id whose ad is gone, for example after its other image failed, is ignored.
        if (nativeAd == null) {
            BBBLogger.log(2, LOG_TAG, "nativeAd is null for id:" + downloadId);
            return;
        }
        
        if (nativeAd.getMainImgId() == downloadId) {
            nativeAd.setMainFilePath(downloadFilePath);
            nativeAd.setMainImgData(imgData);
        }
        
        if (nativeAd.getIconImgId() == downloadId) {
            nativeAd.setIconFilePath(downloadFilePath);
            nativeAd.setIconImgData(imgData);
        }
        
        // The first image to finish falls through this check, so success is reported once per ad,
        // after its second image.
        if (nativeAd.getMainImgData() != null && nativeAd.getIconImgData() != null
            && nativeAd.getMainFilePath() != null && nativeAd.getIconFilePath() != null) {
            
            BBBNativeAdPlacement placement = new BBBNativeAdPlacement(nativeAd.getPlacementName());
            placement.addNativeAd(nativeAd);
            BBBLogger.log(Log.DEBUG, LOG_TAG, "download complete: " + nativeAd.getPlacementName());
            nativeAdDictionary.put(nativeAd.getPlacementName(), placement);
            
            BBBMediator.loadSucceeded(nativeAd.getNetwork());
        }
    }
    
    /**
     * The first failed image fails the whole ad. Both of its ids are unmapped, so the other image's
     * completion finds no ad and the ad fails only once.
     */
    public void loadImageFailed(long downloadId, String reason) {
        BBBLogger.log(Log.DEBUG, LOG_TAG, "loadImageFailed");
        BBBNativeAd nativeAd = downloadMap.get(downloadId);
        
        if (nativeAd == null) {
            BBBLogger.log(2, LOG_TAG, "nativeAd is null for id: " + downloadId);
            return;
        }
        
        downloadMap.remove(nativeAd.getMainImgId());
        downloadMap.remove(nativeAd.getIconImgId());
        
        // The reason, either a status text or an exception message, travels in the event data
        // under the key reason.
        BBBNetworkEvent errorEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NATIVEAD_IMAGE_LOAD_FAILED);
        errorEvent.addData("reason", reason);
        
        BBBMediator.loadFailed(nativeAd.getNetwork(), errorEvent);
    }
    
    /**
     * Registers an already complete ad the same way as the download path: a one-ad placement
     * replaces any earlier one under its name, then success goes to BBBMediator.
     */
    public void loadSucceeded(BBBNativeAd nativeAd) {
        BBBNativeAdPlacement placement = new BBBNativeAdPlacement(nativeAd.getPlacementName());
        placement.addNativeAd(nativeAd);
        
        BBBLogger.log(Log.DEBUG, LOG_TAG, "load succeeded: " + nativeAd.getPlacementName());
        nativeAdDictionary.put(nativeAd.getPlacementName(), placement);
        
        BBBMediator.loadSucceeded(nativeAd.getNetwork());
    }
    
    /**
     * Returns the NativeAds folder inside the app's internal files directory, creating it when
     * absent, or null when it still does not exist. Checking exists instead of the mkdir result
     * lets a folder that was already there pass.
     */
    private File createDirectoryStructure() {
        File appDirectory = new File(BBBAds.getContext().getFilesDir(), "NativeAds");
        appDirectory.mkdir();
        File nativeAdDirectory = appDirectory;
        if (!appDirectory.exists()) {
            BBBLogger.log(1, LOG_TAG, "Could not create directory NativeAds in internal storage");
            nativeAdDirectory = null;
        }
        return nativeAdDirectory;
    }
    
    /**
     * Writes the bytes to a file of the given name in that folder and returns its path, or an
     * empty string when the folder is missing or the write throws; errors are logged and not
     * rethrown.
     */
    private String writeImageToStorage(byte[] imgData, String filename) {
        String downloadFilePath = "";
        try {
            File directory = createDirectoryStructure();
            if (directory == null) {
                return downloadFilePath;
            }
            
            File f = new File(directory, filename);
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(imgData);
            fos.close();
            
            BBBLogger.log(Log.DEBUG, LOG_TAG, "Wrote " + imgData.length + " bytes into " + f.getPath());
            downloadFilePath = f.getPath();
        } catch (Exception e) {
            BBBLogger.log(1, LOG_TAG, "BBBNativeAdManager: " + e.getMessage());
        }
        return downloadFilePath;
    }
    
    /**
     * Requests each given URL in turn with a GET on the task's background thread, passing each
     * response body to the listener when one was given.
     */
    public static class SendRequest extends AsyncTask<String, Void, Void> {
        private BBBRequestListener listener;
        public SendRequest(BBBRequestListener listener) { this.listener = listener; }
        public SendRequest() {}
        
        @Override
        public Void doInBackground(String... urls) {
            // A failure on one URL is printed and the loop moves on, so later URLs are still
            // requested.
            for (String url : urls) {
                HttpURLConnection urlConnection = null;
                
                try {
                    URL urlObj = new URL(url);
                    urlConnection = (HttpURLConnection) urlObj.openConnection();
                    
                    new BufferedInputStream(urlConnection.getInputStream());
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    String response = "";
                    // Every line gets a trailing newline, so a two-line body a, b comes back as
                    // "a\nb\n" whether or not it ended with one.
                    while ((line = streamReader.readLine()) != null) {
                        response += line + "\n";
                    }
                    inputStream.close();
                    streamReader.close();
                    if (listener != null) {
                        // The listener is called on the background thread, not the main thread.
                        listener.onResponse(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
            return null;
        }
    }
    
    /**
     * Posts maps[0] as URL-encoded key=value pairs joined by &, in HashMap order. For example,
     * {a=1, b=2} gives a=1&b=2, though the order may differ.
     */
    public static class SendPostRequest extends AsyncTask<HashMap<String, Object>, Void, Void> {
        private String urlString;
        private BBBRequestListener listener;
        
        public SendPostRequest(String urlString, BBBRequestListener listener) {
            this.urlString = urlString;
            this.listener = listener;
        }
        
        public SendPostRequest(String urlString) {
            this.urlString = urlString;
        }
        
        @Override
        public Void doInBackground(HashMap<String, Object>... maps) {
            // The response is read and handed to the listener as in SendRequest; any failure is
            // logged with the URL and printed.
            HttpURLConnection conn = null;
            try {
                URL url = new URL(this.urlString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                
                StringBuilder postData = new StringBuilder();
                HashMap<String, Object> params = maps[0];
                for (String key : params.keySet()) {
                    postData.append(URLEncoder.encode(key, "UTF-8"));
                    postData.append("=");
                    // Values become text through String.valueOf, so a null value is sent as the
                    // text null.
                    postData.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                    postData.append("&");
                }
                // Drops the trailing separator, so a=1&b=2& becomes a=1&b=2.
                postData.deleteCharAt(postData.length()-1); // delete last character
                
                byte[] postDataBytes = postData.toString().getBytes("UTF-8");
                // Content-Length is the UTF-8 byte count, which exceeds the character count when
                // the data holds non-ASCII text.
                conn.setRequestProperty("Content-Length", Integer.toString(postDataBytes.length));
                
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(postDataBytes);
                wr.flush();
                wr.close();
                
                InputStream inputStream = conn.getInputStream();
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                String response = "";
                while ((line = streamReader.readLine()) != null) {
                    response += line + "\n";
                }
                inputStream.close();
                streamReader.close();
                if (listener != null) {
                    listener.onResponse(response);
                }
            } catch (Exception e) {
                BBBLogger.log(1, LOG_TAG, "could not send post request for url: " + this.urlString);
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }
    }
    
}
