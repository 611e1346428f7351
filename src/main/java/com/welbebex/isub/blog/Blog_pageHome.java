/*
 * Shows a vertical feed of posts from the "testblog" collection whose "future" value lies above
 * the current server time, largest "future" first. When the list is empty on resume, it writes and
 * reads back a server timestamp, keeps it in milliseconds as nowlong, and loads the first two
 * posts. Each post added moves the cursor asAbove down to its "future". Reaching the bottom then
 * loads one more post below asAbove, guarded by loading. Both paths build a PostItem from the same
 * document fields and mark posts with 20 or more votes as useful.
 */
package com.welbebex.isub.blog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbebex.isub.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A fragment with an empty public constructor whose state lives in fields filled by onViewCreated
 * and by Firestore task callbacks, which run on the main thread here because no executor is given.
 */
public class Blog_pageHome extends Fragment {

    /**
     * onViewCreated replaces both each time a view is created.
     */
    ArrayList<PostItem> list;
    PostAdapter adapter;
    RecyclerView ryc;
    /**
     * Current server time in milliseconds, set once the timestamp read in onResume succeeds and 0
     * until then. Both queries keep only posts whose "future" is greater than this.
     */
    long nowlong;
    /**
     * Paging cursor holding the "future" of the last post added, which is the smallest shown so
     * far because results come in descending order. It starts at 0, so a scroll query sent before
     * any post is loaded asks for "future" above nowlong and below 0, which matches nothing while
     * nowlong is not negative.
     */
    long asAbove;
    /**
     * True while a scroll query is out: the next one waits for its answer, so that it asks with
     * the cursor that answer moves.
     */
    boolean loading;
    /**
     * Used by onResume, which the fragment lifecycle calls only after onViewCreated has set it.
     */
    FirebaseFirestore db;

    public Blog_pageHome(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blog_home, container,false);
    }

    /**
     * Each new view gets a fresh empty list and adapter, so the onResume that follows sees size 0
     * and loads the first page again.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ryc = view.findViewById(R.id.ryc);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        ryc.setLayoutManager(manager);
        list = new ArrayList<>();
        adapter = new PostAdapter(list,getContext());
        ryc.setAdapter(adapter);
        db = FirebaseFirestore.getInstance();
        // RecyclerView also calls onScrolled with dx and dy of 0 after a layout pass. So when the
        // loaded posts do not fill the screen, canScrollVertically(1) stays false and more posts
        // are fetched without the user scrolling.
        ryc.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // at the bottom: load the next post older than the last one shown
                if (!ryc.canScrollVertically(1) && !loading) {
                    loading = true;
                    Log.e("scroll", "bottom");
                    // The range on "future" runs between nowlong and asAbove, in descending order,
                    // with a limit of 1. For example, with nowlong 5000, asAbove 8000 and posts at
                    // 9000, 8000, 7000 and 4000, this returns 7000 and moves asAbove to 7000. The
                    // next scroll finds nothing, because 4000 is not above nowlong.
                    db.collection("testblog")
                            .orderBy("future", Query.Direction.DESCENDING)
                            .whereGreaterThan("future",nowlong)
                            .whereLessThan("future", asAbove)
                            .limit(1L)
                            .get()
                            .addOnFailureListener(e -> loading = false)
                            .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                @Override
                                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                    loading = false;
                                    // An empty result leaves the list, the cursor and the adapter
                                    // unchanged, so the next scroll event at the bottom asks
                                    // again.
                                    for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
                                        Log.e("vvvvv", "query22");
                                        Map<String, Object> map = document.getData();
                                        PostItem item = new PostItem();
                                        // Title, username and ava go through toString(), so a
                                        // document must have them. Des and cover are optional and
                                        // stay unset when absent.
                                        item.setTitle(map.get("title").toString());
                                        item.setUsername(map.get("username").toString());
                                        if (map.get("des")!=null){
                                            item.setDes(map.get("des").toString());
                                        }
                                        if (map.get("cover")!=null){
                                            item.setCover(map.get("cover").toString());
                                        }
                                        item.setTime((Timestamp) map.get("time"));
                                        // Only the size of "vote" is used, both as the vote count
                                        // shown and for the useful threshold below.
                                        ArrayList votes = (ArrayList) map.get("vote");
                                        // A post with 20 or more entries in "vote" gets "useful" =
                                        // "yes", which Blog_pageUseful filters on. The document id
                                        // is the lowercased, trimmed title followed by the
                                        // username, each '/' as '_'. For example, title " Tips " and username "u1"
                                        // give "tipsu1". Firestore's update fails when no document
                                        // has that id, and the result here is not observed.
                                        if (votes.size() >= 20){
                                            db.collection("testblog")
                                                    .document((map.get("title").toString().toLowerCase().trim()+map.get("username").toString()).replace("/", "_"))
                                                    .update("useful","yes");
                                        }
                                        item.setCmt((Long) map.get("cmt"));
                                        item.setCmtlist((ArrayList<String>) map.get("cmt_content"));
                                        item.setAva(map.get("ava").toString());
                                        item.setVote(votes.size());
                                        item.setList((List) map.get("content"));
                                        // Because results are descending, after the loop this
                                        // holds the smallest "future" read, which the next scroll
                                        // query pages below.
                                        asAbove = (Long) map.get("future");
                                        list.add(item);
                                        Log.e("scroll", String.valueOf(map.get("future")));
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                }
            }
        });



    }

    /**
     * Loads only when the list is empty, as it is right after onViewCreated. Returning to a
     * fragment whose view survived keeps its posts and cursor.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (list.size() == 0){
            // write the server timestamp, then read it back to get the current server time
            db.collection("time").document("gettime")
                    .update("now", FieldValue.serverTimestamp())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                db.collection("time").document("gettime")
                                        .get()
                                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                            @Override
                                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                Log.e("vvvvv", "query");
                                                Map<String, Object> map1 = documentSnapshot.getData();
                                                // getSeconds drops the nanoseconds, so 12 seconds
                                                // and 500,000,000 nanos give nowlong 12000.
                                                Timestamp timestamp = (Timestamp) map1.get("now");
                                                long seconds = timestamp.getSeconds();
                                                nowlong = seconds * 1000;

                                                // The first page has no upper bound yet: it takes up
                                                // to two posts above nowlong, largest first.
                                                db.collection("testblog")
                                                        .orderBy("future", Query.Direction.DESCENDING)
                                                        .whereGreaterThan("future",nowlong)
                                                        .limit(2L)
                                                        .get()
                                                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                                            @Override
                                                            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                                                for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
                                                                    Log.e("vvvvv", "query");
                                                                    Map<String, Object> map = document.getData();
                                                                    PostItem item = new PostItem();
                                                                    item.setTitle(map.get("title").toString());
                                                                    item.setUsername(map.get("username").toString());
                                                                    if (map.get("des")!=null){
                                                                        item.setDes(map.get("des").toString());
                                                                    }
                                                                    item.setCmtlist((ArrayList<String>) map.get("cmt_content"));
                                                                    if (map.get("cover")!=null){
                                                                        item.setCover(map.get("cover").toString());
                                                                    }
                                                                    item.setTime((Timestamp) map.get("time"));
                                                                    ArrayList votes = (ArrayList) map.get("vote");
                                                                    // Same vote threshold and document id rule as in the
                                                                    // scroll handler.
                                                                    if (votes.size() >= 20){
                                                                        db.collection("testblog")
                                                                                .document((map.get("title").toString().toLowerCase().trim()+map.get("username").toString()).replace("/", "_"))
                                                                                .update("useful","yes");
                                                                    }
                                                                    item.setCmt((Long) map.get("cmt"));
                                                                    item.setAva(map.get("ava").toString());
                                                                    item.setVote(votes.size());
                                                                    item.setList((List) map.get("content"));
                                                                    // After two posts, this is the "future" of the
                                                                    // second, lower one, from which scrolling continues.
                                                                    asAbove = (Long) map.get("future");
                                                                    list.add(item);
                                                                    adapter.notifyDataSetChanged();
                                                                    Log.e("scroll", String.valueOf(map.get("future")));
                                                                }
                                                            }
                                                        });
                                            }
                                        });
                            }
                        }
                    });
        }
    }
}
