/*
 * Shows a full-screen splash and then opens MainActivity, sometimes showing a native ad first. A
 * background wait timer ends the splash after a delay. Paid users get a shorter delay, while free
 * users with no review request go through a consent check and, when allowed, an ad load. A loaded
 * ad cancels the timers, is shown with a skip countdown, and restarts the wait. Every exit goes
 * through startMainActivity, and the nativeAdCanceled flag sends a return from pause straight to
 * the main screen.
 */
package com.belvato.polyrhythm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.belvato.polyrhythm.Lib.UserExperienceManager;
import com.belvato.polyrhythm.NativeAdsTemplate.NativeTemplateStyle;
import com.belvato.polyrhythm.NativeAdsTemplate.TemplateView;
import com.belvato.polyrhythm.models.AdsSettingManager;
import com.belvato.polyrhythm.models.Constants;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends AppCompatActivity {
    private Context context;
    private UserExperienceManager userExperienceManager;
    private AdsSettingManager adsSettingManager;

    /**
     * Set when the activity is paused or the wait timer fires; because onPause cancels the timers,
     * onResume uses this flag to leave the splash.
     */
    private boolean nativeAdCanceled;
    /**
     * Calls startMainActivity after a delay; its task runs on the timer's own background thread.
     */
    private Timer waitTimer;
    private ImageView smallIcon;
    private CountDownTimer skipCountDownTimer;
    private Button skipView;
    private AdLoader adLoader;
    private TemplateView template;
    /**
     * Kept so onDestroy can release the ad that is on screen.
     */
    private NativeAd shownNativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        smallIcon=findViewById(R.id.smallIcon);
        template=findViewById(R.id.nativeAdTemplate);
        skipView=findViewById(R.id.skipView);
        context=this;
        adsSettingManager =AdsSettingManager.getInstance(this);
        userExperienceManager =UserExperienceManager.getInstance(context);

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAllTimers();
                startMainActivity();
            }
        });

        ConsentInformation.getInstance(context).addTestDevice("YOUR_TEST_DEVICE_ID_1");// test id consent 1
        ConsentInformation.getInstance(context).addTestDevice("YOUR_TEST_DEVICE_ID_2");// test id consent 2

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {}
        });
        // A 9 second fallback ends the splash even if the consent or ad request never answers.
        waitTimerHandler(9000);//wait for the consent and timer to finish
        //load ads only if no in app review was launched and this is not the paid version
        if(!userExperienceManager.requestForReviewIfConditionsAreMet() && !adsSettingManager.getPaidVersion()){
            startConsentAndAdsFlow();
        }
        if( adsSettingManager.getPaidVersion()){
            // waitTimerHandler cancels the 9 second timer, so paid users wait 2 seconds instead.
            waitTimerHandler(2000);
        }
    }

    @Override
    public void onPause() {
        // Stops both timers so neither fires while the splash is not in the foreground.
        cancelAllTimers();
        nativeAdCanceled =true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any pause, whether from the ad, the review or the user, ends the splash on return.
        if(nativeAdCanceled){
            startMainActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // The shown ad is released with the screen that shows it.
        if (shownNativeAd != null) shownNativeAd.destroy();
        super.onDestroy();
    }

    /**
     * Updates consent information for the publisher ID, records whether the request location is in
     * the EEA for the settings dialog, and loads an ad when allowed.
     */
    private void startConsentAndAdsFlow() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {Constants.PUBLISHER_ID};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                adsSettingManager.setIfEeaArea(ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown());
                // In the EEA or an unknown region, an ad loads only once a consent status exists,
                // which the settings dialog's form sets; otherwise the wait timer ends the splash.
                // Elsewhere the ad loads with no consent check.
                if(ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()){
                    if(consentStatus != ConsentStatus.UNKNOWN){// expected output after accepting/rejecting
                        //start ad loading flow
                        loadAds();
                    }
                }
                else {
                    loadAds();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }

    /**
     * Requests one native ad that starts video muted and puts AdChoices at the top left; the
     * result arrives in the listener below.
     */
    private void loadAds() {
        VideoOptions videoOptions=new VideoOptions.Builder().setStartMuted(true).build();//play video is muted at beginning
        NativeAdOptions adOptions=new NativeAdOptions.Builder().setVideoOptions(videoOptions).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT).build();
        adLoader = new AdLoader.Builder(SplashScreenActivity.this, Constants.NATIVE_SPLASH)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Timers are cancelled first so the splash does not close while the ad is
                        // set up; they are started again at the end.
                        cancelAllTimers();
                        // Show the ad.
                        if (isDestroyed()) {
                            // An ad that arrives after the activity is destroyed is released at
                            // once instead of shown.
                            nativeAd.destroy();
                            return;
                        }
                        if (nativeAd.getMediaContent().hasVideoContent()) {
                            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
                            // VideoController will call methods on this object when events occur in the video lifecycle.
                            float videoAspectRatio=nativeAd.getMediaContent().getAspectRatio();
                            float videoDuration=nativeAd.getMediaContent().getDuration();//video duration in seconds
                            VideoController vc = nativeAd.getMediaContent().getVideoController();
                            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                @Override
                                public void onVideoStart() {
                                    super.onVideoStart();}
                                @Override
                                public void onVideoPlay() {
                                    super.onVideoPlay();
                                }

                                @Override
                                public void onVideoPause() {
                                    super.onVideoPause();
                                }

                                @Override
                                public void onVideoEnd() {
                                    super.onVideoEnd();
                                }

                                @Override
                                public void onVideoMute(boolean b) {
                                    super.onVideoMute(b);

                                }
                            });
                        }
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();//Native Ads Style

                        // The icon is hidden while the ad template is shown.
                        smallIcon.setVisibility(View.GONE);
                        template.setStyles(styles);
                        template.setVisibility(View.VISIBLE);
                        template.setNativeAd(nativeAd);
                        // Storing the ad lets onDestroy release it.
                        shownNativeAd = nativeAd;

                        // Both start together: the skip countdown and a new 10 second wait, after
                        // which the main screen opens even without a skip tap.
                        skipTimerHandler(10000);
                        waitTimerHandler(10000);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {//code, domain, message
                        super.onAdFailedToLoad(loadAdError);
                    }
                })
                .withNativeAdOptions(adOptions)
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Replaces any running wait with a new one of countDownTime milliseconds, so only the latest
     * call counts.
     */
    private void waitTimerHandler(long countDownTime) {
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        waitTimer=new Timer();
        // The task runs on a background thread, so the activity start is posted to the UI thread.
        waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                nativeAdCanceled =true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startMainActivity();
                    }
                });
            }
        }, countDownTime);
    }

    /**
     * Updates the skip button label once per second for countDownTime milliseconds.
     */
    private void skipTimerHandler(long countDownTime) {
        if (skipCountDownTimer != null) {
            skipCountDownTimer.cancel();
        }
        skipCountDownTimer = new CountDownTimer(countDownTime, 1000) {
            // 1000 means, onTick function will be called at every 1000
            public void onTick(long millisUntilFinished) {
                //show the skip button with the remaining seconds after the first second
                if(millisUntilFinished<=countDownTime-1000) {
                    // With countDownTime 10000, the first tick near 10000 keeps the button hidden;
                    // from 9000 or less it shows whole seconds left, so 8999 gives Skip ( 8 ).
                    skipView.setVisibility(View.VISIBLE);
                    if (millisUntilFinished >= 1000) {
                        skipView.setText("Skip" + " ( " + millisUntilFinished / 1000 + " )");
                    } else {
                        // With under a second left, the count is dropped and the label turns
                        // white.
                        skipView.setTextColor(getResources().getColor(R.color.white));
                        skipView.setText("Skip");
                    }
                }
            }

            public void onFinish() {
                skipCountDownTimer.cancel();
            }
        }.start();
    }

    /**
     * Cancelling first keeps a timer that has not fired yet from starting MainActivity again;
     * finish removes the splash from the back stack.
     */
    private void startMainActivity() {
        cancelAllTimers();
        Intent intent= new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Either timer may not exist yet, hence the null checks; cancelling an already cancelled timer
     * has no effect.
     */
    private void cancelAllTimers() {
        if(waitTimer != null) waitTimer.cancel();
        if(skipCountDownTimer != null) skipCountDownTimer.cancel();
    }
}
