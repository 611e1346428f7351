// Stand-in for Google Mobile Ads' banner AdView: an empty FrameLayout taking the layout's
// app:adSize and app:adUnitId; loadAd never fills it.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.welbebex.isub.R;

public class AdView extends FrameLayout {
    private String adSize, adUnitId;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdView);
        adSize = a.getString(R.styleable.AdView_adSize);
        adUnitId = a.getString(R.styleable.AdView_adUnitId);
        a.recycle();
    }

    public void loadAd(AdRequest request) {
        Log.d("AdView", "no " + adSize + " ad for " + adUnitId);
    }
}
