package com.quavotro.anesthesialedger;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quavotro.anesthesialedger";
  public static final String BUILD_TYPE = "profile";
  public static final int VERSION_CODE = 62;
  public static final String VERSION_NAME = "0.5.48";
}
