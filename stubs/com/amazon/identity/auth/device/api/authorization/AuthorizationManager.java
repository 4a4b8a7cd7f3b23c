package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

/**
 * Stand-in for Login with Amazon (the sign-in service is not rebuilt). A run sets the account:
 * the user who signs in (none: the sign-in is cancelled), the token this device holds (none:
 * not signed in on this device) and the call that answers with an error.
 */
public class AuthorizationManager {
    public static User user;
    public static String accessToken;
    /** "authorize", "getToken", "fetch" or "signOut": that call fails; null: none does. */
    public static String failing;

    /** The sign-in screen opens; its answer reaches the context's listener when the app resumes. */
    public static void authorize(AuthorizeRequest request) {
        request.context.answerOnResume(listener -> {
            if ("authorize".equals(failing)) {
                listener.onError(new AuthError("authorize failed"));
            } else if (user != null) {
                listener.onSuccess(new AuthorizeResult(user, accessToken));
            } else {
                listener.onCancel(new AuthCancellation());
            }
        });
    }

    /**
     * This stub ignores the context and the scopes and answers with the run's token and no user,
     * whereas the SDK looks up a token for the scopes asked.
     */
    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        if ("getToken".equals(failing)) {
            listener.onError(new AuthError("getToken failed"));
        } else {
            listener.onSuccess(new AuthorizeResult(null, accessToken));
        }
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        if ("signOut".equals(failing)) {
            listener.onError(new AuthError("signOut failed"));
            return;
        }
        user = null;
        accessToken = null;
        listener.onSuccess(null);
    }
}
