/*
 * Drives MainActivity under Robolectric through its real buttons, touch events and drawing, and
 * checks the PCM the engine writes through CapturingAudioTrack. Each test starts with fresh
 * manager singletons and a newly set-up activity. The rhythm model behind the labels is read by
 * reflection.
 */
package com.belvato.polyrhythm;

import static android.os.Looper.getMainLooper;
import static com.belvato.polyrhythm.AppTestSupport.CapturingAudioTrack.sounds;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.belvato.polyrhythm.AppTestSupport.CapturingAudioTrack;
import com.belvato.polyrhythm.Utils.RhythmSetting;
import com.belvato.polyrhythm.Utils.RhythmVisualizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * NATIVE graphics makes draw() paint real pixels, so drawnColor can compare bar colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CapturingAudioTrack.class)
public class MainActivityTest {
    private MainActivity activity;
    private RhythmVisualizer visualizer;

    @Before
    public void setUp() throws Exception {
        // Cleared before the activity is built, so the managers that onCreate fetches are new ones
        // over this test's preferences.
        AppTestSupport.resetSingletons();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        visualizer = activity.findViewById(R.id.rhythmVisualizer);
    }

    private RhythmSetting setting() throws Exception {
        return AppTestSupport.field(activity, "rhythmSetting");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(float x, float y) {
        // A down and an up 10 ms apart at the same point make one tap.
        visualizer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        visualizer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private int drawnColor(int x, int y) {
        // Each call draws the whole view into a new bitmap, so it reflects the latest update.
        Bitmap bitmap = Bitmap.createBitmap(visualizer.getWidth(), visualizer.getHeight(), Bitmap.Config.ARGB_8888);
        visualizer.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void plusMinusAndATapEditTheRhythmAndWhatIsDrawn() throws Exception {
        assertEquals("Top 3", text(R.id.topCountText));
        click(R.id.topPlusButton);
        click(R.id.bottomMinusButton);
        click(R.id.bpmPlusButton);
        assertEquals(4, setting().getTopCount());
        // Bottom went from 2 to 1 with one minus click.
        assertEquals(1, setting().getBottomCount());
        assertEquals("Top 4", text(R.id.topCountText));
        assertEquals("Bottom 1", text(R.id.bottomCountText));
        assertEquals("121 BPM", text(R.id.bpmText));
        // Starting from 121, 130 clicks would pass zero, but the listener refuses to go below 1,
        // so the BPM stops at 1.
        for (int i = 0; i < 130; i++) click(R.id.bpmMinusButton);
        assertEquals(1, setting().getBPM());

        // Top beat 2 of 4 is drawn from x = 2 * width / 4, 4 dp wide.
        int x = 2 * visualizer.getWidth() / 4, y = visualizer.getHeight() / 4;
        assertEquals(activity.getColor(R.color.defaultBarColor), drawnColor(x + 2, y));
        // The tap lands exactly on the start of top beat 2.
        tap(x, y);
        assertTrue(setting().isDisabled(true, 2));
        assertEquals(activity.getColor(R.color.disabledBarColor), drawnColor(x + 2, y));
    }

    @Test
    public void aTapFlipsTheNearestBarOfItsRowWithin25dp() throws Exception {
        // With 3 top beats, top beat i starts at i times spacing.
        int width = visualizer.getWidth(), height = visualizer.getHeight(), spacing = width / 3;
        tap(2 * spacing + 20, height / 4); // 20 dp past top beat 2
        tap(spacing / 2, height / 4); // half way between top beats 0 and 1, farther than 25 dp
        tap(width - 1, height / 4); // nearest to the end boundary, past the last beat
        tap(width / 2, 3 * height / 4); // bottom beat 1
        // Only top beat 2 and bottom beat 1 end up muted. The half-way tap is too far from either
        // beat, and the tap at the right edge is nearest the end boundary, which is not a beat.
        assertArrayEquals(new int[]{1, 1, -1}, setting().getTopBarSettings());
        assertArrayEquals(new int[]{1, -1}, setting().getBottomBarSettings());

        // A visualizer with no rhythm yet, as before its first update, takes a tap and reports nothing.
        visualizer = new RhythmVisualizer(activity);
        visualizer.registerOnClick(activity);
        visualizer.layout(0, 0, width, height);
        tap(width / 2, 3 * height / 4);
        // Still as before: the tap on the fresh visualizer flipped nothing.
        assertArrayEquals(new int[]{1, -1}, setting().getBottomBarSettings());
    }

    @Test
    public void playStreamsTheBeatsLeavesMutedOnesOutAndStopEndsIt() throws Exception {
        Button play = activity.findViewById(R.id.playButton);
        play.performClick();
        assertEquals("STOP", play.getText().toString());
        // 3 over 2 at 120 BPM: one second, top beats every 14700 samples, bottom every 22050.
        short[] loop = CapturingAudioTrack.awaitLoop(null);
        // A 1000 ms loop comes out as 44100 samples, so the top step is 44100 / 3 = 14700 and the
        // bottom step is 44100 / 2 = 22050.
        assertEquals(44100, loop.length);
        // The positions are the start, top beat 1, bottom beat 1 and top beat 2; each is checked
        // over 1000 samples.
        for (int pos : new int[]{0, 14700, 22050, 29400}) assertTrue(sounds(loop, pos));
        // 0.4 s into the loop the cursor has passed top beat 1, at a third of the width, and lights it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        int x = visualizer.getWidth() / 3 + 2, y = visualizer.getHeight() / 4;
        // The cursor is drawn from the Timer's thread on real time, so the test polls until the
        // bar turns the filled colour.
        AppTestSupport.await(() -> drawnColor(x, y) == activity.getColor(R.color.filledtBarColor));

        activity.barClicked(true, 1); // heard at once: the loop restarts without it
        loop = CapturingAudioTrack.awaitLoop(loop);
        // Top beat 1 is now silent, while top beat 2 at 29400 is still heard.
        assertFalse(sounds(loop, 14700));
        assertTrue(sounds(loop, 29400));

        play.performClick();
        assertEquals("PLAY", play.getText().toString());
        // The 50 ms lets a write already under way finish; after that, the count must stay the
        // same for 100 ms, which shows that streaming has stopped.
        Thread.sleep(50);
        int writes = CapturingAudioTrack.writes;
        Thread.sleep(100);
        assertEquals(writes, CapturingAudioTrack.writes);
    }
}
