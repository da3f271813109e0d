package com.dorsanex.coloring;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "1.1.27";
  public static final String APPLICATION_ID = "com.dorsanex.coloring";
}
