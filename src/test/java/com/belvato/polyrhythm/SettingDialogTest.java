/*
 * Tests the settings dialog opened from MainActivity: saving or discarding sound and volume
 * choices and their effect on the next play, the stored consent choice in the EEA as read by a new
 * splash screen, and restoring a purchase with no billing service. The CapturingAudioTrack shadow
 * records the PCM that MainActivity streams.
 */
package com.belvato.polyrhythm;

import static android.os.Looper.getMainLooper;
import static com.belvato.polyrhythm.AppTestSupport.CapturingAudioTrack.sounds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.belvato.polyrhythm.AppTestSupport.CapturingAudioTrack;
import com.belvato.polyrhythm.models.AdsSettingManager;
import com.belvato.polyrhythm.models.SoundSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CapturingAudioTrack.class)
public class SettingDialogTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        // Every data source reports a 50 ms duration with no preparation delay, so the dialog's
        // preview MediaPlayers can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(50, 0));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog openSettings() {
        main.findViewById(R.id.settingsButton).performClick();
        // DialogFragment.show commits its transaction later, so the looper is idled before the
        // dialog is fetched.
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(AlertDialog dialog, int spinner, int position, int seekBar, int progress) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        ((SeekBar) dialog.findViewById(seekBar)).setProgress(progress);
        // Idling runs any callbacks that the selection and progress changes posted to the main
        // looper.
        shadowOf(getMainLooper()).idle();
    }

    /** A dialog button's listener runs from a message to the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void saveStoresSoundsAndVolumesForTheNextPlayAndCancelDiscardsThem() throws Exception {
        AlertDialog dialog = openSettings();
        // Position 2 is saved as "bell" and progress 0 as volume 0; below, position 3 becomes
        // "bongo" and progress 100 becomes volume 1.
        choose(dialog, R.id.spinnerTop, 2, R.id.volumeSeekBarTop, 0);
        choose(dialog, R.id.spinnerBottom, 3, R.id.volumeSeekBarBottom, 100);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        SoundSettingManager sounds = SoundSettingManager.getInstance(main);
        assertEquals("bell", sounds.getTopSoundID());
        assertEquals("bongo", sounds.getBottomSoundID());
        assertEquals(0f, sounds.getTopSoundVolume(), 0);
        assertEquals(1f, sounds.getBottomSoundVolume(), 0);

        dialog = openSettings();
        choose(dialog, R.id.spinnerTop, 0, R.id.volumeSeekBarTop, 50);
        // Cancel leaves the saved top sound and volume as they were before this dialog.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("bell", sounds.getTopSoundID());
        assertEquals(0f, sounds.getTopSoundVolume(), 0);

        // The next play: top beats silent at volume 0, bottom beats heard.
        main.findViewById(R.id.playButton).performClick();
        short[] loop = CapturingAudioTrack.awaitLoop(null);
        // Playback is stopped as soon as one loop has been captured, so the streaming thread does
        // not keep running.
        main.findViewById(R.id.playButton).performClick();
        // Top beat 1, at 14700, is silent at volume 0; bottom beat 1, at 22050, is heard.
        assertFalse(sounds(loop, 14700));
        assertTrue(sounds(loop, 22050));

        // Back closes it too, and its preview players are released.
        dialog = openSettings();
        // Found by the tag that MainActivity passes to show.
        Fragment settings = main.getSupportFragmentManager().findFragmentByTag("SettingDialog");
        // The players are read before the dialog closes, so their states can be checked after it
        // has gone.
        MediaPlayer top = AppTestSupport.field(settings, "mediaTop"), bottom = AppTestSupport.field(settings, "mediaBottom");
        dialog.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // END is the state a MediaPlayer reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(top).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bottom).getState());
    }

    /**
     * The de-rDE region puts this test in the EEA case; the splash there shows no ad until consent
     * is stored.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaTheConsentChoiceIsStoredSoTheNextSplashLoadsAnAd() throws Exception {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(View.GONE, splash.get().findViewById(R.id.nativeAdTemplate).getVisibility());
        splash.pause(); // stops its wait timer

        View adsSettings = openSettings().findViewById(R.id.adsSettingsButton);
        // The ads settings button is shown in this case.
        assertEquals(View.VISIBLE, adsSettings.getVisibility());
        adsSettings.performClick();
        shadowOf(getMainLooper()).idle();
        // The positive button of the consent dialog stores the choice.
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);

        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // A new splash reads the stored consent and shows the ad template.
        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.nativeAdTemplate).getVisibility());
        splash.pause();
    }

    @Test
    public void restoreWithoutAStoreLeavesTheAppUnpaidAndThePaidVersionHidesIt() throws Exception {
        AlertDialog dialog = openSettings();
        View restore = dialog.findViewById(R.id.restorePurchaseButton);
        assertEquals(View.VISIBLE, restore.getVisibility());
        restore.performClick();
        // Polls in real time until the failure toast appears.
        AppTestSupport.await(() -> ShadowToast.getLatestToast() != null);
        // Robolectric has no billing service, so the restore fails with this message and the paid
        // flag stays false.
        assertEquals("Restore failed: Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
        assertFalse(AdsSettingManager.getInstance(main).getPaidVersion());
        assertEquals(View.VISIBLE, restore.getVisibility());
        dialog.dismiss();

        // With the paid flag set directly, a newly opened dialog hides the restore button.
        AdsSettingManager.getInstance(main).setPaidVersion(true);
        assertEquals(View.GONE, openSettings().findViewById(R.id.restorePurchaseButton).getVisibility());
    }
}
