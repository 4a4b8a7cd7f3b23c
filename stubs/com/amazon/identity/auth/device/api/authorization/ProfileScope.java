package com.amazon.identity.auth.device.api.authorization;

/**
 * Stand-in for Login with Amazon (the sign-in service is not rebuilt): the profile scopes.
 */
public class ProfileScope {
    public static Scope profile() {
        return new Scope("profile");
    }

    public static Scope userId() {
        return new Scope("profile:user_id");
    }
}
