// Stand-in for Google Mobile Ads' LoadAdError: the error every load of the stand-in reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError() {
        super(ERROR_CODE_NO_FILL, "No ad to show (stand-in)");
    }
}
