package com.dradavex.unitygame;

public final class R {
   private R() {}
}
