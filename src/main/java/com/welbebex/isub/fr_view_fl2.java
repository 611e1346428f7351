/*
 * Fragment behind view_fl2 whose apply2 text applies the phrase set written by
 * flip_viewer.pickFl2. A tap first restarts the widget service and its window-manager view, but
 * only when sy_menu.btn is checked and running.isRunning() is true; it then stores the set, opens
 * MainActivity in a cleared task, shows an interstitial if one is ready and toasts dialog31. The
 * interstitial is requested once the ads SDK reports that initialization is complete.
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

public class fr_view_fl2 extends Fragment {

    private InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.view_fl2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView text = view.findViewById(R.id.apply2);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(sy_menu.btn.isChecked()) {
                    // When the switch is off or the widget is not running, nothing is restarted
                    // and the tap only applies the set.
                    if (running.isRunning()) {
                        // The service class depends on the platform level: WidgetService from
                        // Android O on, WidgetServiceforM before it; both branches stop the
                        // service, detach Rwidget and start it again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getActivity().stopService(new Intent(getActivity(), WidgetService.class));
                            try {
                                // Fails when the view is not attached or a static field is null;
                                // the exception is printed and ignored so that startService is
                                // still reached.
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
                flip_viewer.pickFl2();
                Intent intent = new Intent(getActivity(),MainActivity.class);
                // CLEAR_TASK with NEW_TASK finishes the activities already in the task, including
                // this fragment's host, and starts MainActivity as its root.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                // Nothing is shown while the ad is still loading or after its load failed.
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
                // The fragment may be detached by the time initialization finishes; loadAd needs
                // getActivity(), so it runs only while isAdded() is true.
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
