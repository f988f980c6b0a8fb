/*
 * Shows the settings dialog where the user picks a sound and a volume for the top and bottom
 * rhythm, hears previews, and can open the ad consent form or restore a purchase. onCreateDialog
 * copies the saved values from SoundSettingManager into fields. The spinner and seek bar listeners
 * change only those fields; SAVE writes them back, while CANCEL and any other dismissal drop them.
 * Two MediaPlayer objects, one per row, are created up front and reused by playSound for every
 * preview. They are released once, either by a button or by onDismiss.
 */
package com.belvato.polyrhythm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.belvato.polyrhythm.Utils.CustomSpinner;
import com.belvato.polyrhythm.models.AdsSettingManager;
import com.belvato.polyrhythm.models.Constants;
import com.belvato.polyrhythm.models.SoundSettingManager;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment-hosted dialog whose fields hold a working copy of the sound settings from opening until
 * SAVE.
 */
public class SettingDialog extends AppCompatDialogFragment {
    private Context context;
    private SoundSettingManager soundSettingManager;
    private CustomSpinner spinnerTop,spinnerBottom;
    /**
     * Working volumes from 0.0 to 1.0, read from SoundSettingManager and passed straight to
     * MediaPlayer.setVolume.
     */
    private float topSoundVolume,bottomSoundVolume;
    /**
     * Raw resource names of the chosen sounds; getIdentifier and playSound both resolve them under
     * the raw folder.
     */
    private String topSoundID,bottomSoundID;
    private SeekBar volumeSeekBarTop;
    private SeekBar volumeSeekBarBottom;
    /**
     * One player per row; releaseMediaPlayers sets both to null, which is how onDismiss tells they
     * are already released.
     */
    private MediaPlayer mediaTop=null;
    private MediaPlayer mediaBottom=null;
    private AdsSettingManager adsSettingManager;
    private Button adsSettingButton,restorePurchaseButton;
    /**
     * Set true each time the dialog is built, so the first selection callback of each spinner only
     * records the ID and plays nothing.
     */
    private boolean ifFirstTimeCreateTopSound,ifFirstTimeCreateBottomSound;
    /**
     * Kept in a field so its own load listener can call show on it once loading finishes.
     */
    private ConsentForm consentForm;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The hosting activity is the context for the players, billing client, consent form and
        // toasts.
        context=getActivity();
        soundSettingManager = SoundSettingManager.getInstance(context);
        topSoundVolume = soundSettingManager.getTopSoundVolume();
        bottomSoundVolume = soundSettingManager.getBottomSoundVolume();
        topSoundID = soundSettingManager.getTopSoundID();
        bottomSoundID = soundSettingManager.getBottomSoundID();
        adsSettingManager =AdsSettingManager.getInstance(context);

        // getIdentifier maps the stored sound name to a raw resource id; MediaPlayer.create builds
        // a prepared player from it, and playSound later reuses this object for other sounds.
        mediaTop = MediaPlayer.create(context, getResources().getIdentifier(topSoundID, "raw", context.getPackageName()));
        mediaBottom = MediaPlayer.create(context, getResources().getIdentifier(bottomSoundID, "raw", context.getPackageName()));

        // Reset whenever the dialog is built, so a rebuild after rotation again skips the first
        // spinner callbacks.
        ifFirstTimeCreateTopSound = true;
        ifFirstTimeCreateBottomSound = true;

        final AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.CustomDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.setting_dialog_layout, null);


        // Each button releases the players before the dialog closes, so onDismiss then finds them
        // null and does not release them again.
        builder.setView(view)
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        releaseMediaPlayers();
                    }
                })
                .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        releaseMediaPlayers();
                        // Only SAVE persists the working values; until here the listeners have
                        // changed nothing outside this dialog.
                        soundSettingManager.setTopSoundID(topSoundID);
                        soundSettingManager.setBottomSoundID(bottomSoundID);
                        soundSettingManager.setTopSoundVolume(topSoundVolume);
                        soundSettingManager.setBottomSoundVolume(bottomSoundVolume);
                    }
                });

        volumeSeekBarTop = view.findViewById(R.id.volumeSeekBarTop);
        volumeSeekBarBottom = view.findViewById(R.id.volumeSeekBarBottom);


        // A stored volume of 0.5 gives progress 50; the int cast truncates, so 0.337 shows as 33.
        volumeSeekBarTop.setProgress((int)(topSoundVolume *100));//set the initial top volume
        volumeSeekBarBottom.setProgress((int)(bottomSoundVolume *100));//set the initial bottom volume

        spinnerTop = view.findViewById(R.id.spinnerTop);
        spinnerBottom = view.findViewById(R.id.spinnerBottom);

        adsSettingButton=view.findViewById(R.id.adsSettingsButton);
        // The ads settings button is offered only when the splash screen recorded the request
        // location as in the EEA or unknown.
        if(adsSettingManager.getIfEeaArea()) adsSettingButton.setVisibility(View.VISIBLE);
        else adsSettingButton.setVisibility(View.GONE);

        restorePurchaseButton=view.findViewById(R.id.restorePurchaseButton);
        // Paid users have nothing to restore, so the button is hidden for them.
        if(adsSettingManager.getPaidVersion()) restorePurchaseButton.setVisibility(View.GONE);
        else restorePurchaseButton.setVisibility(View.VISIBLE);

        adsSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConsentForm();
            }
        });
        restorePurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restorePurchase();
            }
        });

        // Progress is set before the listeners are attached, so those initial setProgress calls do
        // not rewrite the volume fields.
        initializeSeekBar();
        initializeSpinner();

        // Button styling needs the created dialog, because its buttons exist only once it is
        // shown.
        AlertDialog alertDialog = builder.create();
        initializeDialogButton(alertDialog);
        return alertDialog;
    }

    /**
     * Maps each seek bar's 0 to 100 progress to a volume and previews that row's sound when the
     * user lets go of the thumb.
     */
    private void initializeSeekBar(){
        volumeSeekBarTop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 75 gives 0.75; the float cast comes before the division, so it is not
                // integer division.
                topSoundVolume = (float) progress / 100;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {//play the sound at the volume of the current seek bar position
                // Previews once per drag at the final volume, not on every progress step.
                playSound(mediaTop, topSoundID, topSoundVolume);
            }
        });

        volumeSeekBarBottom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bottomSoundVolume = (float) progress / 100;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {//play the sound at the volume of the current seek bar position
                playSound(mediaBottom, bottomSoundID, bottomSoundVolume);
            }
        });
    }

    /**
     * Fills both spinners from the sound list in SoundSettingManager, selects the entries whose
     * IDs match the stored ones, and turns later selections into ID changes with a preview.
     */
    private void initializeSpinner(){
        ArrayList<String>soundNames=new ArrayList<>();
        int topSpinnerPosition=-1,bottomSpinnerPosition=-1;
        for(int i = 0; i< soundSettingManager.getSoundInfoArrayList().size(); i++){
            soundNames.add(soundSettingManager.getSoundInfoArrayList().get(i).getDisplaySoundName());
            // One pass builds the display names and finds both positions; list index i is also the
            // adapter position.
            if(soundSettingManager.getSoundInfoArrayList().get(i).getSoundID().equals(topSoundID)) topSpinnerPosition=i;
            if(soundSettingManager.getSoundInfoArrayList().get(i).getSoundID().equals(bottomSoundID)) bottomSpinnerPosition=i;
        }
        ArrayAdapter<String> arrayAdapter= new ArrayAdapter<String>(context,R.layout.spinner_title,soundNames);
        arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        // Both spinners share one adapter, so a position means the same sound in either.
        spinnerTop.setAdapter(arrayAdapter);
        spinnerBottom.setAdapter(arrayAdapter);

        spinnerTop.setSelection(topSpinnerPosition);
        spinnerBottom.setSelection(bottomSpinnerPosition);
        spinnerTop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position indexes the same list the names came from, so it maps back
                // to the sound ID.
                topSoundID=soundSettingManager.getSoundInfoArrayList().get(position).getSoundID();
                // Later selections preview the new sound at a fixed half volume, independent of
                // that row's slider.
                if(!ifFirstTimeCreateTopSound){
                    playSound(mediaTop,topSoundID, 0.5f);
                }
                else ifFirstTimeCreateTopSound=false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        spinnerBottom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                bottomSoundID=soundSettingManager.getSoundInfoArrayList().get(position).getSoundID();
                if(!ifFirstTimeCreateBottomSound){
                    playSound(mediaBottom,bottomSoundID, 0.5f);
                }
                else ifFirstTimeCreateBottomSound=false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Enlarges the button text and gives both buttons the same layout weight once the dialog is
     * shown.
     */
    private void initializeDialogButton(AlertDialog alertDialog){
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The buttons are read in the show listener, when the dialog's views have been
                // built.
                Button positiveButton= alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextSize(18);
                Button negativeButton= alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextSize(18);
                // The cast expects the buttons to sit in a LinearLayout; the same params object
                // with weight 10 is given to both, so extra row space is split evenly.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                layoutParams.weight = 10;
                positiveButton.setLayoutParams(layoutParams);
                negativeButton.setLayoutParams(layoutParams);

            }
        });
    }

    /**
     * Stops any current preview on this player, points it at the raw resource called name,
     * prepares it synchronously and plays it at mediaVolume on both channels.
     */
    private void playSound(MediaPlayer mediaPlayer, String name, float mediaVolume) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // reset returns the player to the idle state that setDataSource requires; without it a
        // second preview on the same player would throw.
        mediaPlayer.reset();

        // Built from the package name and raw resource name, the same way onCreateDialog looked
        // the sound up.
        Uri mediaPath = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + name);// path of the raw sound resource
        try {
            mediaPlayer.setDataSource(context, mediaPath);// set the player source to the mediaPath
            mediaPlayer.prepare();
            mediaPlayer.setVolume(mediaVolume, mediaVolume);
            mediaPlayer.start();

        } catch (IOException e) {
            // A failed preview is only logged; the dialog stays open.
            System.out.println("Failed to play sound " + name);
            e.printStackTrace();
        }
    }

    /**
     * The user's choice becomes the consent status, so the next splash in the EEA loads ads.
     */
    private void showConsentForm() {
        // A malformed privacy URL ends the method without showing any form.
        URL privacyUrl;
        try {
            privacyUrl = new URL(Constants.PRIVACY_POLICY_URL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }
        // Loading is asynchronous: load starts it, and the listener shows the form when it is
        // ready.
        consentForm = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Only the consent status is stored; the ad-free preference passed here is
                        // not used.
                        ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    /**
     * Asks the store for the user's one-time purchases. Only a purchased one makes this the paid
     * version.
     */
    private void restorePurchase() {
        // A new client is built on each tap; the updated-purchases listener is empty because no
        // purchase flow starts here, but the builder needs a listener and pending purchase
        // support.
        final BillingClient billingClient = BillingClient.newBuilder(context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {}
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // If setup fails, the connection is closed and the store's debug message is shown;
                // nothing is queried.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    billingClient.endConnection();
                    Toast.makeText(context, "Restore failed: " + billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                // Only one-time products are queried; subscriptions are not checked.
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        // Closed as soon as the answer arrives, since this client serves a single
                        // query.
                        billingClient.endConnection();
                        for (Purchase purchase : purchases) {
                            // Pending purchases do not count; one purchased item is enough to set
                            // the paid flag and hide the button.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                adsSettingManager.setPaidVersion(true);
                                restorePurchaseButton.setVisibility(View.GONE);
                            }
                        }
                        // The message follows the stored flag, not the loop, so an empty list
                        // gives No purchase to restore when the flag was false.
                        Toast.makeText(context, adsSettingManager.getPaidVersion() ? "Purchase restored" : "No purchase to restore", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {}
        });
    }

    /**
     * Back, a tap outside and rotation close the dialog without either button, so the players are
     * released here unless a button has released them already.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mediaTop != null) releaseMediaPlayers();
    }

    /**
     * Both players must be non-null here; clearing the fields afterwards makes any later onDismiss
     * skip the release.
     */
    private void releaseMediaPlayers() {//stop and release the media player
        if (mediaTop.isPlaying()) {
            mediaTop.stop();
        }
        mediaTop.release();

        if (mediaBottom.isPlaying()) {
            mediaBottom.stop();
        }
        mediaBottom.release();
        mediaTop = mediaBottom = null;
    }
}
