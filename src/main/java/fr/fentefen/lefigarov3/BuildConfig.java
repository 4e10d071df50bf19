package fr.fentefen.lefigarov3;

/**
 * Build constants of the app (the Android build generates this class; the Maven build keeps it here).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.fenbelix.figarogolf";
    public static final int VERSION_CODE = 17;
    public static final String VERSION_NAME = "2.0.9";
}
