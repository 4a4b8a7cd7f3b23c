package com.dradavex.gamenative;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native (C++) code behind the plug-ins' native methods (the game is
 * not rebuilt): the Robolectric shadows in this package record each call here, so a run can
 * read them.
 */
public class GameNative {
    /** Each call as "Name(arg, …)", in the order made. */
    public static final List<String> calls = new ArrayList<String>();

    static void record(String method, String... args) {
        String call = method + "(" + String.join(", ", args) + ")";
        synchronized (calls) {
            calls.add(call);
        }
    }
}
