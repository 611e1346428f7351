/*
 * Fragment behind view_fl1 whose apply1 text applies the phrase set that flip_viewer.pickFl1
 * writes. A tap restarts the widget service and its window-manager view when sy_menu.btn is
 * checked and running.isRunning() is true, stores the set, opens MainActivity in a cleared task,
 * shows an interstitial if one has loaded and toasts dialog31. The interstitial is requested only
 * once the ads SDK reports initialization complete.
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

public class fr_view_fl1 extends Fragment {

    private InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.view_fl1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        TextView text = view.findViewById(R.id.apply1);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(sy_menu.btn.isChecked()) {
                    // Only a running widget is restarted; if the switch is off or the service is
                    // stopped, the tap just applies the set.
                    if (running.isRunning()){
                        // Android O and above use WidgetService, older versions WidgetServiceforM;
                        // each branch stops the service, detaches its Rwidget view from its
                        // windowManager and starts it again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getActivity().stopService(new Intent(getActivity(), WidgetService.class));
                            try {
                                // removeView throws when the view is not attached, and a null
                                // static field throws too; either is printed and skipped so the
                                // restart still runs.
                                WidgetService.windowManager.removeView(WidgetService.Rwidget);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            getActivity().startService(new Intent(getActivity(), WidgetService.class));
                        } else {
                            getActivity().stopService(new Intent(getActivity(), WidgetServiceforM.class));
                            try {
                                WidgetServiceforM.windowManager.removeView(WidgetServiceforM.Rwidget);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            getActivity().startService(new Intent(getActivity(), WidgetServiceforM.class));
                        }
                    }
                }
                flip_viewer.pickFl1();
                Intent intent = new Intent(getActivity(),MainActivity.class);
                // NEW_TASK together with CLEAR_TASK finishes every activity in the task, this
                // fragment's host included, and makes MainActivity its new root.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                // No ad is shown if the load has not finished yet or has failed.
                if(mInterstitialAd!=null) {
                    mInterstitialAd.show(getActivity());
                }

                Toast.makeText(getContext(),getString(R.string.dialog31),Toast.LENGTH_SHORT).show();
            }
        });

        //Admob
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // isAdded() guards against the fragment having been detached before initialization
                // finished, since loadAd needs getActivity().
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
