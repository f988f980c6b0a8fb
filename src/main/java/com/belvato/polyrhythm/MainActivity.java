/*
 * Runs the rhythm editor. The plus and minus buttons and taps on the visualizer's bars change one
 * RhythmSetting in place, and every change goes through rhythmChanged, which redraws the labels
 * and bars and, while playing, rebuilds playback. startPlayback passes the counts, the BPM, the
 * per-beat on/off arrays and two sample arrays read from res/raw to PlaybackEngine, then starts a
 * Timer that moves the cursor. isPlaying and cursorTimer are shared by start and stop:
 * stopPlayback cancels the timer that the last startPlayback created, so callers check isPlaying
 * before stopping.
 */
package com.belvato.polyrhythm;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belvato.polyrhythm.Utils.PlaybackEngine;
import com.belvato.polyrhythm.Utils.RhythmSetting;
import com.belvato.polyrhythm.Utils.RhythmVisualizer;
import com.belvato.polyrhythm.Utils.UITools;
import com.belvato.polyrhythm.models.SoundSettingManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Edits the rhythm, plays it through PlaybackEngine and moves the visualizer's cursor while it
 * plays. Any change while playing restarts the loop, so it is heard at once.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * At 20 ms per tick the cursor is redrawn about 50 times a second; a larger value makes it
     * move in visible jumps.
     */
    private static final int CURSOR_TICK_IN_MIL = 20;
    // "data" read as a little-endian int: the WAV chunk that holds the samples.
    private static final int WAV_DATA_CHUNK_ID = 0x61746164;

    private RhythmSetting rhythmSetting;
    private RhythmVisualizer rhythmVisualizer;
    private PlaybackEngine playbackEngine;
    private SoundSettingManager soundSettingManager;
    private TextView topCountText, bottomCountText, bpmText;
    private Button playButton;
    /**
     * Set only by startPlayback and cleared only by stopPlayback; it decides both the play
     * button's action and whether an edit restarts playback.
     */
    private boolean isPlaying;
    /**
     * A cancelled Timer cannot be scheduled again, so each startPlayback creates a new one here.
     */
    private Timer cursorTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UITools.enterFullScreenMode(this);
        UITools.keepScreenOn(this);
        UITools.setStatusAndNavBarColor(this, getResources().getColor(R.color.backgroundColor));
        setContentView(R.layout.activity_main);

        // Every launch starts from 3 over 2 at 120 BPM with every beat on; nothing here loads a
        // saved rhythm.
        rhythmSetting = new RhythmSetting(3, 2, 120);
        playbackEngine = new PlaybackEngine(this);
        soundSettingManager = SoundSettingManager.getInstance(this);
        rhythmVisualizer = findViewById(R.id.rhythmVisualizer);
        // Taps on the visualizer come back to this activity through barClicked.
        rhythmVisualizer.registerOnClick(this);
        topCountText = findViewById(R.id.topCountText);
        bottomCountText = findViewById(R.id.bottomCountText);
        bpmText = findViewById(R.id.bpmText);
        playButton = findViewById(R.id.playButton);

        // One listener serves all six edit buttons by their ids. Every click ends in
        // rhythmChanged, even when the count is already at its limit and nothing changed.
        View.OnClickListener editListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.topMinusButton) rhythmSetting.decreaseTop();
                else if (id == R.id.topPlusButton) rhythmSetting.increaseTop();
                else if (id == R.id.bottomMinusButton) rhythmSetting.decreaseBottom();
                else if (id == R.id.bottomPlusButton) rhythmSetting.increaseBottom();
                // The loop length divides by the BPM, so it stays at 1 or more.
                else if (id == R.id.bpmMinusButton && rhythmSetting.getBPM() > 1) rhythmSetting.updateBPM(rhythmSetting.getBPM() - 1);
                else if (id == R.id.bpmPlusButton) rhythmSetting.updateBPM(rhythmSetting.getBPM() + 1);
                rhythmChanged();
            }
        };
        for (int id : new int[]{R.id.topMinusButton, R.id.topPlusButton, R.id.bottomMinusButton,
                R.id.bottomPlusButton, R.id.bpmMinusButton, R.id.bpmPlusButton}) {
            findViewById(id).setOnClickListener(editListener);
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying) stopPlayback();
                else startPlayback();
            }
        });

        findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's choices reach the sound only at the next startPlayback, because the
                // sound IDs are read there and not cached.
                new SettingDialog().show(getSupportFragmentManager(), "SettingDialog");
            }
        });

        // The first call fills the labels and draws the default rhythm; isPlaying is still false,
        // so nothing plays.
        rhythmChanged();
    }

    @Override
    protected void onPause() {
        // Stopping here ends both the engine and the cursor timer, so neither runs while another
        // screen is in front.
        if (isPlaying) stopPlayback();
        super.onPause();
    }

    /**
     * Called by RhythmVisualizer when a beat bar is tapped: mutes or unmutes that beat.
     */
    public void barClicked(boolean isTopBar, int idx) {
        // flipBar switches the beat between on (1) and muted (-1).
        rhythmSetting.flipBar(isTopBar, idx);
        rhythmChanged();
    }

    private void rhythmChanged() {
        topCountText.setText("Top " + rhythmSetting.getTopCount());
        bottomCountText.setText("Bottom " + rhythmSetting.getBottomCount());
        bpmText.setText(rhythmSetting.getBPM() + " BPM");
        // Progress 0 puts the cursor at the loop start; while playing, the timer replaces it
        // within one tick.
        rhythmVisualizer.update(rhythmSetting, 0);
        if (isPlaying) {
            // Stopping and starting again rebuilds the engine's loop from the changed setting and
            // restarts the loop and the cursor from time zero.
            stopPlayback();
            startPlayback();
        }
    }

    private void startPlayback() {
        // The sounds are read from res/raw again on every start, so a sound saved in the settings
        // dialog is used on the next play.
        playbackEngine.startPolyRhythm(rhythmSetting.getTopCount(), rhythmSetting.getBottomCount(), rhythmSetting.getBPM(),
                readSound(soundSettingManager.getTopSoundID()), readSound(soundSettingManager.getBottomSoundID()),
                rhythmSetting.getTopBarSettings(), rhythmSetting.getBottomBarSettings());
        isPlaying = true;
        playButton.setText("STOP");

        // The cursor is the time into the loop over the loop length, updated from the timer's thread.
        final long startTime = SystemClock.uptimeMillis();
        // The loop lasts one bottom beat interval times the bottom count. For 3 over 2 at 120 BPM
        // that is 500 ms times 2, which is 1000 ms. The long cast keeps the product from
        // overflowing int.
        final long loopLengthInMil = (long) rhythmSetting.getBottomSleepTimeInMil() * rhythmSetting.getBottomCount();
        cursorTimer = new Timer();
        // The first tick runs at once and then every 20 ms, on the Timer's own thread.
        cursorTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The modulo wraps the elapsed time into the loop. For example, 1300 ms into a
                // 1000 ms loop gives 300, which puts the cursor at 0.3 of the width.
                long timeIntoLoop = (SystemClock.uptimeMillis() - startTime) % loopLengthInMil;
                rhythmVisualizer.update(rhythmSetting, (float) timeIntoLoop / loopLengthInMil);
            }
        }, 0, CURSOR_TICK_IN_MIL);
    }

    private void stopPlayback() {
        playbackEngine.stopPlayback();
        cursorTimer.cancel();
        isPlaying = false;
        playButton.setText("PLAY");
        // Puts the cursor back at the loop start, because the cancelled timer no longer moves it.
        rhythmVisualizer.update(rhythmSetting, 0);
    }

    /**
     * Reads the samples of a 16-bit PCM WAV file in res/raw, named by its sound ID.
     */
    private short[] readSound(String soundID) {
        // The sound ID is looked up by name as a raw resource. An unknown name gives id 0, and
        // openRawResource then throws Resources.NotFoundException, which is not an IOException and
        // so is not wrapped below.
        try (InputStream input = getResources().openRawResource(getResources().getIdentifier(soundID, "raw", getPackageName()))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int count; (count = input.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, count);
            }
            // Skip "RIFF", the file size and "WAVE", then every chunk before "data".
            ByteBuffer wav = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            // The RIFF header takes 12 bytes: the "RIFF" tag, the 4-byte size and the "WAVE" tag.
            wav.position(12);
            int chunkId = wav.getInt(), chunkSize = wav.getInt();
            // If no "data" chunk is found, getInt runs past the end and throws
            // BufferUnderflowException.
            while (chunkId != WAV_DATA_CHUNK_ID) {
                // Chunks are padded to an even length, so an odd size skips one more byte; a
                // 25-byte chunk moves the position 26 bytes on.
                wav.position(wav.position() + chunkSize + chunkSize % 2);
                chunkId = wav.getInt();
                chunkSize = wav.getInt();
            }
            // Each 16-bit sample takes 2 bytes, so an 88200-byte data chunk gives 44100 samples.
            // asShortBuffer starts at the first byte after the chunk header and keeps the
            // little-endian order.
            short[] samples = new short[chunkSize / 2];
            wav.asShortBuffer().get(samples);
            return samples;
        } catch (IOException e) {
            // The IOException is rethrown unchecked, with the sound's name, so startPlayback does
            // not have to declare it.
            throw new RuntimeException("Failed to read sound " + soundID, e);
        }
    }
}
