// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves.
// A plain placeholder ad: a headline, a body, a call to action and media without video.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    public String getHeadline() {
        return "Placeholder ad";
    }

    public String getBody() {
        return "A stand-in native ad: no ad server is reached.";
    }

    public String getCallToAction() {
        return "OPEN";
    }

    public MediaContent getMediaContent() {
        return new MediaContent();
    }

    public void destroy() {}

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
