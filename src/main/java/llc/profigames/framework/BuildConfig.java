package llc.profigames.framework;

public final class BuildConfig {
    public static final String APPLICATION_ID = "llc.profigames.pokerjet";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 3130;
    public static final String VERSION_NAME = "31.30";
}
