package com.amazon.identity.auth.device.api.authorization;

/**
 * Stand-in for Login with Amazon (the sign-in service is not rebuilt): an authorization that
 * nobody signed in to.
 */
public class AuthCancellation {
}
