package com.normedor.booster.free.pro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.normedor.booster.free.pro";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.8";
  public static final int VERSION_CODE = 18;
}
