/*
 * Runs downloads through NewsFlashDownloadService and routes each result back to its handler.
 * enqueueDownload needs NewsFlash's activity and registers one local broadcast receiver on first
 * use. It then numbers the download, stores its handler, and starts the service with the id, the
 * URL and the broadcast action. The service's broadcast returns the id, and onDownloadFinished
 * removes the handler and calls it once with the file location, or null on failure.
 */
package com.dradavex.newsflash;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

/**
 * Hands each download to NewsFlashDownloadService and passes the service's local broadcast on to
 * the handler that enqueued it. Ids start at 1, so an id below 1 means nothing was enqueued.
 */
public class NewsFlashDownloadManager {
    private static final String LOG_TAG = "NewsFlashDLManager";
    private static final String ACTION_DOWNLOAD_COMPLETE = "com.dradavex.newsflash.DOWNLOAD_COMPLETE";
    private static NewsFlashDownloadManager _instance = null;

    private long nextDownloadId = 1;
    private HashMap<Long, DownloadCompleteHandler> handlers = new HashMap<>();
    private BroadcastReceiver receiver = null;

    public static NewsFlashDownloadManager getInstance() {
        if (_instance == null) {
            _instance = new NewsFlashDownloadManager();
        }
        return _instance;
    }

    public long enqueueDownload(String url, DownloadCompleteHandler handler) {
        Activity activity = NewsFlash.getInstance().getActivity();
        if (activity == null) {
            NewsFlash.log(1, LOG_TAG, "enqueueDownload: no activity");
            return -1;
        }
        Context context = activity.getApplicationContext();
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onDownloadFinished(intent);
                }
            };
            // Registered once, on the application context, and kept for the manager's lifetime.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_DOWNLOAD_COMPLETE));
        }
        long downloadId = nextDownloadId++;
        // Stored before the service starts so that an early broadcast finds it, and removed again
        // when startService returns null because no such service could be found.
        handlers.put(downloadId, handler);

        Intent intent = new Intent(context, NewsFlashDownloadService.class);
        intent.putExtra("downloadId", downloadId);
        intent.putExtra("downloadUrl", url);
        intent.putExtra("actionMessage", ACTION_DOWNLOAD_COMPLETE);
        if (context.startService(intent) == null) {
            NewsFlash.log(1, LOG_TAG, "enqueueDownload: download service could not be started");
            handlers.remove(downloadId);
            return -1;
        }
        NewsFlash.log(Log.DEBUG, LOG_TAG, "enqueued " + downloadId + ": " + url);
        return downloadId;
    }

    private void onDownloadFinished(Intent intent) {
        // A missing id reads as 0, which no download ever has, so it reaches the no-handler
        // branch.
        long downloadId = intent.getLongExtra("downloadId", 0);
        DownloadCompleteHandler handler = handlers.remove(downloadId);
        if (handler == null) {
            NewsFlash.log(2, LOG_TAG, "no handler for download " + downloadId);
            return;
        }
        // A missing success extra counts as failure, and the location is then withheld even if one
        // is present.
        String fileLocation = intent.getBooleanExtra("success", false) ? intent.getStringExtra("fileLocation") : null;
        handler.onDownloadComplete(downloadId, fileLocation);
    }
}
