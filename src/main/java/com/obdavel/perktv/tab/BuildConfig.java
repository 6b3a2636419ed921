package com.obdavel.perktv.tab;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obdavel.perktv.tab";
  public static final String BUILD_TYPE = "ptv_tab_playstore";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "2.9.0";
}
