/*
 * Checks sample by sample the loop PlaybackEngine builds, with no activity, as captured by
 * CapturingAudioTrack.
 */
package com.belvato.polyrhythm;

import static org.junit.Assert.assertArrayEquals;

import com.belvato.polyrhythm.AppTestSupport.CapturingAudioTrack;
import com.belvato.polyrhythm.Utils.PlaybackEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CapturingAudioTrack.class)
public class PlaybackEngineTest {

    @Test
    public void beatsSitAtTruncatedStepsAtHalfTheSavedVolumeAndSoundsStopAtTheLoopEnd() throws Exception {
        AppTestSupport.resetSingletons();
        PlaybackEngine engine = new PlaybackEngine(RuntimeEnvironment.getApplication());
        // At 30000 samples this sound is longer than the bottom step of 26460, so it runs past the
        // loop's end.
        short[] longSound = new short[30000];
        java.util.Arrays.fill(longSound, (short) 2000);
        // 8 over 3 at 100 BPM: 79380 samples, top step 79380 / 8 = 9922, bottom step 26460.
        engine.startPolyRhythm(8, 3, 100, new short[]{1000}, longSound,
                new int[]{1, 1, -1, 1, 1, 1, 1, 1}, new int[]{-1, -1, 1});
        short[] loop = CapturingAudioTrack.awaitLoop(null);
        engine.stopPlayback();

        short[] expected = new short[79380];
        // 79380 / 8 is 9922.5, truncated to 9922; beat 2 is muted, so it is left out.
        for (int i : new int[]{0, 1, 3, 4, 5, 6, 7}) expected[9922 * i] = 250; // 1000 / 2 * 0.5
        for (int j = 2 * 26460; j < 79380; j++) expected[j] += 500; // cut at the end, not wrapped
        // Bottom beats 0 and 1 are muted, so only beat 2, at 52920, sounds, and it is kept only up
        // to 79380.
        assertArrayEquals(expected, loop);
    }
}
