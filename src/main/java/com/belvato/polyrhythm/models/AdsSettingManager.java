package com.belvato.polyrhythm.models;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton pattern implementation to manage various global settings
 * related to ads displayed in the application. Settings currently
 * include if the user is on the paid version, and if the user
 * is within the EEA area.
 */
public class AdsSettingManager {
    private static AdsSettingManager singleton;
    private final SharedPreferences sharedPreferences;

    public static AdsSettingManager getInstance(Context context) {
        if (singleton == null) {
            singleton = new AdsSettingManager(context);
        }
        return singleton;
    }

    public AdsSettingManager(Context context) {
        // Uses the same package-named preferences file as SoundSettingManager, so keys across both
        // classes must not collide.
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    //Stores if the user is in the paid version stored in sharedPreferences
    public void setPaidVersion(boolean paidVersion) {
        // apply() changes the in-memory value at once and writes to disk later, so a following get
        // already sees it.
        sharedPreferences.edit().putBoolean(Constants.PAID_VERSION, paidVersion).apply();
    }
    public boolean getPaidVersion() {
        // False until a value is stored, so a fresh install counts as unpaid.
        return sharedPreferences.getBoolean(Constants.PAID_VERSION, false);
    }

    //Stores if the user is in the EEA area stored in sharedPreferences
    public void setIfEeaArea(boolean isEeaArea) {
        sharedPreferences.edit().putBoolean(Constants.EEA_AREA, isEeaArea).apply();
    }
    public boolean getIfEeaArea() {
        return sharedPreferences.getBoolean(Constants.EEA_AREA, false);
    }


}
