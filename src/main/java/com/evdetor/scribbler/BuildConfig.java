package com.evdetor.scribbler;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
