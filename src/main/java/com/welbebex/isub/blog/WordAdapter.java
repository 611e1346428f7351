/*
 * Shows the blocks of a blog post being edited, each a text row or an image row, and shares state
 * with BlogEditor through its static fields. BlogEditor.posit decides whether a tap removes a
 * block, and BlogEditor.adapter is notified of removals. BlogEditor.listuri supplies the picked
 * image for each image block, and BlogEditor.list receives an empty text block after a trailing
 * image. The static helpers red and invi mark a row as selected or restore it, and they take a
 * holder from outside the bind.
 */
package com.welbebex.isub.blog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbebex.isub.R;
import com.google.android.material.imageview.ShapeableImageView;

import java.io.InputStream;
import java.util.List;

public class WordAdapter extends RecyclerView.Adapter<WordAdapter.ViewHolder> {
    private List<WordItem> list;
    public WordOnClick wordOnClick;
    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView text;
        private ShapeableImageView img;
        private FrameLayout frame;
        public ViewHolder(View itemView) {
            super(itemView);
            text=itemView.findViewById(R.id.text);
            img=itemView.findViewById(R.id.cover);
            frame=itemView.findViewById(R.id.fore);
        }
    }
    public WordAdapter(List<WordItem> list, WordOnClick wordOnClick) {
        this.list = list;
        this.wordOnClick = wordOnClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.word,parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull WordAdapter.ViewHolder holder, int position) {
        // The image and text listeners are set again on every bind, replacing those of the row's
        // earlier position.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap deletes the block only while BlogEditor.posit is non-zero and the row still
                // has a position. It uses the holder's current position, because earlier removals
                // shift the indices.
                if (BlogEditor.posit!=0 && holder.getAdapterPosition()!=RecyclerView.NO_POSITION){
                    list.remove(holder.getAdapterPosition());
                    BlogEditor.adapter.notifyItemRemoved(holder.getAdapterPosition());
                }
            }
        });
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BlogEditor.posit!=0 && holder.getAdapterPosition()!=RecyclerView.NO_POSITION){
                    list.remove(holder.getAdapterPosition());
                    BlogEditor.adapter.notifyItemRemoved(holder.getAdapterPosition());
                }
            }
        });
        if (list.get(position).getType()=="text")
        {
            // The foreground is reset to transparent on each bind, which removes a red mark set by
            // red on a recycled row.
            holder.frame.setForeground(new ColorDrawable(0));
            // Text rows are editable and drop any picture left from an image bind; image rows
            // below disable the text and clear it.
            holder.text.setEnabled(true);
            holder.img.setImageDrawable(null);
            holder.text.setText(list.get(position).getText());
            holder.text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Writes each edit back into the item this row now shows; a recycled row
                    // keeps the watchers of its earlier binds.
                    list.get(holder.getAdapterPosition()).setText(holder.text.getText().toString());
                }
            });
        }
        else {
            holder.frame.setForeground(new ColorDrawable(0));
            Log.e("pos","1");
            holder.text.setEnabled(false);
            holder.text.setText(null);
            // An image row's picture is decoded from a new stream of the Uri picked for its block.
            Bitmap bitmap = null;
            // The Uri is looked up in BlogEditor.listuri by the item's cover value, and the stream
            // is closed by try-with-resources. Any failure leaves bitmap null, so the row shows no
            // picture.
            try (InputStream in = holder.img.getContext().getContentResolver().openInputStream(BlogEditor.listuri.get(list.get(position).getCover()))) {
                bitmap = BitmapFactory.decodeStream(in);
            }catch (Exception e){
            }
            holder.img.setImageBitmap (bitmap);
            // A newly added image, the last block, gets an empty text item after it.
            if (position == BlogEditor.list.size() - 1) BlogEditor.list.add(new WordItem("text"));
        }
    }

    /**
     * Tints the row with translucent red and stops its text from taking focus, marking the block
     * as selected.
     */
    static void red (WordAdapter.ViewHolder holder){
        holder.frame.setForeground(new ColorDrawable(Color.parseColor("#8DFD5B5B")));
        holder.text.setFocusableInTouchMode(false);
        holder.text.setFocusable(false);
        Log.e("pos","red");
    }
    /**
     * A null holder, such as a row that is not on screen, is ignored. Focus is restored only when
     * the block at pos in BlogEditor.list is a text block.
     */
    static void invi (WordAdapter.ViewHolder holder,int pos){
        if(holder!=null){
            holder.frame.setForeground(new ColorDrawable(0));
            if (BlogEditor.list.get(pos).getType() == "text") {
                Log.e("pos","true");
                holder.text.setFocusableInTouchMode(true);
                holder.text.setFocusable(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, including blocks added or removed during binds and
        // taps.
        return list.size();
    }
}
