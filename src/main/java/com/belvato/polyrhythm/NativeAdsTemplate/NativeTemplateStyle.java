package com.belvato.polyrhythm.NativeAdsTemplate;

/**
 * The look given to a TemplateView. The default style keeps the template's own layout.
 */
public class NativeTemplateStyle {

    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
