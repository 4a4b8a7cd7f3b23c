package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play Games (the sign-in service is not rebuilt): answers from the account
 * a run sets on PlayGames.
 */
public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return PlayGames.answer("isAuthenticated", new AuthenticationResult(PlayGames.player != null));
    }

    /** The sign-in screen: with no player the user cancels it. */
    public Task<AuthenticationResult> signIn() {
        return PlayGames.answer("signIn", new AuthenticationResult(PlayGames.player != null));
    }

    /**
     * This stub ignores both arguments, whereas the SDK requests the code for that server client
     * id.
     */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        return PlayGames.answer("requestServerSideAccess", PlayGames.serverAuthCode);
    }
}
