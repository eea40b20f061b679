package com.dalredex.patient;

// API_URL, IDEAL_POST_CODE_URL, BLOG_URL and ACTION_URL can be overridden by the system properties
// patient.api.url, patient.postcode.url, patient.blog.url and patient.action.url (e.g. to point runs at
// a server on this machine); each defaults to the address written here.
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalredex.patient";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 150;
  public static final String VERSION_NAME = "1.5.0";
  public static final boolean REPORT_CRASHES = true;
  public static final String API_URL = System.getProperty("patient.api.url", "https://api.telehealth.example");
  public static final String IDEAL_POST_CODE_URL = System.getProperty("patient.postcode.url", "https://api.ideal-postcodes.co.uk");
  public static final String BLOG_URL = System.getProperty("patient.blog.url", "https://wp-blog-api.telehealth.example");
  public static final String WEB_POLICIES_URL = "https://static.telehealth.example/static_files/cmh_policies/";
  public static final String ACTION_URL = System.getProperty("patient.action.url", "wss://api.telehealth.example/cable");
  public static final int CORPORATE_ID_PRIORY = 64;
  public static final int CORPORATE_ID_CAREFIRST = 65;
  public static final int CORPORATE_ID_ALLDAYDR = 66;
  public static final String BUILD_TIME = "2022-10-23T14:56Z";
  public static final String KEY_IS_FORCE_UPDATE_REQUIRED = "android_force_update_required";
  public static final String KEY_CURRENT_FORCE_UPDATE_VERSION = "android_force_update_current_version";
  public static final String KEY_FORCE_UPDATE_URL = "android_force_update_store_url";
}
