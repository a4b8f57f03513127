package pam.i42.de.pamapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "de.i42.bewusstbesser";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "BewusstBesser";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "1.3.0";
}
