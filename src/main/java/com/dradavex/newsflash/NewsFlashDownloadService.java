/*
 * Runs downloads in the background for intents sent to this service. onStartCommand checks the
 * extras and hands each valid request to a thread pool, where downloadPackage streams the URL into
 * a newsflash/tmp folder. That folder sits under the app's external downloads directory or, if
 * that fails, its internal files directory. Results go out as local broadcasts on the caller's
 * action name, carrying downloadId, success and, once a file was opened, fileLocation.
 * mLocalBroadcastManager is set in onCreate and must exist before any download reports back. An
 * intent with status set to false shuts the pool down and stops the service.
 */
package com.dradavex.newsflash;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NewsFlashDownloadService extends Service {
    private LocalBroadcastManager mLocalBroadcastManager;
    private static final String LOG_TAG = "NewsFlashDLService";

    public NewsFlashDownloadService() {
    }

    /**
     * Accepts a request only when downloadId is positive and both the URL and the action name are
     * non-empty. A missing downloadId reads as 0 and fails the check.
     */
    private boolean checkParams(Intent intent)
    {
        long downloadId = intent.getLongExtra("downloadId", 0);
        String url = intent.getStringExtra("downloadUrl");
        String actionMessage = intent.getStringExtra("actionMessage");

        return (downloadId > 0 && url != null && !url.isEmpty() && actionMessage != null && !actionMessage.isEmpty());
    }

    /**
     * Runs on a pool thread and reports its result as a broadcast. The success branch sends its
     * broadcast and returns early; every other path falls through to the failure tail.
     */
    private void downloadPackage(Intent intent){
        NewsFlash.log(Log.INFO, LOG_TAG, "Start Download");

        // Get params
        long downloadId = intent.getLongExtra("downloadId", 0);
        String url = intent.getStringExtra("downloadUrl");
        String actionMessage = intent.getStringExtra("actionMessage");

        // Build callback intent
        final Intent callbackIntent = new Intent(actionMessage);
        callbackIntent.putExtra("downloadId", downloadId);

        InputStream input = null;
        OutputStream output = null;
        String filename = null;
        try {
            URL urlObj = new URL(url);
            URLConnection connection = urlObj.openConnection();
            connection.connect();
            input = new BufferedInputStream(connection.getInputStream());
            // Only the decoded last segment's final name is kept, so an encoded "/" in it never
            // leads out of the directory.
            String name = new File(String.valueOf(Uri.parse(url).getLastPathSegment())).getName();
            // The external directory is used only while storage is mounted. Any exception there
            // leaves output null, so the internal directory below is tried next.
            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                try {
                    File cache = new File(NewsFlash.getInstance().getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/newsflash/tmp/");
                    if (!cache.exists()) {
                        cache.mkdirs();
                        cache.deleteOnExit();
                    }
                    // A later download whose URL ends in the same name writes to this same path,
                    // and FileOutputStream truncates the earlier file.
                    filename = cache.getAbsolutePath() + "/" + name;
                    output = new FileOutputStream(filename);
                    // fileLocation is added as soon as the stream opens, so a failure broadcast
                    // sent after a copy error still carries the path.
                    callbackIntent.putExtra("fileLocation", filename);
                }
                catch(Exception e){
                    NewsFlash.log(Log.VERBOSE, LOG_TAG,"Error Creating output stream in downloads, trying internal file dir: " + e.getMessage());
                }
            }
            // Reached when storage is not mounted or the external file could not be opened.
            if(output == null){
                try {
                    File cache = new File(NewsFlash.getInstance().getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/newsflash/tmp/");
                    if (!cache.exists()) {
                        cache.mkdirs();
                        cache.deleteOnExit();
                    }
                    filename = cache.getAbsolutePath() + "/" + name;
                    output = new FileOutputStream(filename);
                    callbackIntent.putExtra("fileLocation", filename);
                }
                catch(Exception e){
                    NewsFlash.log(1, LOG_TAG,"Error Creating output stream internal file dir, failure: " + e.getMessage());
                }

            }
            // If neither directory could be opened, the body is never read and control falls
            // through to the failure broadcast.
            if(output != null){
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

                NewsFlash.log(Log.DEBUG, LOG_TAG, "Download Succeeded");
                callbackIntent.putExtra("success", true);
                mLocalBroadcastManager.sendBroadcast(callbackIntent);
                return;
            }

        }
        catch(IOException e){
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "IOException caught during download: " + e.getMessage());
        }

        // Failure: clean up streams and report
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.flush();
                output.close();
            }
        } catch(IOException inner){
            //intentionally ignored
        }
        NewsFlash.log(1, LOG_TAG, "Download Failed");
        callbackIntent.putExtra("success", false);
        mLocalBroadcastManager.sendBroadcast(callbackIntent);
    }

    /**
     * The pool has a fixed size of twice the core count, for example 8 threads on a 4-core device.
     * Further requests wait in the unbounded queue.
     */
    int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    ThreadPoolExecutor executor = new ThreadPoolExecutor(
            NUMBER_OF_CORES*2,
            NUMBER_OF_CORES*2,
            5,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadPoolExecutor.CallerRunsPolicy());

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        NewsFlash.log(Log.VERBOSE, LOG_TAG, "Download Service was created");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        NewsFlash.log(Log.VERBOSE, LOG_TAG, "Download Service was destroyed");
        // shutdownNow interrupts running downloads and discards queued ones, so their callbacks
        // may never be sent.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        NewsFlash.log(Log.VERBOSE, LOG_TAG, "Download Service start command");
        // status defaults to true, so an intent without it counts as a download request; only an
        // explicit false stops the service.
        if(intent.getBooleanExtra("status",true)) {
            if(!checkParams(intent)) {
                // A rejected request still gets a failure broadcast when it names an action, with
                // downloadId possibly 0.
                if(intent.getStringExtra("actionMessage") != null){
                    final Intent callbackIntent = new Intent(intent.getStringExtra("actionMessage"));
                    callbackIntent.putExtra("downloadId",intent.getLongExtra("downloadId", 0));
                    callbackIntent.putExtra("success", false);
                    mLocalBroadcastManager.sendBroadcast(callbackIntent);
                }
                return START_NOT_STICKY;
            }
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Download Service executing download");
            // The intent is captured and read on the pool thread, so onStartCommand returns
            // without waiting for the network.
            executor.execute(new Runnable() {
                public void run() {
                    downloadPackage(intent);
                }
            });
        }
        else{
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Download Service intent to kill received");
            executor.shutdownNow();
            stopSelf();
        }
        return START_NOT_STICKY;
    }
}
