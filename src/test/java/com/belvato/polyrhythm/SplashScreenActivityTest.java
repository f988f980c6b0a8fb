/*
 * Tests when the splash screen opens MainActivity, whether it shows a native ad, its skip
 * countdown, and how a review request changes it. Each test resets the singletons first, so the
 * preference-backed managers start fresh; the timing tests measure real milliseconds, because the
 * splash waits on a wall-clock timer.
 */
package com.belvato.polyrhythm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import com.belvato.polyrhythm.Lib.UserExperienceManager;
import com.belvato.polyrhythm.models.AdsSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /** Starts the splash and returns how many wall-clock milliseconds pass until it opens MainActivity. */
    private static long millisUntilMainOpens(SplashScreenActivity[] splash) throws Exception {
        // The activity is returned through the array so the caller can still inspect its views
        // after it has finished.
        long start = System.nanoTime();
        splash[0] = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                AppTestSupport.awaitNextStartedActivity(splash[0]).getComponent().getClassName());
        assertTrue(splash[0].isFinishing());
        return (System.nanoTime() - start) / 1_000_000;
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaWithUnknownConsentNoAdLoadsAndMainOpensAfterNineSeconds() throws Exception {
        SplashScreenActivity[] splash = new SplashScreenActivity[1];
        // With unknown consent in the EEA no ad loads, and the splash waits at least 9 seconds.
        assertTrue(millisUntilMainOpens(splash) >= 9000);
        assertEquals(View.GONE, splash[0].findViewById(R.id.nativeAdTemplate).getVisibility());
        // The splash also stores that the device is in the EEA.
        assertTrue(AdsSettingManager.getInstance(splash[0]).getIfEeaArea());
    }

    @Test
    public void thePaidVersionLoadsNoAdAndOpensMainAfterTwoSeconds() throws Exception {
        // Set before the splash is built, so it is already in place when the splash starts.
        AdsSettingManager.getInstance(RuntimeEnvironment.getApplication()).setPaidVersion(true);
        SplashScreenActivity[] splash = new SplashScreenActivity[1];
        long millis = millisUntilMainOpens(splash);
        // A paid user waits at least 2 seconds, but less than the 9 of the EEA case.
        assertTrue(millis >= 2000 && millis < 9000);
        assertEquals(View.GONE, splash[0].findViewById(R.id.nativeAdTemplate).getVisibility());
    }

    @Test
    public void anAdShowsWithASkipCountdownAndSkipOpensMain() throws Exception {
        // Not in the EEA, not paid and not a review start: the ad template replaces the small
        // icon.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.nativeAdTemplate).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.smallIcon).getVisibility());
        Button skip = splash.findViewById(R.id.skipView);
        assertEquals(View.GONE, skip.getVisibility());

        // The Skip button appears after 2 seconds, showing 8, and counts down by one each second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("Skip ( 8 )", skip.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Skip ( 7 )", skip.getText().toString());

        skip.performClick();
        // Skipping opens MainActivity at once, without waiting for the countdown.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void whenAReviewIsAskedNoAdLoadsAndComingBackOpensMain() throws Exception {
        // Counts starts 1 to 4, so the splash's own start is the fifth, the one that asks for a
        // review.
        for (int start = 1; start < UserExperienceManager.REVIEW_START_COUNT; start++) {
            UserExperienceManager.getInstance(RuntimeEnvironment.getApplication()).requestForReviewIfConditionsAreMet();
        }
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // No ad is loaded while a review is asked.
        assertEquals(View.GONE, controller.get().findViewById(R.id.nativeAdTemplate).getVisibility());

        // Pausing and resuming, as happens when the review covers the splash and then closes,
        // opens MainActivity at once.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReviewIsAskedOnlyOnTheSetStart() {
        UserExperienceManager manager = UserExperienceManager.getInstance(RuntimeEnvironment.getApplication());
        for (int start = 1; start <= UserExperienceManager.REVIEW_START_COUNT + 2; start++) {
            // Returns true only on the fifth call; on the sixth and seventh the count has moved
            // past 5, so no second review is asked.
            assertEquals(start == UserExperienceManager.REVIEW_START_COUNT, manager.requestForReviewIfConditionsAreMet());
        }
    }
}
