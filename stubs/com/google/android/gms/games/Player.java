/*
 * The SDK's Player is an interface; this stub is a class that a run builds from an id and a name.
 */
package com.google.android.gms.games;

/**
 * Stand-in for Google Play Games (the sign-in service is not rebuilt): a signed-in player.
 */
public class Player {
    private final String playerId;
    private final String displayName;

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
