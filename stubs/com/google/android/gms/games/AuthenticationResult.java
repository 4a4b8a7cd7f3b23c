package com.google.android.gms.games;

/**
 * Stand-in for Google Play Games (the sign-in service is not rebuilt): whether a player is
 * signed in.
 */
public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
