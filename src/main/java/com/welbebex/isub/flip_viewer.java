/*
 * Full-screen activity that hosts one of four fragments in frag_container, chosen by the static
 * num, and loads a banner ad into adView. The static pickFl1, pickFl2 and pickFl3 methods each
 * overwrite the ten sy_menu string fields a1 to a10 with a fixed set of English phrases; the
 * matching fragments call them when the user taps their apply text.
 */
package com.welbebex.isub;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class flip_viewer extends AppCompatActivity {

    TextView appl1,appl2,appl3,edit;
    /**
     * Read when the activity is created: 1 to 4 pick a fragment, any other value leaves the
     * container empty. Being static, it keeps the last choice between launches.
     */
    public static int num;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flip_viewer);

        // hide the status bar; older builds of Android use the fullscreen window flag
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            // Lets the window draw behind the system bars before the status bar is hidden; with
            // the transient behavior a swipe brings it back only briefly.
            getWindow().setDecorFitsSystemWindows(false);
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars());
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        switch_case();

        //Admob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Builds a default request and loads it into the adView from the layout.
        mAdView.loadAd(adRequest);

        // getSupportActionBar() returns null when the theme has no action bar, hence the check.
        if(getSupportActionBar()!=null)
            getSupportActionBar().hide();
    }

    public void switch_case(){
        // replace() swaps out any fragment already in the container, so a recreated activity still
        // ends up showing just the one chosen by num.
        switch (flip_viewer.num){
            case 1:
                getSupportFragmentManager().beginTransaction().replace(R.id.frag_container,new fr_view_fl1()).commit();
                break;
            case 2:
                getSupportFragmentManager().beginTransaction().replace(R.id.frag_container,new fr_view_fl2()).commit();
                break;
            case 3:
                getSupportFragmentManager().beginTransaction().replace(R.id.frag_container,new fr_view_fl3()).commit();
                break;
            case 4:
                getSupportFragmentManager().beginTransaction().replace(R.id.frag_container,new fr_view_flcustom()).commit();
                break;
        }
    }

    public static void pickFl1(){
        // Overwrites all ten fields at once, so whichever pick method ran last decides every
        // phrase; nothing from the previous set is kept.
        sy_menu.a1 = "I love myself";
        sy_menu.a2 = "I love everyone";
        sy_menu.a3 = "I love my family";
        sy_menu.a4 = "I always feel love";
        sy_menu.a5 = "I'm grateful";
        sy_menu.a6 = "I deserve all the good things";
        sy_menu.a7 = "I have a good life";
        sy_menu.a8 = "I have everything";
        sy_menu.a9 = "I love you";
        sy_menu.a10 = "Thank you";
    }
    public static void pickFl2(){
        sy_menu.a1 = "Results come to me quickly";
        sy_menu.a2 = "I achieve all my goals";
        sy_menu.a3 = "I'm living in my desired reality";
        sy_menu.a4 = "I am satisfied with everything";
        sy_menu.a5 = "Everything is perfect";
        sy_menu.a6 = "I get results quickly";
        sy_menu.a7 = "I can manifest everything";
        sy_menu.a8 = "All my goals are real";
        sy_menu.a9 = "I believe in my goals";
        sy_menu.a10 = "My life keeps getting better";
    }
    public static void pickFl3(){
        sy_menu.a1 = "I'm beautiful";
        sy_menu.a2 = "I'm strong";
        sy_menu.a3 = "I'm powerful";
        sy_menu.a4 = "I'm rich";
        sy_menu.a5 = "I'm perfect";
        sy_menu.a6 = "I'm positive";
        sy_menu.a7 = "I can do anything";
        sy_menu.a8 = "I attract good things";
        sy_menu.a9 = "I'm healthy";
        sy_menu.a10 = "I'm happy";
    }
}
