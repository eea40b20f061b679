package com.dalredex.patient;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalredex.patient";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 150;
  public static final String VERSION_NAME = "1.5.0";
  public static final boolean REPORT_CRASHES = true;
  public static final String API_URL = "https://api.telehealth.example";
  public static final String IDEAL_POST_CODE_URL = "https://api.ideal-postcodes.co.uk";
  public static final String BLOG_URL = "https://wp-blog-api.telehealth.example";
  public static final String WEB_POLICIES_URL = "https://static.telehealth.example/static_files/cmh_policies/";
  public static final String ACTION_URL = "wss://api.telehealth.example/cable";
  public static final int CORPORATE_ID_PRIORY = 64;
  public static final int CORPORATE_ID_CAREFIRST = 65;
  public static final int CORPORATE_ID_ALLDAYDR = 66;
  public static final String BUILD_TIME = "2022-10-23T14:56Z";
  public static final String KEY_IS_FORCE_UPDATE_REQUIRED = "android_force_update_required";
  public static final String KEY_CURRENT_FORCE_UPDATE_VERSION = "android_force_update_current_version";
  public static final String KEY_FORCE_UPDATE_URL = "android_force_update_store_url";
}
