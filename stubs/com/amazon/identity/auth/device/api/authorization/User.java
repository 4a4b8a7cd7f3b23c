package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

/**
 * Stand-in for Login with Amazon (the sign-in service is not rebuilt): an Amazon user; a run
 * signs one in by setting AuthorizationManager.user.
 */
public class User {
    private final String userId;
    private final String userName;

    public User(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /** Answers the signed-in user's profile, or an error when nobody is signed in. */
    public static void fetch(Context context, Listener<User, AuthError> listener) {
        if ("fetch".equals(AuthorizationManager.failing) || AuthorizationManager.user == null) {
            listener.onError(new AuthError("fetch failed"));
        } else {
            listener.onSuccess(AuthorizationManager.user);
        }
    }
}
