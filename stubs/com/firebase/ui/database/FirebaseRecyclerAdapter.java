// Stand-in for FirebaseUI's FirebaseRecyclerAdapter: between startListening and stopListening it shows the
// children of the options' database path, mapped to T, and follows their changes.
package com.firebase.ui.database;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private final List<T> items = new ArrayList<>();
    private ValueEventListener listener;

    public FirebaseRecyclerAdapter(@NonNull FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (listener != null) return;
        listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Rebuilds the whole list and calls notifyDataSetChanged on every value, where
                // FirebaseUI reports each child's insert, move, change and removal.
                items.clear();
                for (DataSnapshot child : snapshot.getChildren()) items.add(child.getValue(options.modelClass));
                notifyDataSetChanged();
            }

            // Errors are dropped in this stub; FirebaseUI's adapter passes them to its overridable
            // onError.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        options.query.addValueEventListener(listener);
    }

    public void stopListening() {
        if (listener == null) return;
        options.query.removeEventListener(listener);
        listener = null;
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);
}
