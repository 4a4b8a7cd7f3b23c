/*
 * Tests BBBNativeAdManager through the NewsFlash harness: a native ad is created for the NewsFlash
 * network while its "newsflash" placement is loading, and the tests check the messages sent to the
 * game and the stored placement. Ad images given as file URLs store the ad at once. Remote images
 * go through Robolectric's shadow DownloadManager, and the ad is stored only after both downloads
 * finish. One failed download fails the load instead. Every loading test ends with drain, so a
 * load it began cannot finish inside a later test.
 */
package com.dradavex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.dradavex.newsflash.NewsFlashConstants;
import com.dradavex.newsflash.NewsFlashHarness;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class NativeAdManagerTest extends NewsFlashHarness {
    /**
     * The NewsFlash network as registered with the broadcaster, passed to createNativeAd as the
     * network that owns the ad.
     */
    private BBBNetwork network;

    /** The mediator loads its "newsflash" placement, so the NewsFlash network is the one loading. */
    private void startLoading() throws Exception {
        startGame("data");
        // Broadcaster listeners are looked up by name. This cast expects the "BBBNewsFlash" entry
        // to be a BBBNetwork.
        network = (BBBNetwork) BBBEventBroadcaster.getInstance().listeners.get("BBBNewsFlash");
        BBBMediator.loadPlacement("newsflash", "");
    }

    /** Lets the NewsFlash load that startLoading began end within the test. */
    private void drain() {
        // The load counts as ended once the game has been sent at least one
        // "imageDataDownloadComplete".
        waitFor("NewsFlash load", () -> !sent("imageDataDownloadComplete").isEmpty());
    }

    private static File image(String name) {
        // Picks an image from the game data that startGame("data") set up under DATA.
        return new File(DATA, "data/assets/img/" + name + ".png");
    }

    /** Plays the download manager: each request ends with status, its file being image. */
    private void finishDownload(long id, int status, File image) {
        Context app = BBBAds.getContext();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request request = downloads.getRequest(id);
        // Pointing the request at a local file lets the manager read a real image once the
        // download reports success.
        request.setDestinationUri(Uri.fromFile(image));
        shadowOf(request).setStatus(status);
        // The completion broadcast carries only the id, so the manager must map ids back to its
        // own requests. Idling the main looper runs its receiver before this method returns.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileUrlsStoreTheAdAtOnce() throws Exception {
        startLoading();
        String mainImg = Uri.fromFile(image("ad0")).toString();
        BBBNativeAdManager.createNativeAd(network, "native-files", "Title", "Body",
                mainImg, Uri.fromFile(image("icon0")).toString(), "Go", new HashMap<String, Object>());
        // The load message joins the network name and placement with "&".
        assertEquals(List.of("NewsFlash&newsflash"), sent("adDidLoad"));
        assertNotNull(BBBNativeAdManager.getInstance().getNativeAdPlacement("native-files"));
        // the game reads the stored placement as JSON
        JSONArray ads = new JSONArray(BBBNativeAdManager.getNativePlacementJson("native-files"));
        assertEquals(1, ads.length());
        assertEquals("Title", ads.getJSONObject(0).getString("title"));
        assertEquals(mainImg, ads.getJSONObject(0).getString("main_image"));
        drain();
    }

    @Test
    public void remoteImagesAreStoredWhenBothDownloadsComplete() throws Exception {
        // The remote cases mark external storage mounted; the file-URL case runs without it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startLoading();
        BBBNativeAdManager.createNativeAd(network, "native-remote", "Title", "Body",
                NewsFlashConstants.assetURL + "img/ad1.png", NewsFlashConstants.assetURL + "img/icon1.png", "Go", new HashMap<String, Object>());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) BBBAds.getContext().getSystemService(Context.DOWNLOAD_SERVICE));
        // Each remote URL becomes its own download request: one for the main image and one for the
        // icon.
        assertEquals(2, downloads.getRequestCount());
        assertTrue("hidden downloads need it", List.of(BBBAds.getContext().getPackageManager().getPackageInfo(BBBAds.getContext().getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains("android.permission.DOWNLOAD_WITHOUT_NOTIFICATION"));

        finishDownload(0, DownloadManager.STATUS_SUCCESSFUL, image("ad1"));
        // With only the main image done, the ad is not stored yet. Storing waits for both
        // downloads.
        assertNull(BBBNativeAdManager.getInstance().getNativeAdPlacement("native-remote"));
        finishDownload(1, DownloadManager.STATUS_SUCCESSFUL, image("icon1"));
        assertNotNull(BBBNativeAdManager.getInstance().getNativeAdPlacement("native-remote"));
        assertEquals(List.of("NewsFlash&newsflash"), sent("adDidLoad"));
        drain();
    }

    @Test
    public void failedImageFailsTheLoad() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startLoading();
        BBBNativeAdManager.createNativeAd(network, "native-failed", "Title", "Body",
                NewsFlashConstants.assetURL + "img/ad1.png", NewsFlashConstants.assetURL + "img/icon1.png", "Go", new HashMap<String, Object>());
        finishDownload(0, DownloadManager.STATUS_FAILED, image("ad1"));
        // The failure message has an empty network name, then the placement, an error code and a
        // JSON reason that carries the raw status. STATUS_FAILED is 16 in DownloadManager. No ad
        // is stored.
        assertEquals(List.of("&newsflash&NATIVEAD_IMAGE_LOAD_FAILED {\"reason\":\"download manager status 16\"}"), sent("adDidFailLoad"));
        assertNull(BBBNativeAdManager.getInstance().getNativeAdPlacement("native-failed"));
        drain();
    }

    @Test
    public void bridgeGivesNewsFlashPlacementJsonAndReports() throws Exception {
        startGame("data");
        // Runs the harness's full newsflash load, so the placement holds the three ads it serves.
        load("");
        JSONArray ads = new JSONArray(BBBNativeAdManager.getNativePlacementJson("newsflash"));
        assertEquals(3, ads.length());
        assertEquals("cross-1", ads.getJSONObject(1).getJSONObject("advertiser_data").getString("id"));
        // For this placement "main_image" is a local file path rather than a URL.
        assertTrue(new File(ads.getJSONObject(1).getString("main_image")).isFile());

        int id = ads.getJSONObject(1).getInt("id");
        // Reports go by numeric ad id and placement. Each should reach the harness as one report
        // for the ad's advertiser id "cross-1".
        BBBNativeAdManager.reportNativeAdImpression(id, "newsflash");
        BBBNativeAdManager.reportNativeAdClick(id, "newsflash");
        BBBNativeAdManager.reportNativeAdDelete(id, "newsflash");
        waitFor("reports", () -> reports("impression", "cross-1").size() + reports("click", "cross-1").size()
                + reports("delete", "cross-1").size() == 3);
        // An unknown placement yields an empty string, not an empty JSON array.
        assertEquals("", BBBNativeAdManager.getNativePlacementJson("unknown"));
    }
}
