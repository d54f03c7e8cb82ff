package com.app.beldevio.privacy;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.app.beldevio.privacy";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String CHECK_IN_SERVER_URL = "http://developer.example/apps/playandwinbalance/check_in_new.php";
  public static final String GET_CAMP_DETAILS_URL = "http://developer.example/apps/playandwinbalance/get_camp_details.php";
}
