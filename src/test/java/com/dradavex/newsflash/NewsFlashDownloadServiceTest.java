/*
 * Drives NewsFlashDownloadService directly with start intents and checks the local broadcast it
 * sends back on the action named in each request. A request carries downloadId, actionMessage and
 * downloadUrl. The answer echoes the id with a success flag and, on success, the fileLocation of a
 * copy under newsflash/tmp. listen must run first, because it starts the game, the local server
 * and the service that start then uses.
 */
package com.dradavex.newsflash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class NewsFlashDownloadServiceTest extends NewsFlashHarness {
    /**
     * Holds every broadcast received on test.download, in arrival order. Tests wait on its size
     * rather than reading it at once.
     */
    private final List<Intent> answers = new ArrayList<>();

    private void start(long id, String url) {
        Intent request = new Intent().putExtra("downloadId", id).putExtra("actionMessage", "test.download");
        // Leaving the URL out when it is null lets a test send a request that the service must
        // reject.
        if (url != null) {
            request.putExtra("downloadUrl", url);
        }
        // Called directly rather than through startService, so the request reaches the service
        // without going through the harness's queue.
        service.onStartCommand(request, 0, 1);
    }

    private void listen() throws Exception {
        startGame("data");
        LocalBroadcastManager.getInstance(game).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, new IntentFilter("test.download"));
    }

    @Test
    public void downloadLandsInTmpAndIsBroadcastOnce() throws Exception {
        listen();
        start(7, NewsFlashConstants.assetURL + "img/ad1.png");
        waitFor("download", () -> !answers.isEmpty());

        Intent answer = answers.get(0);
        assertEquals(7, answer.getLongExtra("downloadId", 0));
        assertTrue(answer.getBooleanExtra("success", false));
        String location = answer.getStringExtra("fileLocation");
        assertTrue(location, location.endsWith("/newsflash/tmp/ad1.png"));
        // A byte-for-byte comparison with the file the server serves from its data directory
        // proves that the copy is complete.
        assertArrayEquals(Files.readAllBytes(new File(DATA, "data/assets/img/ad1.png").toPath()), Files.readAllBytes(new File(location).toPath()));
        // A second answer for the same request would show up here.
        assertEquals(1, answers.size());
    }

    @Test
    public void encodedSlashInTheLastSegmentStaysInTmp() throws Exception {
        listen();
        // %2F encodes a slash, yet the saved file still lands directly in tmp under the last name
        // part, not in a subdirectory.
        start(10, NewsFlashConstants.assetURL + "img%2Fad1.png");
        waitFor("download", () -> !answers.isEmpty());
        assertTrue(answers.get(0).getBooleanExtra("success", false));
        String location = answers.get(0).getStringExtra("fileLocation");
        assertTrue(location, location.endsWith("/newsflash/tmp/ad1.png"));
    }

    @Test
    public void badRequestsFailAndStatusFalseStopsTheService() throws Exception {
        listen();
        start(8, null);
        start(9, NewsFlashConstants.assetURL + "img/missing.png");
        // Both requests fail and are answered. The one with no URL answers first, as the next line
        // asserts.
        waitFor("answers", () -> answers.size() == 2);
        assertEquals(8, answers.get(0).getLongExtra("downloadId", 0));
        for (Intent answer : answers) {
            assertFalse(answer.getBooleanExtra("success", true));
        }
        // A failed answer carries no file location.
        assertNull(answers.get(0).getStringExtra("fileLocation"));

        // A status of false, sent apart from any download, makes the service stop itself.
        service.onStartCommand(new Intent().putExtra("status", false), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
