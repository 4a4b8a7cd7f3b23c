/*
 * Covers how the NewsFlash placement loads. A mediator load fetches the ad JSON and only the
 * images of the requested range. Init data is fetched once and then read back from
 * SharedPreferences. An empty answer, missing data and a silent server each fail the load with a
 * distinct message. Results are read from the messages sent to UnityAdManager and from the local
 * server's request log.
 */
package com.dradavex.newsflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.dradavex.unitygame.MasterPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

public class NewsFlashLoadTest extends NewsFlashHarness {

    @Test
    public void mediatorLoadDownloadsImagesOfTheRequestedRange() throws Exception {
        startGame("data");
        // start=1&range=5 skips the ad at index 0. With three ads served, entries 1 and 2 load,
        // which gives two image messages, ad1, icon1, ad2 and icon2 requests, and no ad0 or icon0.
        load("start=1&range=5");

        assertEquals(List.of("NewsFlash&newsflash"), sent("adDidLoad"));
        assertEquals(3, new JSONArray(sent("newsFlashJsonDataDownloaded").get(0)).length());
        assertEquals(List.of("newsflash", "newsflash"), sent("newsFlashImageDataDownloaded"));
        // One completion message follows both image messages.
        assertEquals(List.of("newsflash"), sent("imageDataDownloadComplete"));
        assertEquals(2, NativeAdManager.getInstance().getNativeAdPlacement("newsflash").getNativeAds().size());
        for (String image : new String[] {"ad1", "icon1", "ad2", "icon2"}) {
            assertTrue(image, server.requests.contains("GET /assets/img/" + image + ".png"));
        }
        assertFalse(server.requests.contains("GET /assets/img/ad0.png"));
        assertFalse(server.requests.contains("GET /assets/img/icon0.png"));
    }

    @Test
    public void initIsFetchedOnceThenTakenFromItsCache() throws Exception {
        startGame("data");
        // Both the file name of the cache and its key are built from the package name. The value
        // stored is the init JSON.
        SharedPreferences cache = game.getSharedPreferences(game.getPackageName() + "newsflash.cached.init", 0);
        JSONArray assets = new JSONObject(new String(Files.readAllBytes(new File(DATA, "data/init.json").toPath()))).getJSONArray("assets");
        // Waits for the cache entry and also for the first two assets listed in init.json to be
        // stored under their checksums.
        waitFor("init and its assets", () -> cache.contains(game.getPackageName())
                && LocalFileManager.Instance().hasFile(assets.optJSONObject(0).optString("checksum"))
                && LocalFileManager.Instance().hasFile(assets.optJSONObject(1).optString("checksum")));
        long offset = NewsFlash.getInstance().getOffsetTime();
        assertTrue("offset " + offset, offset >= 0 && offset < 10000);

        JSONObject cached = new JSONObject(cache.getString(game.getPackageName(), null));
        // The cached copy must record the same offset under internal_last_offset_time.
        assertEquals(offset, cached.getLong("internal_last_offset_time"));
        // Writing 777 into the cache and building a new activity shows that the next start takes
        // the offset from the cache. It reads 777, and GET /init stays at a single request.
        cache.edit().putString(game.getPackageName(), cached.put("internal_last_offset_time", 777).toString()).commit();
        game = Robolectric.buildActivity(MasterPlayerActivity.class).setup().get();
        assertEquals(Long.valueOf(777), NewsFlash.getInstance().getOffsetTime());
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("GET /init")).count());
    }

    @Test
    public void emptyAnswerServerErrorAndTimeoutFailTheLoad() throws Exception {
        startGame("data-empty");
        load("");
        assertEquals(List.of("newsflash&Response contained no data"), sent("newsFlashJsonDataFailed"));
        assertEquals(1, sent("adDidFailLoad").size());

        // Serving a directory that does not exist must fail the load with Result was null and a
        // NETWORK_LOAD_FAILED failure.
        serve("no-such-data");
        UnityPlayer.sentMessages.clear();
        load("");
        assertEquals(List.of("newsflash&Result was null"), sent("newsFlashJsonDataFailed"));
        assertTrue(sent("adDidFailLoad").get(0).startsWith("&newsflash&NETWORK_LOAD_FAILED"));

        // The socket has a backlog of 1 and never accepts, so a connection gets no answer and the
        // request runs into its timeout.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            NewsFlashConstants.baseURL = "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/ads";
            UnityPlayer.sentMessages.clear();
            long start = System.currentTimeMillis();
            load("");
            // The load must take at least 15 seconds before it reports Request Time out, and
            // waitFor's 20-second limit bounds the wait.
            assertTrue("15 s timeout", System.currentTimeMillis() - start >= 15000);
            assertEquals(List.of("newsflash&Request Time out"), sent("newsFlashJsonDataFailed"));
        }
    }
}
