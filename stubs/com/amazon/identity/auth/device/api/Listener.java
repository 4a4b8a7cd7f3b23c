package com.amazon.identity.auth.device.api;

/**
 * Stand-in for Login with Amazon (the sign-in service is not rebuilt): the answer of one call.
 */
public interface Listener<T, U> {
    void onSuccess(T result);
    void onError(U error);
}
