/*
 * Shows ten saved custom text lines and offers an editor for them. On apply, it copies the lines
 * into static fields of sy_menu, restarts the overlay widget service if it is on, and relaunches
 * MainActivity as a fresh task. The preferences handle is stored in a static field here, and
 * fr_view_flcustom_edit reads and writes through that same field, so this fragment's view must be
 * created before the editor's. An interstitial ad loads in the background after ad SDK
 * initialization and is shown on apply only if it has arrived by then.
 */
package com.welbebex.isub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class fr_view_flcustom extends Fragment {
    /**
     * Static so fr_view_flcustom_edit uses the same "myaffSR" preferences; it stays null until
     * onViewCreated here has run at least once, and is reassigned on every view creation.
     */
    public static SharedPreferences sharedPreferences;
    /**
     * Written only by the load callback in loadAd; it stays null before a load finishes or after a
     * failed one, and the apply click then skips the ad.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.view_fl_custom,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sharedPreferences = getActivity().getSharedPreferences("myaffSR", Context.MODE_PRIVATE);

        TextView editAff = view.findViewById(R.id.editAff);
        TextView applyCustom = view.findViewById(R.id.applyCustom);
        TextView txt1 = view.findViewById(R.id.t1);
        // loadAd runs only after MobileAds initialization completes, if this fragment is still
        // attached. Until an ad loads, mInterstitialAd stays null and applying shows no ad.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                if (isAdded()) loadAd();
            }
        });

        TextView txt2 = view.findViewById(R.id.t2);
        TextView txt3 = view.findViewById(R.id.t3);
        TextView txt4 = view.findViewById(R.id.t4);
        TextView txt5 = view.findViewById(R.id.t5);
        TextView txt6 = view.findViewById(R.id.t6);
        TextView txt7 = view.findViewById(R.id.t7);
        TextView txt8 = view.findViewById(R.id.t8);
        TextView txt9 = view.findViewById(R.id.t9);
        TextView txt10 = view.findViewById(R.id.t10);
                
        // Only "sra1" is tested because the editor writes all ten keys in one edit, so after any
        // save the other nine exist too; on first use nothing is stored and the layout's own texts
        // stay.
        if (sharedPreferences.getString("sra1",null) != null){
            txt1.setText(sharedPreferences.getString("sra1",null));
            txt2.setText(sharedPreferences.getString("sra2",null));
            txt3.setText(sharedPreferences.getString("sra3",null));
            txt4.setText(sharedPreferences.getString("sra4",null));
            txt5.setText(sharedPreferences.getString("sra5",null));
            txt6.setText(sharedPreferences.getString("sra6",null));
            txt7.setText(sharedPreferences.getString("sra7",null));
            txt8.setText(sharedPreferences.getString("sra8",null));
            txt9.setText(sharedPreferences.getString("sra9",null));
            txt10.setText(sharedPreferences.getString("sra10",null));
        }

        editAff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps in the editor; after saving, the editor swaps in a new fr_view_flcustom,
                // whose onViewCreated rereads the updated preferences.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, new fr_view_flcustom_edit()).commit();
            }
        });

        applyCustom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The widget is restarted only when the sy_menu switch is on and running reports
                // 1, so the new lines show at once; otherwise only the sy_menu fields change.
                // Android O and above use WidgetService, older versions WidgetServiceforM.
                if (sy_menu.btn.isChecked() && running.isRunning()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().stopService(new Intent(getActivity(), WidgetService.class));

                        // The overlay view is removed from the window manager after stopService;
                        // any exception, such as a view that is not attached, is printed and
                        // swallowed so the service is still started again.
                        try {
                            WidgetService.windowManager.removeView(WidgetService.Rwidget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        getActivity().startService(new Intent(getActivity(), WidgetService.class));
                    } else {
                        getActivity().stopService(new Intent(getActivity(), WidgetServiceforM.class));

                        try {
                            WidgetServiceforM.windowManager.removeView(WidgetServiceforM.Rwidget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        getActivity().startService(new Intent(getActivity(), WidgetServiceforM.class));
                    }
                }

                // Values are read from the TextViews, which hold either the saved preferences or
                // the layout defaults, not from the preferences themselves.
                sy_menu.a1 = txt1.getText().toString();
                sy_menu.a2 = txt2.getText().toString();
                sy_menu.a3 = txt3.getText().toString();
                sy_menu.a4 = txt4.getText().toString();
                sy_menu.a5 = txt5.getText().toString();
                sy_menu.a6 = txt6.getText().toString();
                sy_menu.a7 = txt7.getText().toString();
                sy_menu.a8 = txt8.getText().toString();
                sy_menu.a9 = txt9.getText().toString();
                sy_menu.a10 = txt10.getText().toString();

                // NEW_TASK together with CLEAR_TASK finishes the existing task's activities,
                // including the one hosting this fragment, and starts MainActivity as the root of
                // a new task.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                if (mInterstitialAd != null) {
                    mInterstitialAd.show(getActivity());
                }

                Toast.makeText(getContext(), getString(R.string.dialog31), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Requests one interstitial with a fresh AdRequest; the outcome arrives asynchronously and
     * overwrites mInterstitialAd, either with the loaded ad or with null. It is only called from
     * the initialization callback above.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getActivity(),"ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }
}
