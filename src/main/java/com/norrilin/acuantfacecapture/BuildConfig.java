package com.norrilin.acuantfacecapture;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.norrilin.acuantfacecapture";
  public static final String BUILD_TYPE = "debug";
}
