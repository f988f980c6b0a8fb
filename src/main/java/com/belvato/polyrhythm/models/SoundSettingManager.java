/*
 * Keeps the user's sound choice and volume for a top and a bottom voice, plus a fixed catalogue of
 * selectable sounds. One lazily created instance reads and writes a SharedPreferences file named
 * after the package, the same file AdsSettingManager uses, under its own keys. Getters fall back
 * to defaults when nothing is saved, so reads work before any setter has run.
 */
package com.belvato.polyrhythm.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Manages various global settings related to the different sound choices
 * which can be chosen, and their respective volume levels.
 */
public class SoundSettingManager {


    private static SoundSettingManager singleton;
    private final SharedPreferences sharedPreferences;

    private static final String TOP_SOUND_VOLUME = "top_sound_volume";
    private static final String BOTTOM_SOUND_VOLUME = "bottom_sound_volume";
    private static final String TOP_SOUND_ID = "top_sound_id";
    private static final String BOTTOM_SOUND_ID = "bottom_sound_id";

    private ArrayList<SoundInfo>soundInfoArrayList;

    /**
     * The first caller's Context creates the instance; later calls ignore their context and return
     * that same instance.
     */
    public static SoundSettingManager getInstance(Context context) {
        if (singleton == null) {
            singleton = new SoundSettingManager(context);
        }
        return singleton;
    }

    private SoundSettingManager(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        createSoundInfoArrayList();
    }

    /**
     * Entries keep insertion order, which is the order getSoundInfoArrayList returns; display
     * names need not match IDs, e.g. "wooden_table" is shown as "Barrel 2".
     */
    private void createSoundInfoArrayList() {
        soundInfoArrayList = new ArrayList<>();
        //sound IDs paired with the names shown to the user
        soundInfoArrayList.add(new SoundInfo("wooden_barrel", "Barrel 1"));
        soundInfoArrayList.add(new SoundInfo("wooden_table", "Barrel 2"));
        soundInfoArrayList.add(new SoundInfo("bell", "Bell"));
        soundInfoArrayList.add(new SoundInfo("bongo", "Bongo"));
        soundInfoArrayList.add(new SoundInfo("metronome", "Click 1"));
        soundInfoArrayList.add(new SoundInfo("metronome_click", "Click 2"));
        soundInfoArrayList.add(new SoundInfo("cowbell", "Cowbell"));
        soundInfoArrayList.add(new SoundInfo("poly_kick", "Kick 1"));
        soundInfoArrayList.add(new SoundInfo("kick2", "Kick 2"));
        soundInfoArrayList.add(new SoundInfo("kick", "Kick 3"));
        soundInfoArrayList.add(new SoundInfo("poly_snare", "Snare 1"));
        soundInfoArrayList.add(new SoundInfo("snare", "Snare 2"));
        soundInfoArrayList.add(new SoundInfo("hit_wooden", "Wood"));
    }

    //GET/SET METHODS FOR SHARED PREFERENCES

    public float getTopSoundVolume() {
        // Returns 0.5f until setTopSoundVolume stores a value; the bottom volume has the same
        // default.
        return sharedPreferences.getFloat(TOP_SOUND_VOLUME, 0.5f);
    }
    public void setTopSoundVolume(float volume) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getter already sees the new value.
        sharedPreferences.edit().putFloat(TOP_SOUND_VOLUME, volume).apply();
    }

    public float getBottomSoundVolume() {
        return sharedPreferences.getFloat(BOTTOM_SOUND_VOLUME, 0.5f);
    }
    public void setBottomSoundVolume(float volume) {
        sharedPreferences.edit().putFloat(BOTTOM_SOUND_VOLUME, volume).apply();
    }

    public String getTopSoundID() {
        // Both ID defaults are catalogue entries: "poly_snare" is shown as "Snare 1" and the
        // bottom default "poly_kick" as "Kick 1".
        return sharedPreferences.getString(TOP_SOUND_ID, "poly_snare"); //default
    }
    public void setTopSoundID(String soundID) {
        sharedPreferences.edit().putString(TOP_SOUND_ID, soundID).apply();
    }

    public String getBottomSoundID() {
        return sharedPreferences.getString(BOTTOM_SOUND_ID, "poly_kick"); //default
    }
    public void setBottomSoundID(String soundID) {
        sharedPreferences.edit().putString(BOTTOM_SOUND_ID, soundID).apply();
    }


    /**
     * Returns the live list, not a copy, so a caller's changes are seen by every other user of the
     * singleton.
     */
    public ArrayList<SoundInfo> getSoundInfoArrayList(){
        return soundInfoArrayList;
    }
}
