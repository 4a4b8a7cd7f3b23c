package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

import java.util.function.Consumer;

/**
 * Stand-in for Login with Amazon (the sign-in service is not rebuilt): holds the authorize
 * listener and hands it a pending answer when the activity resumes.
 */
public class RequestContext {
    private AuthorizeListener listener;
    private Consumer<AuthorizeListener> pendingAnswer;

    /**
     * This stub ignores the activity, whereas the SDK's request context is bound to it.
     */
    public static RequestContext create(Activity activity) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        Consumer<AuthorizeListener> answer = pendingAnswer;
        pendingAnswer = null;
        if (answer != null) {
            answer.accept(listener);
        }
    }

    /** Stand-in only: AuthorizationManager.authorize leaves its answer here. */
    public void answerOnResume(Consumer<AuthorizeListener> answer) {
        pendingAnswer = answer;
    }
}
