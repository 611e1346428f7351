/*
 * Builds the store home screen with four horizontal rows, each bound to one of the shared adapters
 * StoreSub.adapter to adapter4 and paired with a title and an "all" view. Clicking an "all" view
 * stores that row's adapter and title text in StoreSub and swaps in fragment_StoreExpand, which
 * reads them back. Every view is found through the activity, so the store layout must already be
 * attached to it when onViewCreated runs.
 */
package com.welbebex.isub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class fragment_StoreMain extends Fragment {
    RecyclerView ryc1,ryc2,ryc3,ryc4;
    TextView cata1,cata2,cata3,cata4;
    /**
     * Static, so these references outlive the fragment instance and are replaced each time All
     * runs.
     */
    static TextView all1,all2,all3,all4;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.store_main,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        cata1 = getActivity().findViewById(R.id.cata_title);
        cata2 = getActivity().findViewById(R.id.cata_title2);
        cata3 = getActivity().findViewById(R.id.cata_title3);
        cata4 = getActivity().findViewById(R.id.cata_title4);

        // The rows are set up first, then All must run before setListenerAll, which dereferences
        // all1 to all4.
        insRyc1();
        insRyc2();
        insRyc3();
        insRyc4();
        All();
        setListenerAll();

    }

    /**
     * Each insRyc method differs only in view id and adapter; the adapters are shared static
     * objects, so a row and its expanded grid display the same adapter instance.
     */
    private void insRyc1() {
        ryc1 = getActivity().findViewById(R.id.rycBos);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false);
        ryc1.setLayoutManager(layoutManager);
        ryc1.setAdapter(StoreSub.adapter);
    }

    private void insRyc2() {
        ryc2 = getActivity().findViewById(R.id.rycSub);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false);
        ryc2.setLayoutManager(layoutManager);
        ryc2.setAdapter(StoreSub.adapter2);
    }

    private void insRyc3() {
        ryc3 = getActivity().findViewById(R.id.rycPl);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false);
        ryc3.setLayoutManager(layoutManager);
        ryc3.setAdapter(StoreSub.adapter3);

    }

    private void insRyc4() {
        ryc4 = getActivity().findViewById(R.id.rycNoise);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false);
        ryc4.setLayoutManager(layoutManager);
        ryc4.setAdapter(StoreSub.adapter4);
    }

    void All(){
        all1 = getActivity().findViewById(R.id.all1);
        all2 = getActivity().findViewById(R.id.all2);
        all3 = getActivity().findViewById(R.id.all3);
        all4 = getActivity().findViewById(R.id.all4);
    }

    /**
     * Each listener pairs one row's adapter with its title view; the title text is read only at
     * click time.
     */
    void setListenerAll(){
        all1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            expand(StoreSub.adapter,cata1);
            }
        });

        all2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expand(StoreSub.adapter2,cata2);
            }
        });

        all3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expand(StoreSub.adapter3,cata3);
            }
        });

        all4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expand(StoreSub.adapter4,cata4);
            }
        });
    }

    /**
     * commit() only schedules the transaction on the main thread, so fragment_StoreExpand's
     * onViewCreated runs after this method returns and already sees maintitleholder set on the
     * last line.
     */
    void expand(FireAdapter adapter,TextView catalogTitle){
        StoreSub.adapterHolder = adapter;
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragg_container,new fragment_StoreExpand()).commit();
        StoreSub.maintitleholder = catalogTitle.getText().toString();
    }

}
