/*
 * Turns each requested ad into a NativeAd whose images are on local storage. createNativeAd
 * numbers the ad and gives it to a fresh ImageLoader. The loader takes each image from
 * LocalFileManager by checksum or enqueues a download, naming itself the handler, and keys its
 * pending downloads by id. When none remain, it adds the ad to the placement map that NewsFlash
 * reads and tells the requester. On the first failure it tells the requester instead, and later
 * completions are ignored.
 */
package com.dradavex.newsflash;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

/**
 * Builds NewsFlash ads for their placements. An ad's images are taken from LocalFileManager by
 * checksum, or downloaded and stored there; once both are on disk the ad joins its placement and
 * the requester is told. A checksum of "0" means none, so that image is always downloaded.
 */
public class NativeAdManager {
    private static final String LOG_TAG = "NativeAdManager";
    private static NativeAdManager _instance = null;
    /**
     * Shared by all placements and only incremented, so ids stay unique for the process; an ad
     * whose images fail still uses one up.
     */
    private static int availableUniqueId = 0;

    /**
     * Maps a placement name to its finished ads; an entry appears with the first finished ad of
     * that name.
     */
    private HashMap<String, NativeAdPlacement> placements = new HashMap<>();

    public static NativeAdManager getInstance() {
        if (_instance == null) {
            _instance = new NativeAdManager();
        }
        return _instance;
    }

    public NativeAdPlacement getNativeAdPlacement(String placement) {
        return placements.get(placement);
    }

    /**
     * Loaders still running are unaffected: one finishing later puts its ad into a new placement
     * of the same name.
     */
    public void clearNativeAdCache(String placement) {
        placements.remove(placement);
    }

    public void createNativeAd(String placement, String title, String body, String imgURL, String iconURL, String callToAction,
                               HashMap<String, Object> advData, String videoUrl, String extraData, String imgChecksum,
                               String iconChecksum, String timerEndMS, NewsFlashRequester requester) {
        NativeAd ad = new NativeAd(availableUniqueId++, placement, title, body, callToAction, advData, videoUrl, extraData, timerEndMS);
        new ImageLoader(ad, requester).load(imgURL, imgChecksum, iconURL, iconChecksum);
    }

    /**
     * Loads the two images of one ad; the first failure fails the ad.
     */
    private class ImageLoader implements DownloadCompleteHandler {
        private final NativeAd ad;
        private final NewsFlashRequester requester;
        private final HashMap<Long, String[]> downloads = new HashMap<>();
        private boolean failed = false;

        ImageLoader(NativeAd ad, NewsFlashRequester requester) {
            this.ad = ad;
            this.requester = requester;
        }

        void load(String imgURL, String imgChecksum, String iconURL, String iconChecksum) {
            // The || stops at the first false, so a main image that cannot be enqueued leaves the
            // icon untried. With nothing pending, the ad finishes at once, inside createNativeAd.
            if (!loadImage(imgURL, imgChecksum, true) || !loadImage(iconURL, iconChecksum, false)) {
                fail("could not enqueue image download");
            } else if (downloads.isEmpty()) {
                finish();
            }
        }

        /**
         * An empty URL leaves the image out. Returns false when a download could not be enqueued.
         */
        private boolean loadImage(String url, String checksum, boolean main) {
            // A stored file wins even over an empty URL, and checksum "0" skips the store
            // entirely.
            if (!"0".equals(checksum) && LocalFileManager.Instance().hasFile(checksum)) {
                setPath(main, LocalFileManager.Instance().getFilePath(checksum));
                return true;
            }
            if (url == null || url.isEmpty()) {
                return true;
            }
            long downloadId = NewsFlashDownloadManager.getInstance().enqueueDownload(url, this);
            if (downloadId < 1) {
                return false;
            }
            // The checksum travels with the id so that the bytes can be stored under it, and the
            // slot name picks which setter receives the path.
            downloads.put(downloadId, new String[] {checksum, main ? "main" : "icon"});
            return true;
        }

        private void setPath(boolean main, String path) {
            if (main) {
                ad.setMainImgUri(path);
            } else {
                ad.setIconImgUri(path);
            }
        }

        @Override
        public void onDownloadComplete(long id, String fileUri) {
            // Each id counts only once; ids not from this loader, and any arriving after a
            // failure, change nothing.
            String[] image = downloads.remove(id);
            if (image == null || failed) {
                return;
            }
            String path = null;
            if (fileUri != null) {
                try {
                    File file = new File(fileUri);
                    byte[] data = new byte[(int) file.length()];
                    int read;
                    try (FileInputStream in = new FileInputStream(file)) {
                        read = in.read(data);
                    }
                    file.delete();
                    NewsFlash.log(Log.DEBUG, LOG_TAG, "read " + read + " bytes of " + ad.getPlacementName() + " image");
                    // The temporary file is already deleted; its bytes go to LocalFileManager
                    // together with its last path segment and the checksum, and the returned path
                    // becomes the ad's.
                    path = LocalFileManager.Instance().addFile(Uri.parse(fileUri).getLastPathSegment(), image[0], data);
                } catch (Exception e) {
                    NewsFlash.log(2, LOG_TAG, "reading downloaded image failed: " + e.getMessage());
                }
            }
            // Null here means one of three things: the download failed (null fileUri), reading
            // threw, or addFile returned null.
            if (path == null) {
                fail(image[1] + " image download failed");
                return;
            }
            setPath(image[1].equals("main"), path);
            if (downloads.isEmpty()) {
                finish();
            }
        }

        private void finish() {
            // Ads join in the order their images finish, not the order in which they were
            // requested.
            NativeAdPlacement placement = placements.get(ad.getPlacementName());
            if (placement == null) {
                placement = new NativeAdPlacement(ad.getPlacementName());
                placements.put(ad.getPlacementName(), placement);
            }
            placement.addNativeAd(ad);
            requester.imageDataDownloaded(ad.getPlacementName());
        }

        private void fail(String error) {
            failed = true;
            requester.imageDataFailed(ad.getPlacementName(), error);
        }
    }
}
