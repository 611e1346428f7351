/*
 * Fragment behind view_fl3 whose apply3 text applies the phrase set written by
 * flip_viewer.pickFl3. On a tap it restarts the widget service and its window-manager view when
 * sy_menu.btn is checked and running.isRunning() is true, stores the set, opens MainActivity in a
 * cleared task, shows an interstitial if one is loaded and toasts dialog31. The interstitial load
 * starts only after the ads SDK reports initialization complete.
 */
package com.welbebex.isub;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class fr_view_fl3 extends Fragment {

    private InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.view_fl3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView text = view.findViewById(R.id.apply3);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sy_menu.btn.isChecked()) {
                    // A restart is done only for a widget that is already running; otherwise the
                    // tap just applies the set.
                    if (running.isRunning()) {
                        // Android O and newer use WidgetService, older releases WidgetServiceforM;
                        // each path stops the service, takes Rwidget off its windowManager and
                        // starts the service again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getActivity().stopService(new Intent(getActivity(), WidgetService.class));
                            try {
                                // An unattached view or a null static field makes this throw; the
                                // exception is printed and skipped so the service is still started
                                // again.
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
                }
                flip_viewer.pickFl3();
                Intent intent = new Intent(getActivity(),MainActivity.class);
                // With NEW_TASK and CLEAR_TASK the existing task, this fragment's host included,
                // is finished and MainActivity becomes the root of a fresh one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                // If the load is still pending or failed, no ad appears.
                if(mInterstitialAd!=null) {
                    mInterstitialAd.show(getActivity());
                }

                Toast.makeText(getContext(), getString(R.string.dialog31),Toast.LENGTH_SHORT).show();
            }
        });

        //Admob
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Initialization can finish after the fragment is detached; loadAd uses
                // getActivity(), so it is called only while isAdded() holds.
                if (isAdded()) loadAd();
            }
        });
    }

    public void loadAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(),"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;
                    }
                });
    }
}
