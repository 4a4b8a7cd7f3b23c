package com.dradavex.gamenative;

import com.dradavex.googleplay.GooglePlayAuth;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native side of GooglePlayAuth (the game is not rebuilt): a
 * Robolectric shadow that records each call in GameNative.calls.
 */
@Implements(GooglePlayAuth.class)
public class ShadowGooglePlayAuth {
    @Implementation protected static void onConnected() { GameNative.record("onConnected"); }
    @Implementation protected static void onConnectionFailed() { GameNative.record("onConnectionFailed"); }
    @Implementation protected static void onGooglePlayDidLogin() { GameNative.record("onGooglePlayDidLogin"); }
    @Implementation protected static void onGooglePlayDidLogout() { GameNative.record("onGooglePlayDidLogout"); }
    @Implementation protected static void onGooglePlayDidFail() { GameNative.record("onGooglePlayDidFail"); }
}
