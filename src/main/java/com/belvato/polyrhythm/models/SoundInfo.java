/*
 * Pairs a sound's ID, the value saved as a chosen sound, with the name shown to the user; neither
 * changes after construction.
 */
package com.belvato.polyrhythm.models;

public class SoundInfo {

    private String soundID;
    private String displaySoundName;

    public SoundInfo(String soundID, String displaySoundName) {
        this.soundID = soundID;
        this.displaySoundName = displaySoundName;
    }

    public String getSoundID() {
        return soundID;
    }

    public String getDisplaySoundName() {
        return displaySoundName;
    }
}
