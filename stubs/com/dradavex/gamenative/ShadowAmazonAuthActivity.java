/*
 * Robolectric shadow that replaces AmazonAuthActivity's native callbacks; each one appends its
 * name and arguments to GameNative.calls.
 */
package com.dradavex.gamenative;

import com.dradavex.amazonlogin.AmazonAuthActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native side of AmazonAuthActivity (the game is not rebuilt): a
 * Robolectric shadow that records each call in GameNative.calls.
 */
@Implements(AmazonAuthActivity.class)
public class ShadowAmazonAuthActivity {
    @Implementation protected static void OnSuccess() { GameNative.record("OnSuccess"); }
    @Implementation protected static void OnError() { GameNative.record("OnError"); }
    @Implementation protected static void OnCancel() { GameNative.record("OnCancel"); }
    @Implementation protected static void OnTokenAuthFailed() { GameNative.record("OnTokenAuthFailed"); }
    @Implementation protected static void OnLogoutSuccess() { GameNative.record("OnLogoutSuccess"); }
    @Implementation protected static void OnLogoutError() { GameNative.record("OnLogoutError"); }
    @Implementation protected static void SetProfileData(String id, String name) { GameNative.record("SetProfileData", id, name); }
    @Implementation protected static void SetAuthToken(String token) { GameNative.record("SetAuthToken", token); }
}
