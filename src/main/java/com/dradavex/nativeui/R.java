package com.dradavex.nativeui;

public final class R
{
    private R() {}
}
