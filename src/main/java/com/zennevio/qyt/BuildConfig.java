package com.zennevio.qyt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zennevio.qyt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final String H5_INDEX = "https://server.example:9085/";
  public static final String API_SERVER = "https://server.example:9085/";
  public static final String VERSION_NAME = "1.3.2";
  public static final int VERSION_CODE = 33;
  public static final String VERSION_ALIAS = "企业通";
}
