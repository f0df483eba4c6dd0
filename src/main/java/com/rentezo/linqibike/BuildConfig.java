package com.rentezo.linqibike;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
