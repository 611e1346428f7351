// Stand-in for com.xw.repo's BubbleSeekBar: a SeekBar from bsb_min to bsb_max (bsb_progress at
// start; a key press moves one of bsb_section_count sections) that tells its
// OnProgressChangedListener of each change, and of the value when the user lets go.
package com.xw.repo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.welbebex.isub.R;

/**
 * No bubble with the value is drawn, unlike the library's bar.
 */
public class BubbleSeekBar extends SeekBar {
    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar);
        int min = a.getInt(R.styleable.BubbleSeekBar_bsb_min, 0);
        setMax(a.getInt(R.styleable.BubbleSeekBar_bsb_max, 100));
        setMin(min);
        int sections = a.getInt(R.styleable.BubbleSeekBar_bsb_section_count, 0);
        if (sections > 0) {
            setKeyProgressIncrement(Math.max(1, (getMax() - min) / sections));
        }
        setProgress(a.getInt(R.styleable.BubbleSeekBar_bsb_progress, min));
        a.recycle();
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // progressFloat is just the int progress, while the library can give a
                    // fractional value on a float-type bar.
                    listener.onProgressChanged(BubbleSeekBar.this, progress, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.getProgressOnActionUp(BubbleSeekBar.this, getProgress(), getProgress());
                    listener.getProgressOnFinally(BubbleSeekBar.this, getProgress(), getProgress(), true);
                }
            }
        });
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }
}
