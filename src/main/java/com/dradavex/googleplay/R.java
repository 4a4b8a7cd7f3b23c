package com.dradavex.googleplay;

public final class R {
	private R() {}
}
