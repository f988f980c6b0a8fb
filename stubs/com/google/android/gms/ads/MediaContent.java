// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves.
// The placeholder ad has no video: no aspect ratio, no duration, and a controller with nothing to play.
package com.google.android.gms.ads;

public class MediaContent {
    public boolean hasVideoContent() {
        return false;
    }

    public float getAspectRatio() {
        return 0;
    }

    public float getDuration() {
        return 0;
    }

    public VideoController getVideoController() {
        return new VideoController();
    }
}
