package games.my.heart.obbdownloader;

public final class BuildConfig {
    @Deprecated
    public static final String APPLICATION_ID = "games.my.heart.obbdownloader";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = true;
    public static final String FLAVOR = "";
    public static final String LIBRARY_PACKAGE_NAME = "games.my.heart.obbdownloader";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
