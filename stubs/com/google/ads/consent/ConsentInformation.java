// Stand-in for the Consent SDK (com.google.ads.consent), which no registry serves. No consent server
// is asked: the status is the one last set, kept in a preferences file of its own (UNKNOWN until
// one is set), and the region is told from the device locale's country.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class ConsentInformation {
    private static final String PREFERENCES = "com.google.ads.consent";
    private static final String CONSENT_STATUS = "consent_status";
    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    private final Context context;
    private final SharedPreferences sharedPreferences;

    private ConsentInformation(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void addTestDevice(String deviceId) {
        // No server is asked, so there is no debug geography for a test device to switch on.
    }

    /** Answers on the main thread, as the SDK does once its request returns. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        final ConsentStatus status = ConsentStatus.valueOf(
                sharedPreferences.getString(CONSENT_STATUS, ConsentStatus.UNKNOWN.name()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        return country.isEmpty() || EEA_COUNTRIES.contains(country);
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        sharedPreferences.edit().putString(CONSENT_STATUS, consentStatus.name()).apply();
    }
}
