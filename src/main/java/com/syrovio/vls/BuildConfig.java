package com.syrovio.vls;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syrovio.multirc.vls";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "VLS";
  public static final int VERSION_CODE = 99;
  public static final String VERSION_NAME = "1.3";
}
