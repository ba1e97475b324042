package com.cyderel.classicmania5;

public final class BuildConfig {
	public static final String APPLICATION_ID = "com.cyderel.classicmania5";
	public static final String BUILD_TYPE = "release";
	public static final boolean DEBUG = false;
	public static final int VERSION_CODE = 50;
	public static final String VERSION_NAME = "1.50";
}
