/*
 * Implemented by the game and kept per placement by NewsFlash, which forwards the request results
 * and the whole-placement image result to it. The show, click and dismiss methods receive report
 * params from getReportParams (event, placement, ids); the click's params also carry the URL.
 * onShowFailed's params hold only a reason.
 */
package com.dradavex.newsflash;

import org.json.JSONObject;

/**
 * Receives the events of one placement: its request and image downloads from NewsFlash and the
 * requester, and the show, click and dismiss events of the layouts that display its ads.
 */
public interface NewsFlashDelegate {
    void onJsonDataDownloaded(String placement);
    void onJsonDataFailed(String placement, String error);
    void onImageDataDownloaded(String placement, int index);
    void onImageDataFailed(String placement, int index, String error);
    void onImageDataDownloadComplete(String placement);

    void onShowSucceeded(JSONObject params);
    void onShowFailed(String error, JSONObject params);
    void onAdClicked(String url, JSONObject params);
    void onDismissed(JSONObject params);

    /**
     * The store's price text for a product button, or null when there is none.
     */
    String getLocalizedPrice(String productId);
}
