package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play Games (the sign-in service is not rebuilt): answers the player a run
 * sets on PlayGames.
 */
public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        return PlayGames.answer("getCurrentPlayer", PlayGames.player);
    }
}
