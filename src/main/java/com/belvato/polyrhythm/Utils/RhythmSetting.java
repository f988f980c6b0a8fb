/*
 * Models a polyrhythm as a bpm plus two lists of beat states, one entry per top or bottom bar.
 * Counts change one step at a time through the increase and decrease methods, which stay within
 * MIN_BAR_COUNT and MAX_BAR_COUNT and rebuild the whole list with every beat on. flipBar toggles
 * one entry, and the array getters copy the states out for playback, while the sleep-time getters
 * turn bpm into millisecond intervals.
 */
package com.belvato.polyrhythm.Utils;

import java.util.ArrayList;

public class RhythmSetting
{
    /**
     * BEAT_ON and BEAT_OFF are negatives of each other, so flipBar can toggle a beat by
     * multiplying it by -1.
     */
    final public static int BEAT_ON = 1;
    final public static int BEAT_ACCENTED = 2;
    final public static int BEAT_OFF = -1;

    final public static int MAX_BAR_COUNT = 30;
    final public static int MIN_BAR_COUNT = 1;

    // Setting for rhythm
    private int bpm;
    private ArrayList<Integer> topSetting;
    private ArrayList<Integer> bottomSetting;

    public RhythmSetting(int top, int bottom, int bpm)
    {
        // Initial rhythm setting
        setTop(top);
        setBottom(bottom);
        this.bpm = bpm;
    }

    /**
     * Rebuilding rather than resizing means any flipped beats are lost whenever the count changes.
     */
    private void setTop(int top)
    {
        if (topSetting == null)
            topSetting = new ArrayList<Integer>();
        else
            topSetting.clear();

        for(int i = 0; i < top; i++)
            topSetting.add(BEAT_ON);
    }

    private void setBottom(int bottom)
    {
        if(bottomSetting == null)
            bottomSetting = new ArrayList<Integer>();
        else
            bottomSetting.clear();

        for(int i = 0; i < bottom; i++)
            bottomSetting.add(BEAT_ON);
    }

    public void increaseTop(){
        if(topSetting.size()+1 <= MAX_BAR_COUNT){
            setTop(topSetting.size() + 1);
        }
    }

    public void decreaseTop(){
        if (topSetting.size() - 1 >= MIN_BAR_COUNT){
            setTop(topSetting.size() - 1);
        }
    }

    public void increaseBottom(){
        if(bottomSetting.size()+1 <= MAX_BAR_COUNT){
            setBottom(bottomSetting.size() + 1);
        }
    }

    public void decreaseBottom(){
        if (bottomSetting.size() - 1 >= MIN_BAR_COUNT){
            setBottom(bottomSetting.size() - 1);
        }
    }

    public int getTopCount(){
        return topSetting.size();
    }

    public int getBottomCount(){
        return bottomSetting.size();
    }

    public int getBPM() {
        return bpm;
    }

    /**
     * Top beats are spread over the bottom bar's span: bpm 120, bottom 3, top 2 gives 500 * 3 / 2
     * = 750 ms, and integer division truncates at each step.
     */
    public int getTopSleepTimeInMil(){
        int beat = 60000 / bpm;
        return beat * bottomSetting.size() / topSetting.size(); // Sleeping time between two beats
    }

    public int getBottomSleepTimeInMil(){
        return 60000 / bpm;
    }

    public void updateBPM(int bpm) {
        this.bpm = bpm;
    }

    public void flipBar(boolean isTopBar, int idx){
        ArrayList<Integer> setting = isTopBar? topSetting : bottomSetting;

        if(setting == null){
            return;
        }

        // An index past the end is ignored here.
        if(setting.size() <= idx){
            return;
        }

        setting.set(idx, setting.get(idx) * -1);
    }

    public int[] getTopBarSettings(){
        int[] setting = new int[topSetting.size()];
        for(int i = 0; i < topSetting.size(); i++){
            setting[i] = topSetting.get(i);
        }
        return setting;
    }

    public int[] getBottomBarSettings(){
        int[] setting = new int[bottomSetting.size()];
        for(int i = 0; i < bottomSetting.size(); i++){
            setting[i] = bottomSetting.get(i);
        }
        return setting;
    }

    /**
     * Unlike flipBar, an out-of-range index is not checked here and makes get throw.
     */
    public boolean isDisabled(boolean isTopBar, int idx){
        return (isTopBar? topSetting.get(idx) : bottomSetting.get(idx)) == BEAT_OFF;
    }
}
