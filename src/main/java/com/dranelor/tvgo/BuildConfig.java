package com.dranelor.tvgo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.love.tv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "DB999999";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "0.11";
}
