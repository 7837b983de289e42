package com.ralvenex.unite.axess;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralvenex.unite.axess";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "axess";
  public static final int VERSION_CODE = 312;
  public static final String VERSION_NAME = "6.7.4.2";
  public static final long TIMESTAMP = 1771347368551L;
}
