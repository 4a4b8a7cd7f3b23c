package com.amazon.identity.auth.device;

/**
 * Stand-in for Login with Amazon (the sign-in service is not rebuilt): the error a failed
 * call answers with.
 */
public class AuthError extends Exception {
    /**
     * This stub's error carries only a message, unlike the SDK's AuthError, which also reports an
     * error type.
     */
    public AuthError(String message) {
        super(message);
    }
}
