// Stand-in for the autoimageslider's SliderView: a FrameLayout showing its adapter's pages one at
// a time, with a row of dots for the pages; after startAutoCycle it moves to the next page every
// sliderScrollTimeInSec seconds (app attribute, 4 by default), back to the first after the last.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.welbebex.isub.R;

/**
 * The pages can't be swiped here, unlike the library's slider, which moves between pages by touch.
 */
public class SliderView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final long interval;
    private SliderViewAdapter adapter;
    private SliderViewAdapter.ViewHolder holder;
    private SliderAnimations animation;
    private boolean cycling;
    private int position;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 0) {
                position = (position + 1) % adapter.getCount();
                showPage();
            }
            handler.postDelayed(this, interval);
        }
    };

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderView);
        interval = a.getInt(R.styleable.SliderView_sliderScrollTimeInSec, 4) * 1000L;
        a.recycle();
    }

    public void setSliderAdapter(SliderViewAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.observer = null;
        }
        this.adapter = adapter;
        adapter.observer = this;
        removeAllViews();
        holder = null;
        position = 0;
        showPage();
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        this.animation = animation;
    }

    /**
     * Ignores the type and draws plain dots, unlike the library, which animates its indicator in
     * the given style.
     */
    public void setIndicatorAnimation(IndicatorAnimationType type) {
    }

    public void startAutoCycle() {
        cycling = true;
        handler.removeCallbacks(next);
        handler.postDelayed(next, interval);
    }

    /** The page at the current position, bound anew (also when the adapter's data change). */
    @SuppressWarnings("unchecked")
    void showPage() {
        int count = adapter.getCount();
        if (count == 0) {
            removeAllViews();
            holder = null;
            return;
        }
        position %= count;
        if (holder == null) {
            holder = adapter.onCreateViewHolder(this);
            addView(holder.itemView);
        }
        adapter.onBindViewHolder(holder, position);
        if (animation == SliderAnimations.SIMPLETRANSFORMATION) {
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setDuration(300);
        }
        invalidate();
    }

    /** The position of the page shown. */
    public int getCurrentPagePosition() {
        return position;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) {
            startAutoCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = adapter == null ? 0 : adapter.getCount();
        float r = 4 * getResources().getDisplayMetrics().density;
        float x = getWidth() / 2f - (count - 1) * 1.5f * r, y = getHeight() - 3 * r;
        for (int i = 0; i < count; i++) {
            dot.setColor(i == position ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * 3 * r, y, r, dot);
        }
    }
}
