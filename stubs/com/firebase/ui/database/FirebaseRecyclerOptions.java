// Stand-in for FirebaseUI's FirebaseRecyclerOptions: which database path a FirebaseRecyclerAdapter shows, mapped to which class.
package com.firebase.ui.database;

import androidx.annotation.NonNull;

import com.google.firebase.database.DatabaseReference;

public class FirebaseRecyclerOptions<T> {
    final DatabaseReference query;
    final Class<T> modelClass;

    private FirebaseRecyclerOptions(DatabaseReference query, Class<T> modelClass) {
        this.query = query;
        this.modelClass = modelClass;
    }

    public static class Builder<T> {
        private DatabaseReference query;
        private Class<T> modelClass;

        /**
         * Takes only a DatabaseReference in this stub; FirebaseUI's builder accepts any Query.
         */
        @NonNull
        public Builder<T> setQuery(@NonNull DatabaseReference query, @NonNull Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        @NonNull
        public FirebaseRecyclerOptions<T> build() {
            return new FirebaseRecyclerOptions<>(query, modelClass);
        }
    }
}
