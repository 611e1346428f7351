/*
 * A RelativeLayout subclass whose one constructor passes the context straight to RelativeLayout.
 */
package com.welbebex.isub;

import android.content.Context;
import android.widget.RelativeLayout;

public class widget_class extends RelativeLayout {
    public widget_class(Context context) {
        super(context);
    }
}
