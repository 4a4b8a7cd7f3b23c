package com.amazon.identity.auth.device.api.authorization;

/**
 * Stand-in for Login with Amazon (the sign-in service is not rebuilt): a named permission an
 * authorization asks for.
 */
public class Scope {
    final String name;

    Scope(String name) {
        this.name = name;
    }
}
