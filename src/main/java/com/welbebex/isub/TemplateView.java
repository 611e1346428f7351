/*
 * A FrameLayout that holds one TextView, added in the constructor. setNativeAd writes the ad's
 * headline into it, and setStyles only stores the style it is given.
 */
package com.welbebex.isub;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * The native ad slot: shows the ad's headline once an ad is set.
 */
public class TemplateView extends FrameLayout {
    private NativeTemplateStyle styles;
    private TextView headline;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headline = new TextView(context);
        addView(headline);
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
    }

    /**
     * nativeAd must not be null, because its headline is read straight away.
     */
    public void setNativeAd(NativeAd nativeAd) {
        headline.setText(nativeAd.getHeadline());
    }
}
