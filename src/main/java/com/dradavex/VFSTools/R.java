package com.dradavex.VFSTools;

public final class R {

	private R(){
	}

}
