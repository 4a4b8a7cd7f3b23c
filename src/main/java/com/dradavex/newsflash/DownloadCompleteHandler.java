/*
 * Implementations match id to the download they enqueued and must check fileUri for null.
 */
package com.dradavex.newsflash;

/**
 * Told when a download enqueued with NewsFlashDownloadManager ends. fileUri is the downloaded
 * file's path, or null when the download failed.
 */
public interface DownloadCompleteHandler {
    void onDownloadComplete(long id, String fileUri);
}
