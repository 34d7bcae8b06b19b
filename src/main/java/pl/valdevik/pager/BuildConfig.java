package pl.valdevik.pager;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.valdevik.pager";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.4.2";
  public static final int SPLASH_TIME = 1500;
  public static final String API_URL = "http://pager.club.example/";
  public static final String SENDER_ID = "YOUR_SENDER_ID";
}
