package com.dradavex.gamenative;

import com.dradavex.webview.CWebViewPluginInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native code behind CWebViewPluginInterface (the game is not rebuilt):
 * a Robolectric shadow that implements its native callbacks by keeping each call, so a run can
 * read what reached the game's web view objects. Registered in robolectric.properties.
 */
@Implements(CWebViewPluginInterface.class)
public class GameWebView {
    /** Each call as {instance, callback, message}, in the order made. */
    public static final List<String[]> calls = new ArrayList<String[]>();

    private static void keep(long instance, String callback, String message) {
        synchronized (calls) {
            calls.add(new String[] {String.valueOf(instance), callback, message});
        }
    }

    @Implementation protected static void OnCallFromJS(long instance, String message) { keep(instance, "OnCallFromJS", message); }
    @Implementation protected static void OnError(long instance, String error) { keep(instance, "OnError", error); }
    @Implementation protected static void OnLoaded(long instance, String url) { keep(instance, "OnLoaded", url); }
    @Implementation protected static void OnShowAnimComplete(long instance) { keep(instance, "OnShowAnimComplete", ""); }
    @Implementation protected static void OnCloseAnimComplete(long instance) { keep(instance, "OnCloseAnimComplete", ""); }
}
