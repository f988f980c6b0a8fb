package com.belvato.polyrhythm.Utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.belvato.polyrhythm.models.SoundSettingManager;

public class PlaybackEngine {
    private static int SAMPLE_RATE = 44100;
    public int PLAYBACK_BUFFER_SIZE = 44100;

    private Context context;
    private AudioTrack audioTrack;

    private StreamingThread streamingThread;

    private SoundSettingManager soundSettingManager;

    public PlaybackEngine(Context context){
        this.context = context;
        this.soundSettingManager = SoundSettingManager.getInstance(context);
        // The buffer size is given in bytes: 44100 * 5 = 220500.
        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_DEFAULT,
                AudioFormat.ENCODING_PCM_16BIT, PLAYBACK_BUFFER_SIZE * 5,
                AudioTrack.MODE_STREAM);
    }

    public void startPolyRhythm(int topBarCount, int bottomBarCount, int bpm, short[] topSound, short[] bottomSound, int[] topBarSettings, int[] bottomBarSettings){

        short[] loopAudio = createAudioLoop(topBarCount, bottomBarCount, bpm, topSound, bottomSound, topBarSettings, bottomBarSettings);
        this.streamingThread = new StreamingThread(loopAudio);
        this.streamingThread.start();
    }

    public void stopPlayback(){
        if(streamingThread != null)
            streamingThread.stopRunning();

        // Flushing after the pause drops audio already queued, so playback stops without the
        // buffered tail.
        audioTrack.pause();
        audioTrack.flush();
    }

    private class StreamingThread extends Thread{
        private volatile boolean running = true;
        private short[] loopAudio;

        public StreamingThread(short[] audio){
            loopAudio = audio;
        }

        public void stopRunning(){
            running = false;
        }

        public void run(){
            audioTrack.play();
            // In stream mode write blocks until the data is queued, so the loop repeats back to
            // back. running is only checked between writes.
            while(running)
                audioTrack.write(loopAudio, 0, loopAudio.length);
        }
    }

    private short[] createAudioLoop(int topBarCount, int bottomBarCount, int bpm, short[] topSound, short[] bottomSound, int[] topBarSettings, int[] bottomBarSettings){

        // Total loop length => total recording length in seconds = (60 sec * bottom bar count) / bpm
        // Find # of sample points (based on 44.1KHz) it takes to finish the whole rhythm loop
        int loopLength = (int) Math.round(60.0 / bpm * bottomBarCount * SAMPLE_RATE); // Array size used is integer to weed out decimal points.
        short[] loop = new short[loopLength];

        // Go through top bar and fill out the loop
        for(int i = 0; i < topBarCount; i++){
            if(topBarSettings[i] == -1) // top bar disabled at position i.
                continue;

            // Integer division happens before multiplying by i, so beats sit at multiples of a
            // truncated step. Example: 88200/3 = 29400, giving 0, 29400, 58800.
            int pos = loopLength / topBarCount * i;
            for(int j = 0; j < topSound.length; j++){

                // A sound longer than the rest of the loop is cut at the loop end, not wrapped to
                // the start.
                if(pos + j >= loopLength)
                    break;

                // Halving lets one top and one bottom hit at the same index add up within short
                // range when volume is at most 1. The compound += casts the result back to short.
                loop[pos + j] += (topSound[j]/2) * soundSettingManager.getTopSoundVolume();
            }
        }

        // Go through bottom bar and fill out the loop
        for(int i = 0; i < bottomBarCount; i++){
            if(bottomBarSettings[i] == -1) // bottom bar disabled at position i.
                continue;

            int pos = loopLength / bottomBarCount * i;
            for(int j = 0; j < bottomSound.length; j++){

                if(pos + j >= loopLength)
                    break;

                loop[pos + j] += (bottomSound[j]/2) * soundSettingManager.getBottomSoundVolume();
            }
        }

        return loop;
    }
}
