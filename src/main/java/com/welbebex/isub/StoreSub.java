/*
 * Runs a store screen that lists catalogue items from four Realtime Database paths through
 * FireAdapter lists, sells them with Google Play Billing and downloads bought items with
 * DownloadManager. Product IDs are read from a Firestore document, and once billing connects they
 * are turned into SkuDetails appended to skuList, which the adapters share and the buy button
 * searches by IdHolder. One detail dialog is built once, with its views kept in static fields so
 * the static unzip helpers can update it. The static holders for the current item (IdHolder,
 * titleHolder, urlHolder, checkDownload, yturlholder) are read, not written, by this class. A
 * download is matched by its ID in the completion receiver, which records the file in
 * MainActivity's lists or, for kind "3", unzips it on a worker thread and posts the results back
 * to the main thread.
 */
package com.welbebex.isub;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StoreSub extends AppCompatActivity {


    ImageView quest;
    Dialog questDialog;
    static ImageView closeQuest;

    private TextView backk;

    public static TextView downloaded;
    public static TextView youtube;
    public static TextView bene;
    public static TextView nameMaker;
    private InterstitialAd mInterstitialAd;
    private FirebaseFirestore db;
    public static TextView notAv;
    /**
     * Set to adapter in onStart, so onStart and onStop start and stop that same adapter a second
     * time through this alias.
     */
    static FireAdapter adapterHolder;
    /**
     * ID returned by the most recent DownloadManager enqueue; the completion receiver ignores
     * broadcasts for any other ID.
     */
    long downloadID;
    /**
     * Kind of the item shown in the dialog: "1" and "2" download an mp3, "3" downloads a zip that
     * is unzipped afterwards.
     */
    static String checkDownload;
    private BillingClient billingClient;
    /**
     * Replaced by the Firestore list in getProductID; the empty list only lasts until that read
     * succeeds.
     */
    ArrayList<String> IDlist;
    static String yturlholder;
    /**
     * Copy of checkDownload taken when download is tapped; startDownload uses it to choose the
     * file extension.
     */
    String checkD;
    int delaycode = 0;
   static String maintitleholder = null;
    public static TextView buy;
    /**
     * The same list object is handed to all four adapters, so details appended by queryProducts
     * are visible to them without passing the list again.
     */
    ArrayList<SkuDetails> skuList;
    static String IdHolder;
    static  String titleHolder ;
    static String urlHolder;
    static String beneHolder;
    public static TextView download;
    static Dialog showitem;
    static TextView title;
   static ImageView close;
   static ImageView cover ;
   static FireAdapter adapter,adapter2,adapter3,adapter4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupBilling must run before createData, because each FireAdapter is given the
        // billingClient reference at construction and would receive null otherwise.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        db = FirebaseFirestore.getInstance();
        backk = findViewById(R.id.backkk);
        IDlist = new ArrayList<>();
        skuList = new ArrayList<>();

        screen();
        // Starts the asynchronous Firestore read of product IDs; startConnect later passes IDlist
        // to the SKU query.
        getProductID();
        setupBilling();
        createData ();
        startConnect();
        createQuest();
        createDialog (StoreSub.this);
        // Registered here and unregistered in onDestroy, so completion broadcasts are handled for
        // the whole life of the activity.
        registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        backk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // The interstitial is requested only after the Mobile Ads SDK reports that initialization
        // is complete.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadAd();
            }
        });
    }

    /**
     * Loads one interstitial and keeps it in mInterstitialAd; the download button shows it only
     * when this field is non-null.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Builds the billing client; enablePendingPurchases is required for the client to build, and
     * the listener handles every purchase flow result launched from the buy button.
     */
    private void setupBilling() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        // A successful flow passes each returned purchase to handlepurchase; the
                        // other branches only tell the user why nothing was bought.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && list != null) {
                            for (Purchase purchase : list) {
                                handlepurchase(purchase);
                            }
                        }
                        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            Toast.makeText(getApplicationContext(),getString(R.string.dialog43),Toast.LENGTH_SHORT).show();
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            Toast.makeText(getApplicationContext(),getString(R.string.dialog44),Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(),billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                }).build();
    }


    /**
     * Only purchases in the PURCHASED state change the dialog; a pending purchase falls through
     * without any UI change.
     */
    void handlepurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // An unacknowledged purchase is acknowledged first, and the buy button is swapped for
            // download only when the acknowledgement callback runs.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                AcknowledgePurchaseResponseListener listener =
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                buy.setVisibility(View.GONE);
                                download.setVisibility(View.VISIBLE);
                            }
                        };
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            } else if (purchase.isAcknowledged()) {
                buy.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the billing connection; products are queried only after setup reports OK, and a failed
     * setup shows a toast and queries nothing.
     */
    public void startConnect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e("billingg", "connected");
                   queryProducts();
                } else {
                    Log.e("billingg", "connect failed");
                    Toast.makeText(StoreSub.this,getString(R.string.dialog41),Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    void getProductID() {
        // Reads the document "ID" in collection "productID"; its "array" field is expected to hold
        // the product ID strings.
        DocumentReference docRef = db.collection("productID").document("ID");
        docRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {

               Map<String,Object> data=documentSnapshot.getData();
                // The cast is unchecked, so IDlist holds whatever list the field contains.
                IDlist = (ArrayList<String>) data.get("array");
                Log.e("padi",String.valueOf(IDlist.size()));
            }
        });
    }

    /**
     * Requests in-app product details for the IDs in IDlist at the moment of the call.
     */
    private void queryProducts() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                .setSkusList(IDlist)
                .setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    if (skuDetailsList!= null) {
                        // Entries are appended without clearing skuList, so a repeated query adds
                        // duplicates; the buy loop stops at the first match, so one is used.
                        for(int i=0;i<skuDetailsList.size();i++) {

                            SkuDetails detail = skuDetailsList.get(i);
                            skuList.add(detail);


                        }
                    }
                });
    }


    /**
     * Wires the help icon to a full-width dialog with a transparent background and the close icon
     * inside it.
     */
    private void createQuest (){
        quest=findViewById(R.id.quest);
        questDialog=new Dialog(this);
        questDialog.setContentView(R.layout.quest);
        questDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        questDialog.getWindow().getAttributes().windowAnimations = R.style.animationDialog;
        questDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        closeQuest=questDialog.findViewById(R.id.closeQ);
        quest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questDialog.show();
            }
        });
        closeQuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questDialog.dismiss();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.e("billingg", "onStart");
        adapterHolder = adapter;

        // All four adapters begin reading their database paths when the activity becomes visible
        // and stop again in onStop.
        adapter.startListening();
        adapter2.startListening();
        adapter3.startListening();
        adapter4.startListening();
        adapterHolder.startListening();

    }


    @Override
    protected void onStop() {
        super.onStop();
        adapter.stopListening();
        adapter2.stopListening();
        adapter3.stopListening();
        adapter4.stopListening();
        adapterHolder.stopListening();

    }


    /**
     * Builds one adapter for each of the paths Booster, Subliminal, Playlist and Noise of the same
     * database; each gets the shared billingClient and skuList.
     */
    void createData (){
         Log.e("billingg", "create adapter");

        FirebaseDatabase database = FirebaseDatabase.getInstance("https://store-database.example");
        DatabaseReference myRef = database.getReference("Booster");

        FirebaseRecyclerOptions<StoreItem> options =
                new FirebaseRecyclerOptions.Builder<StoreItem>()
                        .setQuery(myRef,StoreItem.class)
                        .build();


         adapter = new FireAdapter(options, billingClient, skuList);



        FirebaseDatabase database2 = FirebaseDatabase.getInstance("https://store-database.example");
        DatabaseReference myRef2 = database2.getReference("Subliminal");

        FirebaseRecyclerOptions<StoreItem> options2 =
                new FirebaseRecyclerOptions.Builder<StoreItem>()
                        .setQuery(myRef2,StoreItem.class)
                        .build();

         adapter2 = new FireAdapter(options2, billingClient, skuList);

        FirebaseDatabase database3 = FirebaseDatabase.getInstance("https://store-database.example");
        DatabaseReference myRef3 = database3.getReference("Playlist");

        FirebaseRecyclerOptions<StoreItem> options3 =
                new FirebaseRecyclerOptions.Builder<StoreItem>()
                        .setQuery(myRef3,StoreItem.class)
                        .build();

        adapter3 = new FireAdapter(options3, billingClient, skuList);

        FirebaseDatabase database4 = FirebaseDatabase.getInstance("https://store-database.example");
        DatabaseReference myRef4 = database4.getReference("Noise");

        FirebaseRecyclerOptions<StoreItem> options4 =
                new FirebaseRecyclerOptions.Builder<StoreItem>()
                        .setQuery(myRef4,StoreItem.class)
                        .build();

        adapter4 = new FireAdapter(options4, billingClient, skuList);


        delaycode = 1;
    }





    /**
     * Creates the item dialog once and stores its views in static fields, so later code reuses the
     * same dialog for every item.
     */
    void createDialog (Context context){
        showitem = new Dialog(context);
        showitem.setContentView(R.layout.dialog_download);
        showitem.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        showitem.getWindow().getAttributes().windowAnimations = R.style.animationDialog;
        showitem.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      cover = showitem.findViewById(R.id.cover);
      title = showitem.findViewById(R.id.title);

      close = showitem.findViewById(R.id.close);

        notAv = showitem.findViewById(R.id.notAv);

        bene =showitem.findViewById(R.id.bene);
        youtube=showitem.findViewById(R.id.youtube);
        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens whatever link yturlholder holds when the YouTube label is tapped, using
                // the context passed to createDialog.
                Intent i =new Intent(Intent.ACTION_VIEW,Uri.parse(yturlholder));
                context.startActivity(i);
            }
        });
        nameMaker=showitem.findViewById(R.id.nameMaker);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showitem.dismiss();
            }
        });
        buy=showitem.findViewById(R.id.buy);
        download=showitem.findViewById(R.id.download);
        downloaded=showitem.findViewById(R.id.downloaded);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A file named after the title with ".mp3" in the public Downloads folder counts
                // as already downloaded, so no new download starts.
                File exist = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + titleHolder+ ".mp3");
               if (exist.exists()){
                   Toast.makeText(context,getString(R.string.dialog39),Toast.LENGTH_SHORT).show();
               }
               else {
                 
                   // The interstitial is shown only if one has loaded; the download starts either
                   // way.
                   if (mInterstitialAd != null) {
                       mInterstitialAd.show(StoreSub.this);
                   }
                   checkD=checkDownload;
                   // Locks the dialog until the completion receiver, the unzip step or unzipFailed
                   // re-enables these controls.
                   download.setEnabled(false);
                   showitem.setCancelable(false);
                   close.setEnabled(false);
                   download.setText("Downloading..");
                   Toast.makeText(getApplicationContext(),"Downloading..",Toast.LENGTH_SHORT).show();
                   startDownload(urlHolder,titleHolder);
               }
            }
        });
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the SkuDetails whose SKU equals IdHolder; when none matches, for
                // example before queryProducts has returned, the tap does nothing.
                for (SkuDetails details : skuList) {
                    if (details.getSku().equals(IdHolder)) {

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(details)
                                .build();
                        billingClient.launchBillingFlow(StoreSub.this, billingFlowParams);

                        break;
                    }
                }
            }
        });


    }

    // Finishes the item once its download is done: "1" booster, "2" subliminal, "3" zipped playlist
    private BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            // -1 is the fallback when the broadcast carries no download ID.
            long referenceID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadID == referenceID) {
                Toast.makeText(StoreSub.this,"Download complete",Toast.LENGTH_SHORT).show();

                 // Switches on the current checkDownload rather than checkD; a value other than
                 // "1", "2" or "3" leaves the dialog locked.
                 switch (checkDownload) {
                     case "1":
                         download.setEnabled(true);
                         close.setEnabled(true);
                         showitem.setCancelable(true);
                         download.setText("Download");
                         download.setVisibility(View.GONE);
                         downloaded.setVisibility(View.VISIBLE);
                         // The booster record points to Downloads/<title>.mp3, the same path
                         // startDownload wrote for kinds other than "3".
                         booster booster = new booster(titleHolder, (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + titleHolder + ".mp3"));
                         MainActivity.boosterlist.add(booster);
                         MainActivity.saveBoosterList();
                         break;
                     case "2":
                         download.setEnabled(true);
                         close.setEnabled(true);
                         showitem.setCancelable(true);
                         download.setText("Download");
                         download.setVisibility(View.GONE);
                         downloaded.setVisibility(View.VISIBLE);
                         // The saved list is reloaded before adding, so the new item is appended
                         // to the persisted entries and then written back.
                         MainActivity.loadDataMySub();
                         MainActivity.mysub.add(new Item(titleHolder, (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + titleHolder + ".mp3")));
                         MainActivity.saveDataMySub();
                         break;
                     case "3":
                         // Extraction runs on a new thread; unzip posts the UI and list updates to
                         // the main looper itself.
                         download.setText("Unzipping..");
                         new Thread(new Runnable() {
                             @Override
                             public void run() {
                         unzip(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + titleHolder + ".zip", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/", StoreSub.this);
                             }
                         }).start();
                         break;

                 }
                }
            }
    };


    /**
     * Queues the file in DownloadManager over Wi-Fi or mobile data but not while roaming, with a
     * notification that stays after completion.
     */
    void startDownload(String link,String title) {

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle("Download")
                .setDescription("Downloading " + title + "...")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Kind "3" is saved as a zip, everything else as an mp3; for example title "Calm" with
        // checkD "3" is saved as Downloads/Calm.zip.
        if (!checkD.equals("3")) {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title + ".mp3");
        } else {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title + ".zip");
        }
        DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        // Only the latest ID is kept, so an earlier queued download finishing later is not
        // recognised by the receiver.
        downloadID = downloadManager.enqueue(request);

    }

    /**
     * Extracts every entry of zipFile into the public Downloads folder; entries are resolved
     * against that folder directly rather than against the location argument.
     */
    static void unzip(String zipFile, String location,Context context)  {
        try {
            int size;
            int BUFFER_SIZE= 4096;
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            while ((ze=zis.getNextEntry())!=null) {
                String pathh=ze.getName();
                // For example, the entry "Calm/a.mp3" resolves to Downloads/Calm/a.mp3.
                File ifExists=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+pathh);
               // Skip entries that would land outside the downloads folder
               if (!ifExists.getCanonicalPath().startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getCanonicalPath() + File.separator)) {
                continue;
                }
               // Paths that already exist are left untouched, so a repeated extraction never
               // overwrites files.
               if (ifExists.exists()) {
                continue;
                }

                // Directory entries only create folders; a file entry whose folder does not exist
                // yet makes FileOutputStream throw, which ends in unzipFailed.
                if(ze.isDirectory()) {
                    File unzipFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+pathh);
                   unzipFile.mkdirs();

                    continue;
                }



                byte[] buffer = new byte[BUFFER_SIZE];
                FileOutputStream fout = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+pathh);

                BufferedOutputStream bufferOut = new BufferedOutputStream(fout, BUFFER_SIZE);
                // Copies the current entry in chunks of at most 4096 bytes until the stream
                // reports -1 at the end of that entry.
                while ((size = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    bufferOut.write(buffer, 0, size);
                }
                bufferOut.flush();
                bufferOut.close();
            }

            zis.close();
            // unzip runs off the main thread; the dialog and the lists are updated back on it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
            Toast.makeText(context,"Unzip complete",Toast.LENGTH_SHORT).show();
            download.setEnabled(true);
            close.setEnabled(true);
            showitem.setCancelable(true);
            download.setText("Download");
            download.setVisibility(View.GONE);
            downloaded.setVisibility(View.VISIBLE);
            // Creates the playlist list when nothing has been loaded yet, so the add below has a
            // list to work on.
            if (MainActivity.aList==null){
                MainActivity.aList = new ArrayList<>();
            }

            // The playlist points to Downloads/<title>/, so it relies on the archive holding a
            // top-level folder with the same name as the title.
            MainActivity.aList.add(new Item(titleHolder,Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+titleHolder+"/"));
            MainActivity. saveBigPlayist();
            ArrayList<Item> workArray= new ArrayList<>();
            File directoryGradual = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+titleHolder+"/");
            // Only plain files become tracks; the known audio extensions are removed from the
            // names, so "a.mp3" is listed as "a".
            for (File nameHolder : directoryGradual.listFiles()) {
                if (nameHolder.isFile()) {
                    workArray.add (new Item (
                            nameHolder.getName().replaceAll("\\.mp3|\\.wav|\\.flac|\\.isub","")
                            ,nameHolder.getPath()));
                }
            }
            Gson gson = new Gson();
            String json = gson.toJson(workArray);
            // The tracks are saved under the name plus path of the entry just added, for example
            // "Calm" followed by ".../Download/Calm/".
            MainActivity.edito.putString(MainActivity.aList.get(MainActivity.aList.size() - 1).getName()+MainActivity.aList.get(MainActivity.aList.size() - 1).getPath(), json);
            MainActivity.edito.apply();
            Toast.makeText(context,context.getString(R.string.dialog46),Toast.LENGTH_SHORT).show();
            File zipDelete= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+titleHolder+ ".zip");
            // The zip is deleted only after the playlist and its tracks have been saved.
            zipDelete.delete();
                }
            });

        } catch(FileNotFoundException e) {
            e.printStackTrace();
            unzipFailed(context);
        } catch(IOException e) {
            e.printStackTrace();
            unzipFailed(context);
        }
    }

    // A failed extraction lets the user out of the dialog with a message.
    static void unzipFailed(Context context) {
        // Posted to the main looper because unzip calls this from its worker thread; download
        // stays visible, so the user can try again.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,context.getString(R.string.dialog49),Toast.LENGTH_SHORT).show();
                download.setEnabled(true);
                close.setEnabled(true);
                showitem.setCancelable(true);
                download.setText("Download");
            }
        });
    }


    /**
     * Requests storage write permission, hides the status bar by the method the API level
     * supports, hides the action bar and shows fragment_StoreMain in the container.
     */
    private void screen() {
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},7342);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            final WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null){
                controller.hide(WindowInsets.Type.statusBars());
                controller.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                );
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragg_container,new fragment_StoreMain()).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(onComplete);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the billing client for owned in-app purchases each time the screen resumes.
        billingClient.queryPurchases(BillingClient.SkuType.INAPP);
    }

    /**
     * Opens the order screen; the View parameter fits the signature used for onClick handlers
     * declared in layouts.
     */
    public void openOrder(View view){
        startActivity(new Intent(getApplicationContext(),order.class));
    }

}
