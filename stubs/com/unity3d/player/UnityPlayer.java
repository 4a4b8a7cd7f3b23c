package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt): it holds the game
 * activity and keeps every message sent to the game's objects, so a run can read them.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as {object, method, message}, in the order sent. */
    public static final List<String[]> sentMessages = new ArrayList<String[]>();

    /**
     * Unity would call the method on the named object; this stub only records the message.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[] {object, method, message});
        }
    }
}
