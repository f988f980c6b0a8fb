package com.belvato.polyrhythm.NativeAdsTemplate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvato.polyrhythm.R;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Shows a native ad's headline, body and call to action in its own small layout.
 */
public class TemplateView extends FrameLayout {
    private TextView headlineView;
    private TextView bodyView;
    private Button callToActionView;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.template_view, this);
        headlineView = findViewById(R.id.adHeadline);
        bodyView = findViewById(R.id.adBody);
        callToActionView = findViewById(R.id.adCallToAction);
    }

    /**
     * The only style is the default one, which keeps this layout as it is, so nothing is applied.
     */
    public void setStyles(NativeTemplateStyle styles) {}

    public void setNativeAd(NativeAd nativeAd) {
        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        callToActionView.setText(nativeAd.getCallToAction());
    }
}
