package pam.i42.de.pamapp.util;

/**
 * Settings of this flavour (BewusstBesser).
 */
public class Global {

    public enum Mode {
        VARTA,
        BETTBIKE,
        BEWUSSTBESSER
    }

    public static final Mode MODE = Mode.BEWUSSTBESSER;

    // Backend category ids are mapped to local ids through the array resource category_merge.
    public static final boolean MATCH_CATEGORY = true;
    public static final boolean SHOW_ONBOARDING = true;
    public static final boolean SHOW_ONBOARDING_SMALL = true;
    // weeks until the small onboarding is shown again
    public static final int SMALL_ONBOARDING_TIME = 4;
    public static final boolean HAVE_NEWS = true;
    public static final boolean HAVE_TWO_TABBAR = false;
    public static final boolean HAVE_KEYWORDS = true;
    public static final boolean CAN_RATING = true;
    public static final boolean CAN_REPORT = true;

    // local category ids that pick the markers marker1..marker8
    public static final int MARKER1 = 1;
    public static final int MARKER2 = 2;
    public static final int MARKER3 = 3;
    public static final int MARKER4 = 4;
    public static final int MARKER5 = 5;
    public static final int MARKER6 = 6;
    public static final int MARKER7 = 7;
    public static final int MARKER8 = 8;
}
