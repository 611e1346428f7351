/*
 * Binds CommentItem objects to rows of the comment layout, each showing the commenter's name, the
 * comment text and an avatar that Picasso loads from the item's cover value. Two specific
 * usernames get their own background drawable, text colours and a glow on the name, and every
 * other name gets the plain style. The Context Picasso needs is taken from the parent in
 * onCreateViewHolder, which RecyclerView calls before binding any holder it creates.
 */
package com.welbebex.isub.blog;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbebex.isub.R;
import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    /**
     * Stored as given, not copied, so changes made by the owner show once it notifies the adapter.
     */
    private List<CommentItem> list;
    /**
     * Set on each onCreateViewHolder call from the parent view; onBindViewHolder uses it for
     * Picasso.
     */
    private Context context;

    public CommentAdapter(List<CommentItem> list){
        this.list = list;
    }

    @NonNull
    @Override
    public CommentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CommentAdapter.ViewHolder holder, int position) {
        String usn = list.get(position).getUsername();
        // special styling for particular commenters
        switch (usn){
            case "Mira Vale":
                holder.background.setBackgroundResource(R.drawable.shape_comment_ds);
                // A radius of 15 with zero offset draws an even glow around the name in the given
                // colour.
                holder.username.setShadowLayer(15.0F, 0, 0,
                        Color.parseColor("#FF6CDF"));
                holder.username.setTextColor(Color.parseColor("#FFF5F8"));
                holder.content.setTextColor(Color.parseColor("#FFDEDE"));
                break;
            case "TQUASAR":
                holder.background.setBackgroundResource(R.drawable.shape_comment_ckos);
                holder.username.setShadowLayer(15.0F, 0, 0,
                        Color.parseColor("#BCFFDF"));
                holder.username.setTextColor(Color.WHITE);
                holder.content.setTextColor(Color.WHITE);
                break;
            // Other names get the row's plain look back, which a recycled row may have lost.
            default:
                holder.background.setBackground(null);
                // A radius of 0 removes the shadow layer left by the special branches.
                holder.username.setShadowLayer(0, 0, 0, 0);
                holder.username.setTextColor(Color.BLACK);
                holder.content.setTextColor(Color.parseColor("#333333"));
        }
        Log.e("cmt","adapter 1");
        holder.username.setText(list.get(position).getUsername());
        holder.content.setText(list.get(position).getContent());
        // Picasso replaces any earlier load still aimed at this avatar view, so a recycled row
        // shows the current commenter's image.
        Picasso.with(context).load(list.get(position).getCover()).into(holder.avatar);
        Log.e("cmt","adapter 2");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's four views once, when the row is created, so binding does not search the
     * layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        private RelativeLayout background;
        private TextView username, content;
        private ShapeableImageView avatar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            background = itemView.findViewById(R.id.cmt);
            username = itemView.findViewById(R.id.username);
            content = itemView.findViewById(R.id.content);
            avatar = itemView.findViewById(R.id.avatarcmt);
        }
    }
}
