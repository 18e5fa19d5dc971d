package com.LandaRex.McRoom;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.Bralatro.SpaceMaster";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String ENVIRONMENT = "Spacemaster";
  public static final String FLAVOR = "cpi";
  public static final boolean SERVICEEXISTS = false;
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "2.0.1";
}
