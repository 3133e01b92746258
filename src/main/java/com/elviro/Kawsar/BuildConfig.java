package com.elviro.Kawsar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.elviro.pajoohan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pajoohan";
  public static final int VERSION_CODE = 5100;
  public static final String VERSION_NAME = "5.1.0.0";
  public static final String BaseUrl = "https://webapi.library-app.example/v1";
  public static final String SiteUrl = "https://library-app.example";
}
