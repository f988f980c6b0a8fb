/*
 * Unit tests of RhythmSetting with no Android runtime: the count limits, how flipping a beat
 * behaves, and the beat intervals derived from the BPM.
 */
package com.belvato.polyrhythm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belvato.polyrhythm.Utils.RhythmSetting;

import org.junit.Test;

public class RhythmSettingTest {

    @Test
    public void countsStayWithinOneAndThirty() {
        RhythmSetting setting = new RhythmSetting(30, 1, 120);
        // 30 is the top limit and 1 the bottom limit, so these two calls leave both counts as they
        // were.
        setting.increaseTop();
        setting.decreaseBottom();
        assertEquals(30, setting.getTopCount());
        assertEquals(1, setting.getBottomCount());
        setting.decreaseTop();
        setting.increaseBottom();
        assertEquals(29, setting.getTopCount());
        assertEquals(2, setting.getBottomCount());
    }

    @Test
    public void flipTogglesABeatIgnoresAnIndexPastTheEndAndAResizeTurnsAllOn() {
        RhythmSetting setting = new RhythmSetting(3, 2, 120);
        setting.flipBar(true, 1);
        // Index 2 is past the two bottom beats, so this changes nothing.
        setting.flipBar(false, 2);
        assertArrayEquals(new int[]{1, -1, 1}, setting.getTopBarSettings());
        assertArrayEquals(new int[]{1, 1}, setting.getBottomBarSettings());
        setting.flipBar(true, 1);
        assertArrayEquals(new int[]{1, 1, 1}, setting.getTopBarSettings());
        setting.flipBar(false, 0);
        // Bottom beat 0 was muted, yet after the resize all three beats are on.
        setting.increaseBottom();
        assertArrayEquals(new int[]{1, 1, 1}, setting.getBottomBarSettings());
    }

    @Test
    public void sleepTimesSpreadTheBottomBeatsOverTheTopBeats() {
        RhythmSetting setting = new RhythmSetting(3, 4, 120);
        // At 120 BPM a bottom beat takes 500 ms, so 4 of them make a 2000 ms loop; the 3 top beats
        // share it at 2000 / 3 = 666 ms, truncated.
        assertEquals(500, setting.getBottomSleepTimeInMil());
        assertEquals(666, setting.getTopSleepTimeInMil());
    }
}
