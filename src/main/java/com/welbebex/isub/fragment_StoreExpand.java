/*
 * Shows one store category as a full-screen grid. It uses the adapter and title that
 * fragment_StoreMain.expand left in StoreSub.adapterHolder and StoreSub.maintitleholder. The back
 * view swaps fragment_StoreMain into fragg_container again. All views are looked up through the
 * activity rather than the inflated view.
 */
package com.welbebex.isub;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class fragment_StoreExpand extends Fragment {

    RecyclerView ryc;
    TextView title;
    static TextView back;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_expand_store,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        back = getActivity().findViewById(R.id.back);
        title = getActivity().findViewById(R.id.maintitle);

        title.setText(StoreSub.maintitleholder);
        ryc = getActivity().findViewById(R.id.rycexpand);
        // Asks for roughly 180dp per column, so the column count follows the screen width.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),calculateNoOfColumns(view.getContext(),180));
        ryc.setLayoutManager(layoutManager);
        ryc.setAdapter(StoreSub.adapterHolder);

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragg_container,new fragment_StoreMain()).commit();
            }
        });
    }

    /**
     * Divides the screen width in dp by the column width and rounds to the nearest integer by
     * adding 0.5 before truncation. Example: 1080 px at density 2.75 is about 392.7 dp; 392.7 /
     * 180 = 2.18, plus 0.5 is 2.68, giving 2 columns.
     */
    public int calculateNoOfColumns(Context context, float columnWidthDp)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;

        return (int) (screenWidthDp / columnWidthDp + 0.5);
    }
}
