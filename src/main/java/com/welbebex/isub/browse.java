/*
 * Shows the scanned files in MainActivity.song as a full-screen list with a banner ad and an
 * interstitial ad. When opened with the extra "locate" set to "fromTTS", tapping a row hands the
 * matching file from Constant.arrayList to TTS, closes the screen and shows the interstitial if
 * one has loaded. A handler keeps the file-count label in step with MainActivity.song. Tapping
 * that label rescans every storage root on a background thread, then rebuilds the list on the main
 * thread and saves it.
 */
package com.welbebex.isub;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;

public class browse extends AppCompatActivity {


    /**
     * Refilled with the storage roots on each rescan. Like the adapter and list view, it is static
     * so other classes can reach it.
     */
    public static String[] allpath;
    public static AdapterList arrayAdapter;
    public static ListView listView;
    TextView filecount;


    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    /**
     * This handler is created while the activity is built on the main thread, so the label updater
     * it runs touches views on that thread.
     */
    Handler handler= new Handler();


    TextView textView;
    String locate;


    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);


        filecount = findViewById(R.id.filecount);
        //ẩn thanh trạng thái
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android R and later, the status bar is hidden through WindowInsetsController and
            // reappears briefly on a swipe. Older versions use FLAG_FULLSCREEN.
            getWindow().setDecorFitsSystemWindows(false);
            final WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            if (windowInsetsController != null) {
                windowInsetsController.hide(WindowInsets.Type.statusBars());
                windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
        //ẩn action Bar
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }



        listView = findViewById(R.id.listview);
        textView = findViewById(R.id.non);

        // The adapter is given MainActivity.song, the same list the rescan below clears and
        // refills before calling notifyDataSetChanged.
        arrayAdapter = new AdapterList(getApplicationContext(), R.layout.listitem, MainActivity.song);
        listView.setAdapter(arrayAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                locate = getIntent().getStringExtra("locate");
                Log.e("browse","is" + locate);
                // Only "fromTTS" has a case. Any other value of the extra makes a tap do nothing.
                switch ( locate ) {
                    case "fromTTS":
                        Log.e("browse","enterTTS");
                        // The row position indexes Constant.arrayList directly, so both lists must
                        // keep the same order. The shown name drops a .mp3, .wav, .flac or .isub
                        // extension.
                        TTS.pickMusic.setText(Constant.arrayList.get(position).getName().replaceAll("\\.mp3|\\.wav|\\.flac|\\.isub", ""));
                        TTS.musicFile = Constant.arrayList.get(position);
                        TTS.checkMusic = "on";

                        // The screen is finished first, then the interstitial is shown if one has
                        // loaded. Without a loaded ad the screen simply closes.
                        finish();
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(browse.this);
                        }
                }
            }
        });

        // The interstitial is requested only after the ads SDK reports that initialization is
        // complete, so mInterstitialAd stays null until loadAd's callback fills it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            loadAd();
            }
        });
        Log.e("browse","loaded oncreate");


        //ad view
        mAdView = findViewById(R.id.adView);
        // The banner loads on its own request, separately from the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Runnable updater = new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                // The updater reposts itself with no delay after each run, so the count is
                // refreshed on every pass of the main queue. The first run is 200 ms after
                // onCreate.
                filecount.setText(Integer.toString(MainActivity.song.size())+" files");
                handler.postDelayed(this,0);

            }
        };
        handler.postDelayed(updater,200);

        filecount.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog27), Toast.LENGTH_SHORT).show();
                // Both lists are emptied first, so a rescan replaces the list rather than
                // appending to it. The label stays disabled until the scan and rebuild are done.
                Constant.arrayList.clear();
                MainActivity.song.clear();
                arrayAdapter.notifyDataSetChanged();
                filecount.setEnabled(false);
                // The scan walks whole storage trees, so it runs on a thread of its own and the
                // list is rebuilt back on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                allpath = StorageUtil.getStorageDirectories(getApplicationContext());
                // Each storage root is walked by Method.load_Directory_Files. The results are then
                // read back from Constant.arrayList.
                for (String tmp : allpath) {
                    Method.load_Directory_Files(new File(tmp));
                    Log.e("loadservice", "done");
                }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                // Each entry becomes an Item made of its display name and its toString() path.
                // notifyDataSetChanged runs after each add, so rows appear as they are added.
                for (int i = 0; i < Constant.arrayList.size();i++){
                    Log.e("loadservice","đang add vào Song");
                    MainActivity.song.add(new Item(Constant.arrayList.get(i).getName().replaceAll("\\.mp3|\\.wav|\\.flac|\\.isub", ""), Constant.arrayList.get(i).toString()));
                    arrayAdapter.notifyDataSetChanged();
                }

                // The finished list is saved and then loaded again through MainActivity before the
                // completion toast.
                MainActivity.saveList();
                MainActivity.loadList();
                Toast.makeText(getApplicationContext(), getString(R.string.dialog26), Toast.LENGTH_SHORT).show();
                filecount.setEnabled(true);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    // The label's updater reposts itself for as long as it is queued; it goes with the screen.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A loaded interstitial is stored for the row click to show. A failed load sets it to null, so
     * the screen then closes without an ad.
     */
    public void loadAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,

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
