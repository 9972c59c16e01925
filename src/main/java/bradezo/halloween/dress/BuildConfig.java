package bradezo.halloween.dress;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "bradezo.halloween.dress";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GooglePlay";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.0.0.17";
}
