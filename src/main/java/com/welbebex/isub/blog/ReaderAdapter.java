/*
 * Lists a post's WordItem blocks in a RecyclerView, inflating reader_item for each row. Each row
 * has both a text view and an image view. Binding first hides both, then shows the one that
 * matches the block's type.
 */
package com.welbebex.isub.blog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbebex.isub.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows a post's blocks: text blocks as text, image blocks as their url's picture. A null entry,
 * left for an unknown type, shows nothing.
 */
public class ReaderAdapter extends RecyclerView.Adapter<ReaderAdapter.ViewHolder> {
    private List<WordItem> list;
    private Context context;

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView text;
        private ImageView img;
        public ViewHolder(View itemView) {
            super(itemView);
            // Both views come from reader_item and are looked up once per holder, not on each
            // bind.
            text=itemView.findViewById(R.id.readerText);
            img=itemView.findViewById(R.id.readerImg);
        }
    }

    public ReaderAdapter(List<WordItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reader_item,parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ReaderAdapter.ViewHolder holder, int position) {
        WordItem item = list.get(position);
        // Rows are recycled, so both views are hidden first; otherwise a row that showed a picture
        // before could still show it while holding text.
        holder.text.setVisibility(View.GONE);
        holder.img.setVisibility(View.GONE);
        // A null block leaves both views hidden, giving an empty row that still takes its place.
        if (item == null) return;
        // The constant comes first in equals, so a null type does not throw. Any type other than
        // "text" or "img" shows nothing.
        if ("text".equals(item.getType())) {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(item.getText());
        } else if ("img".equals(item.getType())) {
            holder.img.setVisibility(View.VISIBLE);
            // Picasso loads the picture in the background and fills the view when it arrives.
            Picasso.with(context).load(item.getUrl()).into(holder.img);
        }
    }

    @Override
    public int getItemCount() {
        // Null blocks are counted too, each as its own empty row.
        return list.size();
    }
}
