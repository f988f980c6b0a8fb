package com.belvato.polyrhythm.models;

/**
 * Used to store global Constants which are used throughout the application
 */
public final class Constants {

    //Polyrhythm Privacy Policy URL
    public static final String PRIVACY_POLICY_URL = "https://app-maker.example/policy/polyrhythm_android.html";

    //Google Admob Ad Unit Ids
    public static final String PUBLISHER_ID = "pub-XXXXXXXXXXXXXXXX";
    public static final String NATIVE_SPLASH = "ca-app-pub-XXXXXXXXXXXXXXXX/NATIVE_SPLASH_UNIT_ID";
    public static final String BANNER_MAIN = "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_MAIN_UNIT_ID";

    //shared preference keys
    public static final String PAID_VERSION = "paid_version";
    /**
     * Renaming a key orphans values already saved under the old name, which then read back as
     * defaults.
     */
    public static final String EEA_AREA = "EEA_area";

}
