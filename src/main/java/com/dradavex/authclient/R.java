package com.dradavex.authclient;

public final class R {
    private R() {
    }
}
