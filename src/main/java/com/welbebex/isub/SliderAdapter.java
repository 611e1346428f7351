/*
 * Feeds the banner slider one page per URI string in the list it is given. Each page is an
 * ImageView built in code that fills the slider and is centre-cropped. Binding parses that page's
 * string with Uri.parse and has Picasso load the picture into it.
 */
package com.welbebex.isub;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The banner slider's pages: each shows the picture of its URI (a URL, an android.resource URI of
 * a bundled banner or a file URI).
 */
public class SliderAdapter extends SliderViewAdapter<SliderAdapter.VH> {

    private List<String> images;
    /**
     * Picasso is started from this context, not from the view's context.
     */
    private Context context;

    public SliderAdapter(List<String> images, Context context) {
        this.images = images;
        this.context = context;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent) {
        ImageView imageView = new ImageView(parent.getContext());
        // MATCH_PARENT on both sides, together with CENTER_CROP, lets pictures of any size fill
        // the page, trimming whatever overflows.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new VH(imageView);
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        Picasso.with(context).load(Uri.parse(images.get(position))).into(viewHolder.imageView);
    }

    @Override
    public int getCount() {
        // The page count reads the list at call time, so a change to the caller's list shows up
        // only once the slider asks for the count again.
        return images.size();
    }

    static class VH extends SliderViewAdapter.ViewHolder {
        ImageView imageView;

        public VH(View itemView) {
            super(itemView);
            // The cast always holds, because onCreateViewHolder only ever passes an ImageView.
            imageView = (ImageView) itemView;
        }
    }
}
