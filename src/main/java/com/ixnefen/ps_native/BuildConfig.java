package com.ixnefen.ps_native;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixnefen.ps_native";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.7.6.1-20171214-2130R";
  // Fields from build type: release
  public static final String AAC_VERSION = "0.1.5-20170802";
  public static final String BASE_VERSION = "PI_iLiveBase-20171031-0945-1761-nocmn";
  public static final String IJK_VERSION = "1.7.6.1-201712111130";
  public static final String PSD_VERSION = "1.7.6.1-201712111100";
  public static final String PSL_VERSION = "1.7.6.1-20171213R02";
}
