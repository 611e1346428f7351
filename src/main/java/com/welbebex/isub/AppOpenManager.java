/*
 * Loads an app-open ad when the process starts and shows it over the current activity each time
 * the app returns to the foreground. onCreate registers this object for both activity callbacks
 * and process lifecycle events, starts Mobile Ads, then begins the first load. The load callback
 * stores a ready ad in appOpenAd, and the activity callbacks keep currentActivity on the latest
 * started or resumed activity. On a process-wide ON_START, onStart needs both fields set: it shows
 * the ad once, clears it and starts the next load.
 */
package com.welbebex.isub;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * The application class. It observes the whole process (AppOpenManager_LifecycleAdapter calls
 * onStart on ON_START) and shows an app-open ad over the current activity once one has loaded.
 */
public class AppOpenManager extends Application implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Non-null only between a successful load and the show that uses it; a failed load resets it
     * to null.
     */
    private AppOpenAd appOpenAd;
    /**
     * The activity an ad is shown over; null before any activity starts and after the current one
     * is destroyed.
     */
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        // Process-wide ON_START fires when the app as a whole comes to the foreground, not on each
        // activity change.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        MobileAds.initialize(this);
        // The load is asynchronous, so on a cold launch the first ON_START can arrive before the
        // ad is ready; that ad then waits for a later return to the foreground.
        fetchAd();
    }

    void fetchAd() {
        AppOpenAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        appOpenAd = null;
                    }
                });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // An ad is shown once; the next one is loaded for a later start.
        if (appOpenAd != null && currentActivity != null) {
            appOpenAd.show(currentActivity);
            // Cleared before fetchAd so the shown ad cannot be shown again if another ON_START
            // comes before the new load finishes.
            appOpenAd = null;
            fetchAd();
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // The reference is cleared only if the destroyed activity is the current one, so
        // destroying a background activity keeps the foreground one.
        if (currentActivity == activity) currentActivity = null;
    }
}
