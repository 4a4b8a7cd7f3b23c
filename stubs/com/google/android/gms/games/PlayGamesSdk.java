package com.google.android.gms.games;

import android.content.Context;

/**
 * Stand-in for Google Play Games (the sign-in service is not rebuilt): must be initialized
 * before PlayGames hands out a client.
 */
public class PlayGamesSdk {
    static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
