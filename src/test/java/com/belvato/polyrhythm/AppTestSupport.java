package com.belvato.polyrhythm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;

import com.belvato.polyrhythm.Lib.UserExperienceManager;
import com.belvato.polyrhythm.models.AdsSettingManager;
import com.belvato.polyrhythm.models.SoundSettingManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the tests share: fresh singletons, waiting on wall-clock timers, and the PCM that is streamed. */
final class AppTestSupport {

    /** The managers are singletons over one test's preferences; each test starts with new ones. */
    static void resetSingletons() throws Exception {
        for (Class<?> manager : new Class<?>[]{AdsSettingManager.class, SoundSettingManager.class, UserExperienceManager.class}) {
            Field singleton = manager.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Idles the main looper, in real time, until the condition holds (at most 15 s). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int waited = 0; !condition.getAsBoolean(); waited += 20) {
            assertTrue("timed out", waited < 15000);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    static Intent awaitNextStartedActivity(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Keeps the last array written to any AudioTrack: PlaybackEngine writes its whole loop each time. */
    @Implements(AudioTrack.class)
    public static class CapturingAudioTrack extends ShadowAudioTrack {
        static volatile short[] lastLoop;
        static volatile int writes;

        @Implementation
        protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) throws InterruptedException {
            lastLoop = audioData;
            writes++;
            Thread.sleep(5); // a blocking write waits for room; this keeps the streaming loop from spinning
            return sizeInShorts;
        }

        @Resetter
        public static void reset() {
            lastLoop = null;
            writes = 0;
        }

        /** Waits for a loop other than the one given. */
        static short[] awaitLoop(short[] previous) throws InterruptedException {
            await(() -> lastLoop != null && lastLoop != previous);
            return lastLoop;
        }

        /** Whether any of the samples from pos to pos + 1000 is heard. */
        static boolean sounds(short[] loop, int pos) {
            for (int i = pos; i < pos + 1000; i++) {
                if (loop[i] != 0) return true;
            }
            return false;
        }
    }
}
