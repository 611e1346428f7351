// Stand-in for the autoimageslider's IndicatorAnimationType: the indicator styles the code names.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    THIN_WORM
}
