package com.my.defense;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.my.defense";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "26.0.88689";
  public static final int VERSION_CODE = 88689;
}
