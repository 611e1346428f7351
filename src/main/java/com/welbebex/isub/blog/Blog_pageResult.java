/*
 * Shows posts from "testblog" whose "result" field equals "yes", ordered by "future" from largest
 * down, using the same cursor paging as the home feed but with no server-time bound and no writes.
 * When the list is empty on resume, it loads two posts. Each time the bottom is reached it loads
 * one more below asAbove, guarded by loading. Every document's fields become a PostItem appended
 * to the list.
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
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment built with an empty public constructor; its list, adapter and cursor are recreated with
 * each view.
 */
public class Blog_pageResult extends Fragment {

    RecyclerView ryc;
    PostAdapter adapter;
    List<PostItem> list;
    FirebaseFirestore db;
    /**
     * The "future" of the last post added, and so the smallest shown. It is 0 until the first page
     * arrives, so a scroll query sent earlier asks for "future" below 0.
     */
    long asAbove;
    /**
     * True while a scroll query is out: the next one waits for its answer, so that it asks with
     * the cursor that answer moves.
     */
    boolean loading;
    /**
     * Holds the data of the document currently being turned into a PostItem. Both callbacks
     * overwrite it for each document, so afterwards it holds the last post read.
     */
    Map<String, Object> map;

    public Blog_pageResult(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the blog_useful layout, which has to contain the RecyclerView with id ryc looked up
        // below.
        return inflater.inflate(R.layout.blog_useful, container,false);
    }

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
        // onScrolled also runs after layout passes, so a short list that does not fill the screen
        // keeps fetching one post at a time.
        ryc.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // at the bottom: load the next post older than the last one shown
                if (!ryc.canScrollVertically(1) && !loading) {
                    loading = true;
                    // Combines equality on "result" with a range below asAbove, largest "future"
                    // first, one post at a time. With marked posts at 9000, 7000 and 4000 and
                    // asAbove 7000, this returns 4000 and moves asAbove to 4000.
                    FirebaseFirestore.getInstance().collection("testblog")
                            .orderBy("future", Query.Direction.DESCENDING)
                            .whereEqualTo("result","yes")
                            .whereLessThan("future", asAbove)
                            .limit(1L)
                            .get()
                            .addOnFailureListener(e -> loading = false)
                            .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                @Override
                                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                    loading = false;
                                    Log.e("useful","2");
                                    for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
                                        Log.e("vvvvv", "query2");
                                        map = document.getData();
                                        // Only the size of "vote" is used, as the count shown. The
                                        // title is cast to String, while username and ava go
                                        // through toString() and so must be present.
                                        ArrayList votes = (ArrayList) map.get("vote");
                                        PostItem item = new PostItem();
                                        item.setTitle((String) map.get("title"));
                                        if (map.get("des")!=null) {
                                            item.setDes(map.get("des").toString());
                                        }
                                        item.setCmtlist((ArrayList<String>) map.get("cmt_content"));
                                        if (map.get("cover")!=null) {
                                            item.setCover(map.get("cover").toString());
                                        }
                                        item.setTime((Timestamp) map.get("time"));
                                        item.setUsername(map.get("username").toString());
                                        item.setCmt((Long) map.get("cmt"));
                                        item.setAva(map.get("ava").toString());
                                        item.setVote(votes.size());
                                        item.setList((List) map.get("content"));
                                        // Results come in descending order, so this leaves the
                                        // cursor at the smallest "future" read.
                                        asAbove = (Long) map.get("future");
                                        list.add(item);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Runs only while the list is empty: it takes up to two posts marked "yes", with no upper
     * bound. There is no failure listener, so a failed read leaves the list empty until the next
     * onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (list.size() == 0){
            FirebaseFirestore.getInstance().collection("testblog")
                    .orderBy("future", Query.Direction.DESCENDING)
                    .whereEqualTo("result","yes")
                    .limit(2L)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            Log.e("useful","2");
                            for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
                                Log.e("vvvvv", "queryyy");
                                map = document.getData();
                                ArrayList votes = (ArrayList) map.get("vote");
                                PostItem item = new PostItem();
                                item.setTitle((String) map.get("title"));
                                if (map.get("des")!=null) {
                                    item.setDes(map.get("des").toString());
                                }
                                if (map.get("cover")!=null) {
                                    item.setCover(map.get("cover").toString());
                                }
                                item.setTime((Timestamp) map.get("time"));
                                item.setUsername(map.get("username").toString());
                                item.setCmt((Long) map.get("cmt"));
                                item.setAva(map.get("ava").toString());
                                item.setVote(votes.size());
                                item.setList((List) map.get("content"));
                                // After the loop this holds the smaller "future" of the two, from
                                // which scrolling continues.
                                asAbove = (Long) map.get("future");
                                list.add(item);
                                // Setting the comment list after list.add still shows, since
                                // notifyDataSetChanged comes after it.
                                item.setCmtlist((ArrayList<String>) map.get("cmt_content"));
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }
}
