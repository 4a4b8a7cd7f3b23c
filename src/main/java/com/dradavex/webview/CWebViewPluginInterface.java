/*
 * Forwards web view events to native code, tagging each one with the handle given at construction
 * so the static native callbacks know which object it belongs to. Only call is annotated, so it is
 * the one method the page's script can reach.
 */
package com.dradavex.webview;

import android.webkit.JavascriptInterface;

/**
 * Hands the web view's events to the game's web view object that instance identifies. The game's
 * native code implements the callbacks.
 */
public class CWebViewPluginInterface {
	private final long mInstance;

	public CWebViewPluginInterface(final CWebViewPlugin plugin, final long instance) {
		mInstance = instance;
	}

	// Called by the page's JavaScript as BridgeToGame.call(message).
	@JavascriptInterface
	public void call(final String message) {
		// Runs on the thread the WebView uses for JavaScript calls, which is not the main thread.
		CallFromJS(message);
	}

	public void CallFromJS(final String message) {
		OnCallFromJS(mInstance, message);
	}

	public void CallOnError(final String error) {
		OnError(mInstance, error);
	}

	public void CallOnLoaded(final String url) {
		OnLoaded(mInstance, url);
	}

	public void CallOnShowAnimComplete() {
		OnShowAnimComplete(mInstance);
	}

	public void CallOnCloseAnimComplete() {
		OnCloseAnimComplete(mInstance);
	}

	/**
	 * The callbacks are static, so the handle is passed explicitly.
	 */
	public static native void OnCallFromJS(long instance, String message);
	public static native void OnError(long instance, String error);
	public static native void OnLoaded(long instance, String url);
	public static native void OnShowAnimComplete(long instance);
	public static native void OnCloseAnimComplete(long instance);
}
