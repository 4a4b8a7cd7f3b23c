/*
 * Singleton that puts native ads on screen one at a time and caches their assets. show displays an
 * ad in a layout named by the ad's extra data JSON, or queues it when another display is visible;
 * onDismiss clears the current display and can show the next queued ad. getAssets starts downloads
 * for assets whose checksum is not stored locally and remembers each download id.
 * onDownloadComplete then reads the finished file into LocalFileManager. retrieveAssetPath returns
 * a cached path, or starts a download and returns null.
 */
package com.dradavex.newsflash;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.dradavex.newsflash.layouts.FullScreenCarousel;
import com.dradavex.newsflash.layouts.FullScreenLayout;
import com.dradavex.newsflash.layouts.FullScreenSelectCarousel;
import com.dradavex.newsflash.layouts.NewsFlashLayout;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayManager implements DownloadCompleteHandler
{
    private static DisplayManager _instance = null;
    /**
     * The layout currently on screen, or null; set by show and cleared by onDismiss.
     */
    private NewsFlashLayout currentDisplay = null;

    private static String LOG_TAG = "DisplayManager";

    /**
     * Waiting ads ordered by placement name rather than by arrival; show keeps ads with the same
     * unique id out of it.
     */
    private Queue<ShowRequest> toShow = new PriorityQueue<ShowRequest>();

    /**
     * Requested orientation of the activity captured just before the latest display was created;
     * -1 until the first show.
     */
    private static int originalOrientation = -1;

    public static int getOriginalOrientation(){ return originalOrientation; }

    /**
     * Orders requests by placement name, so "home" comes out before "shop"; two ads with the same
     * placement compare equal and their order is left to the PriorityQueue.
     */
    private class ShowRequest implements Comparable
    {
        private NativeAd ad;

        public ShowRequest(NativeAd ad)
        {
            this.ad = ad;
        }

        @Override
        public int compareTo(Object o)
        {
            ShowRequest other = (ShowRequest)o;
            return ad.getPlacementName().compareTo(other.ad.getPlacementName());
        }

        public NativeAd getAd()
        {
            return ad;
        }
    }

    public static DisplayManager getInstance()
    {
        if(_instance == null)
        {
            _instance = new DisplayManager();
        }

        return _instance;
    }

    /**
     * Download id to the asset's file name and checksum, held until that download completes so the
     * bytes can be stored under the right checksum.
     */
    private Map<Long, Pair<String,String>> assetMap = new HashMap<Long,Pair<String,String>>();

    /**
     * Drops every waiting ad; the display already on screen is left alone.
     */
    public void clearQueue()
    {
        toShow = new PriorityQueue<ShowRequest>();
    }

    /**
     * Returns the "layout" value from the ad's extra data, or an empty string when the key is
     * missing or the data is not valid JSON; getLayoutFromName maps the empty string to the
     * default full screen layout.
     */
    public String findPreferredLayout(NativeAd ad)
    {
        try
        {
            JSONObject extraData = new JSONObject(ad.getExtraData());
            if (extraData != null && extraData.has("layout")) {
                return extraData.getString("layout");
            }
            return "";
        }
        catch (JSONException e)
        {
            NewsFlash.log(Log.INFO, LOG_TAG,"No Layout Defined");
        }

        return "";
    }

    /**
     * Parse the assets JSON array and begin to download each one.
     * @param assets A JSONArray containing JSONObjects which have a "url" and "checksum"
     */
    public void getAssets(JSONArray assets)
    {
        NewsFlash.log(Log.DEBUG, LOG_TAG, "Downloading Assets: " + assets.toString());

        for(int i = 0; i < assets.length(); i++)
        {
            try
            {
                JSONObject assetToDownload = assets.getJSONObject(i);
                // The download URL is the asset base plus the entry's "url", and the local file
                // name is its last path segment; e.g. "img/banner.png" gives "banner.png".
                String assetURL = NewsFlashConstants.assetURL + assetToDownload.getString("url");
                String checksum = assetToDownload.getString("checksum");
                String filename = Uri.parse(assetURL).getLastPathSegment();
                // Assets are keyed by checksum, so one already stored under that checksum is not
                // fetched again whatever its URL.
                if (!LocalFileManager.Instance().hasFile(checksum))
                {
                    NewsFlash.log(Log.INFO, LOG_TAG, "Downloading Asset: " + assetURL);
                    long downloadId = NewsFlashDownloadManager.getInstance().enqueueDownload(assetURL, this);
                    // An error occurred enqueuing the download - exit now
                    if (downloadId < 1)
                    {
                        // Entries after this one in the array are not attempted.
                        NewsFlash.log(Log.VERBOSE, LOG_TAG, "Error enqueuing asset for download");
                        return;
                    }
                    if(assetMap == null)
                    {
                        assetMap = new HashMap<Long,Pair<String,String>>();
                    }
                    Pair<String,String> filenameAndChecksum = new Pair<String,String>(filename,checksum);
                    // Recorded only once a valid id exists, so onDownloadComplete can match the
                    // finished download back to its file name and checksum.
                    assetMap.put(downloadId,filenameAndChecksum);
                } else
                {
                    NewsFlash.log(Log.DEBUG, LOG_TAG, "Not downloading asset as it already exists locally: " + filename);
                }
            } catch (JSONException e)
            {
                // A malformed entry is skipped and the loop continues with the next one.
                NewsFlash.log(Log.VERBOSE, LOG_TAG, "JSONException caught when parsing an asset object");
            }
        }
    }

    public NativeAd getCurrentAd()
    {
        // Only valid while a display is current.
        return currentDisplay.getCurrentAd();
    }

    public NewsFlashLayout getCurrentDisplay()
    {
        return currentDisplay;
    }

    /**
     * Starts from a full screen layout. The name is matched case-insensitively: "concertkings"
     * keeps that class with its layout name set, while the two carousel names replace it with
     * their own classes. Unknown or empty names fall back to the default; e.g.
     * "FullScreenCarousel" yields a FullScreenCarousel.
     */
    public NewsFlashLayout getLayoutFromName(String name, Activity activity, String placementName, NewsFlashDelegate cb, boolean lockOrientation)
    {
        NewsFlashLayout layout = new FullScreenLayout(activity, placementName, cb, lockOrientation);

        if(name != null && !name.isEmpty())
        {
            switch (name.toLowerCase())
            {
                case "concertkings":
                {
                layout.setLayoutName("concertkings");
                break;
                }
                case "fullscreencarousel":
                {
                    layout = new FullScreenCarousel(activity, placementName, cb, lockOrientation);
                    break;
                }
				case "fullscreenselectcarousel":
				{
					layout = new FullScreenSelectCarousel(activity, placementName, cb, lockOrientation);
					break;
				}
            }
        }
        return layout;
    }

    /**
     * Uses NewsFlash's activity and the delegate registered for the placement, and always locks
     * orientation.
     */
    public NewsFlashLayout getLayoutFromName(String name, String placementName)
    {
        // Get the activity
        Activity activity = NewsFlash.getInstance().getActivity();
        NewsFlashDelegate callback = NewsFlash.getInstance().getDelegateForPlacement(placementName);
        return getLayoutFromName(name, activity, placementName, callback, true);
    }

    /**
     * With showNext, the queued ad with the lowest placement name is shown next; show finds no
     * current display and displays it at once.
     */
    public void onDismiss(boolean showNext)
    {
        if(currentDisplay != null)
        {
            currentDisplay = null;
        }
        if(showNext && toShow.size() > 0)
        {
            show(toShow.remove().getAd());
        }
    }

    public void onDownloadComplete(long id, String fileUri)
    {
        NewsFlash.log(Log.INFO, LOG_TAG, "asset onDownloadComplete");

        if(assetMap != null)
        {
            if(assetMap.containsKey(id)) {
                String filename = assetMap.get(id).first;
                String checksum = assetMap.get(id).second;
                // The entry is removed before the file is read, so a second completion for the
                // same id counts as unknown.
                assetMap.remove(id);
                // A null or empty URI stores nothing, and the asset's map entry is already gone.
                if (fileUri != null && !fileUri.isEmpty()){
                    byte[] fileData;
                    FileInputStream stream = null;

                    try
                    {

                        Uri fileLoc = Uri.parse(fileUri);
                        NewsFlash.log(Log.DEBUG, LOG_TAG, "asset onDownloadComplete: " + fileLoc.getPath());

                        // The File is built from fileUri as given, so the string is taken as a
                        // plain filesystem path; the parsed Uri is only used for logging.
                        File assetFile = new File(fileUri);
                        stream = new FileInputStream(assetFile);

                        long fileSize = assetFile.length();
                        if (fileSize < 0) {
                            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Error getting asset file:  " + fileLoc.getPath());
                            return;
                        }

                        // The buffer is sized by the file's length; e.g. a 2048-byte file gets a
                        // 2048-byte array.
                        fileData = new byte[(int) fileSize];
                        int result = stream.read(fileData);

                        NewsFlash.log(Log.DEBUG, LOG_TAG, "Read " + result + " bytes from asset input stream ");

                        stream.close();
                        // The downloaded copy is removed once its bytes are in memory; they are
                        // passed to LocalFileManager below.
                        assetFile.delete();
                    }
                    catch (Exception e)
                    {
                        // On any read error the stream is closed if it was opened, and nothing is
                        // stored.
                        NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught when parsing asset download result: " + e.getMessage());
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Exception closeError) {
                                // nothing more to release
                            }
                        }
                        return;
                    }

                    // Reached only after a successful read; stores the bytes under the file name
                    // and checksum recorded by getAssets.
                    LocalFileManager.Instance().addFile(filename, checksum, fileData);
                }
            }
            else
            {
                NewsFlash.log(Log.VERBOSE, LOG_TAG, "onDownloadComplete: Asset failed to download: does not exist in assetMap");
            }
        }
        else
        {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "onDownloadComplete: Asset failed to download: assetMap is null");
        }
    }

    /**
     * Reads the checksum under key and returns its local path if LocalFileManager has the file.
     * Otherwise it queues a download from the URL under urlKey and returns null, so a later call
     * can find the file. It also returns null on a missing key or parse error. E.g.
     * {"img":"abc","imgUrl":"a.png"} with key "img" returns null until a.png has been downloaded
     * under "abc".
     */
    public String retrieveAssetPath(JSONObject assetData, String key,String urlKey)
    {
        try
        {
            if(assetData != null && assetData.has(key)){
                String checksum = assetData.getString(key);
                if(LocalFileManager.Instance().hasFile(checksum))
                {
                    return LocalFileManager.Instance().getFilePath(checksum);
                }
                else{
                    JSONObject asset = new JSONObject();
                    asset.put("url",assetData.getString(urlKey));
                    asset.put("checksum",checksum);
                    JSONArray array = new JSONArray();
                    array.put(asset);
                    DisplayManager.getInstance().getAssets(array);

                }
            }
        }
        catch (JSONException e)
        {
            NewsFlash.log(Log.DEBUG, LOG_TAG, "Exception caught when looking for asset");
        }
        return null;
    }


    public void show(NativeAd ad)
    {
        NewsFlash.log(Log.DEBUG, LOG_TAG, "show");
        if(ad == null)
        {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "show - add passed was null, exiting");
            return;
        }
        boolean canShow = false;
        // A display counts as free when there is none, or when the activity exists and the current
        // view is missing or not visible.
        if(currentDisplay == null)
        {
            NewsFlash.log(Log.INFO, LOG_TAG, "can show ad, currentDisplay is null");
            canShow = true;
        }
        else if(NewsFlash.getInstance().getActivity() != null && (currentDisplay.getView() == null || currentDisplay.getView().isShown() == false))
        {
            NewsFlash.log(Log.INFO, LOG_TAG, "can show ad, currentDisplay's view is not shown");
            canShow = true;
        }

        if(canShow)
        {
            // Saved before the new layout is created with orientation locking on.
            originalOrientation = NewsFlash.getInstance().getActivity().getRequestedOrientation();
            String layoutName = findPreferredLayout(ad);

            // Create the view
            currentDisplay = getLayoutFromName(layoutName, ad.getPlacementName());
            currentDisplay.show(ad);
        }
        else
        {
            // Queue this ad to be shown after the current one
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Ad is already showing. Adding to upNext");
            // The ad already on screen, matched by unique id, is not queued again.
            if(currentDisplay != null && currentDisplay.getCurrentAd() != null && currentDisplay.getCurrentAd().getUniqueId() == ad.getUniqueId())
            {
                NewsFlash.log(Log.INFO, LOG_TAG, "Not adding show to upNext because it's currently being shown");
                return;
            }
            // Likewise for an ad already waiting; the queue is scanned in full.
            if(toShow.size() > 0)
            {
                Iterator iter = toShow.iterator();
                while(iter.hasNext())
                {
                    ShowRequest current = (ShowRequest) iter.next();
                    if(current != null)
                    {
                        if(current.getAd().getUniqueId() == ad.getUniqueId())
                        {
                            NewsFlash.log(Log.INFO, LOG_TAG, "Not adding show to upNext because it's already in the Queue");
                            return;
                        }
                    }
                }
            }
            ShowRequest newShowRequest = new ShowRequest(ad);
            // The request is placed by placement name, not appended at the end.
            toShow.add(newShowRequest);
        }
    }
}
