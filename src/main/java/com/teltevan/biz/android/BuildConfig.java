package com.teltevan.biz.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.teltevan.biz.android";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.8.2";
  public static final int VERSION_CODE = 2002000002;
}
