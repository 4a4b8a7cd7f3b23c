package com.dradavex.amazonlogin;

public final class R {
    private R() {
    }
}
