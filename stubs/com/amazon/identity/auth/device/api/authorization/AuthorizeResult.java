package com.amazon.identity.auth.device.api.authorization;

/**
 * Stand-in for Login with Amazon (the sign-in service is not rebuilt): the user and access
 * token an authorization answers with.
 */
public class AuthorizeResult {
    private final User user;
    private final String accessToken;

    AuthorizeResult(User user, String accessToken) {
        this.user = user;
        this.accessToken = accessToken;
    }

    public User getUser() {
        return user;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
