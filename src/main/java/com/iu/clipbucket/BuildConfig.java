package com.iu.clipbucket;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.iu.cloudstv";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "Cloudstv";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "1.0";

  public static final boolean isClipbucket = false;

  public static final boolean isFunnySofa = false;

  public static final boolean supportsRTL = false;
}
