/*
 * Forwards every download-complete broadcast, with its context and intent unchanged, to the
 * BBBNativeAdManager singleton. It keeps no state of its own.
 */
package com.dradavex.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared in the manifest for DownloadManager.ACTION_DOWNLOAD_COMPLETE: hands each finished
 * download to BBBNativeAdManager.
 */
public class BBBNativeAdDownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		BBBNativeAdManager.getInstance().onDownloadComplete(context, intent);
	}
}
