package com.zalrilio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalrilio.AAAuton";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "AAAuton";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "2.7.0";
}
