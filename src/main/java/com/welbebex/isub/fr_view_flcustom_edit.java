/*
 * Provides an edit form for the ten custom lines. It fills ten EditTexts from
 * fr_view_flcustom.sharedPreferences, and on apply writes all ten back under keys "sra1" to
 * "sra10", then swaps a new fr_view_flcustom into frag_container. It relies on that static
 * preferences field having already been set by fr_view_flcustom, which opens this fragment from
 * its edit button.
 */
package com.welbebex.isub;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class fr_view_flcustom_edit extends Fragment {

    /**
     * Static and reassigned on every view creation; the apply listener reads them when clicked, so
     * they must belong to the currently shown view.
     */
    public static EditText et1,et2,et3,et4,et5,et6,et7,et8,et9,et10;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_aff, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        et1 = view.findViewById(R.id.et1);
        // A missing key yields null, which leaves the field with empty text on the first edit.
        et1.setText(fr_view_flcustom.sharedPreferences.getString("sra1",null));

        et2 = view.findViewById(R.id.et2);
        et2.setText(fr_view_flcustom.sharedPreferences.getString("sra2",null));

        et3 = view.findViewById(R.id.et3);
        et3.setText(fr_view_flcustom.sharedPreferences.getString("sra3",null));

        et4 = view.findViewById(R.id.et4);
        et4.setText(fr_view_flcustom.sharedPreferences.getString("sra4",null));

        et5 = view.findViewById(R.id.et5);
        et5.setText(fr_view_flcustom.sharedPreferences.getString("sra5",null));

        et6 = view.findViewById(R.id.et6);
        et6.setText(fr_view_flcustom.sharedPreferences.getString("sra6",null));

        et7 = view.findViewById(R.id.et7);
        et7.setText(fr_view_flcustom.sharedPreferences.getString("sra7",null));

        et8 = view.findViewById(R.id.et8);
        et8.setText(fr_view_flcustom.sharedPreferences.getString("sra8",null));

        et9 = view.findViewById(R.id.et9);
        et9.setText(fr_view_flcustom.sharedPreferences.getString("sra9",null));

        et10 = view.findViewById(R.id.et10);
        et10.setText(fr_view_flcustom.sharedPreferences.getString("sra10",null));



        TextView apply = view.findViewById(R.id.apply4);
        apply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // All ten keys are written in one edit, even as empty strings, so after the first
                // save fr_view_flcustom's check on "sra1" always finds a value. apply() updates
                // the in-memory preferences at once and writes to disk later, so the fragment
                // created below already reads the new texts.
                SharedPreferences.Editor editor = fr_view_flcustom.sharedPreferences.edit();

                editor.putString("sra1",et1.getText().toString());
                editor.putString("sra2",et2.getText().toString());
                editor.putString("sra3",et3.getText().toString());
                editor.putString("sra4",et4.getText().toString());
                editor.putString("sra5",et5.getText().toString());
                editor.putString("sra6",et6.getText().toString());
                editor.putString("sra7",et7.getText().toString());
                editor.putString("sra8",et8.getText().toString());
                editor.putString("sra9",et9.getText().toString());
                editor.putString("sra10",et10.getText().toString());
                editor.apply();


                // A new instance is needed so its onViewCreated runs again and reloads the saved
                // lines.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, new fr_view_flcustom()).commit();

            }
        });

    }

}
