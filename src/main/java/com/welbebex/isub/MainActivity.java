/*
 * Runs the app's home screen. It goes full screen, shows a banner slider fed by a Realtime
 * Database value, signs the user in with Google and Firebase, and asks a user with no Firestore
 * "user" document for a name and avatar, which are uploaded to Cloud Storage and saved as a new
 * document. onCreate must assign sharedPreference and edito before any list is loaded or saved,
 * because every static Gson helper reads and writes JSON strings through them. Song scanning runs
 * on a worker thread started by runBack, which rebuilds the static song list and round-trips it
 * through preferences. Layout buttons open other screens, and the playlist and bundle buttons
 * first repeat the storage setup if it did not run at launch.
 */
package com.welbebex.isub;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welbebex.isub.blog.Blog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds two kinds of state. Static lists, strings and preference handles are read and written by
 * the static helpers below without an instance. Instance fields hold this screen's views, dialogs
 * and sign-in clients.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * signinDialog holds the Google login button. setupuser collects a name and avatar when no
     * Firestore user document matches the account. Both are built in onCreate before any listener
     * can show them.
     */
    private Dialog signinDialog, setupuser;
    private TextView login;
    /**
     * Set only when onCreate finds a cached Google account; the other Firestore calls fetch their
     * own instance.
     */
    FirebaseFirestore db;

    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;

    private ImageView avatar;
    /**
     * Avatar download URL and display name of the signed-in user, written by the Firestore
     * snapshot listeners and by the avatar upload; they stay null until a matching document or
     * upload arrives.
     */
    public static String ava;
    public static String username;

    /**
     * Scanned songs as Item entries built from each file name without its extension. runBack
     * rebuilds it on a worker thread and then replaces it with the copy read back from
     * preferences.
     */
    static ArrayList<Item> song;
    /**
     * Booster entries persisted under the "blist" key; loadBoosterList turns a null result into an
     * empty list, so onCreate can append to it.
     */
    static ArrayList<booster> boosterlist;

    private SliderView sliderView;
    private SliderAdapter sliderAdapter;

    private FirebaseDatabase fd;
    private DatabaseReference ref;
    private String banner;
    /**
     * Rebuilt on every banner change: the remote banner string first, then three bundled drawable
     * URIs.
     */
    private List<String> images;
    /**
     * Playlists persisted under "a list"; after loadBigPlayist it holds at least one entry.
     */
    public static ArrayList<Item> aList;

    /**
     * Folder for app data. On API 30 exactly it is the hidden ".data" folder in public Alarms;
     * otherwise it is ".data" inside the app-specific Notifications folder. Assigned in onCreate
     * or, when permission was missing then, in openPlaylist or openBundle.
     */
    public static File dataDir;
    /**
     * Becomes 1 once storage setup ran in onCreate; while it is 0, openPlaylist and openBundle run
     * runBack and set dataDir themselves before opening their screens.
     */
    int checkcode;
    /**
     * Copy of the "refresh" preference, which defaults to 1; runBack writes 0 to the preference
     * after its scan and reads it back into this field.
     */
    int refresh;
    /**
     * Preference file "saveFileList" and its editor, both assigned in onCreate. The static save
     * and load helpers all go through them, so these must be set before any helper is called.
     */
    public static SharedPreferences sharedPreference;
    public static SharedPreferences.Editor edito;

    /**
     * Read from preference "unl" in onCreate, with 2 when the key is absent.
     */
    public static int unlock = 0;
    /**
     * Created when the class loads, so the save and load helpers can use it before anything else
     * has filled it.
     */
    static ArrayList<Item> mysub = new ArrayList<>();
    /**
     * Google account ID, set after a fresh sign-in and, in onStart, read back from the "userID"
     * preference, which gives "none" when the key was never stored.
     */
    public static String userID;

    /**
     * Content Uri of the picture picked in the setup dialog; setupUser uploads it and will not go
     * on while it is null.
     */
    Uri avauri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Found before the Firestore and Picasso callbacks can load an image into it.
        avatar = findViewById(R.id.avatar);

        // On API 30 and later the window draws behind the system bars and hides the status bar,
        // which a swipe shows for a moment; older versions use the full-screen window flag
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
        else getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //banner
        images = new ArrayList<>();
        // Realtime Database instance for a regional database URL; only the "BannerStore" node is
        // read from it.
        fd = FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID-default-rtdb.asia-southeast1.firebasedatabase.app/");
        ref = fd.getReference("BannerStore");
        // The listener stays registered while the activity lives, so every change to "BannerStore"
        // rebuilds the slider; a missing node only logs and leaves any earlier slider as it was.
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    banner =  snapshot.getValue(String.class);
                    Log.e("banner", "1");
                    // Clearing first keeps each rebuild at four entries instead of growing the
                    // list on every update.
                    images.clear();
                    images.add(banner);
                    images.add("android.resource://com.welbebex.isub/drawable/banner_artist_one");
                    images.add("android.resource://com.welbebex.isub/drawable/banner_artist_two");
                    images.add("android.resource://com.welbebex.isub/drawable/banner_order");
                    sliderView = findViewById(R.id.slider_view);
                    // A new adapter is created for each update, and auto-cycling restarts with it.
                    sliderAdapter = new SliderAdapter(images, getApplicationContext());
                    sliderView.setSliderAdapter(sliderAdapter);
                    sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
                    sliderView.setIndicatorAnimation(IndicatorAnimationType.THIN_WORM);
                    sliderView.startAutoCycle();
                    sliderAdapter.notifyDataSetChanged();
                } else {
                    Log.e("banner", "failed");
                }
            }
            @Override
            public void onCancelled(DatabaseError error) {
                Log.e("banner", "fail");
            }
        });

        //dialog
        signinDialog = new Dialog(MainActivity.this);
        signinDialog.setContentView(R.layout.google_login);
        signinDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        signinDialog.getWindow().getAttributes().windowAnimations = R.style.animationDialog;
        signinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancellable, so back or an outside tap cannot close it; in this class it is
        // dismissed only after Firebase sign-in succeeds.
        signinDialog.setCancelable(false);

        //set up user dialog
        setupuser = new Dialog(MainActivity.this);
        setupuser.setContentView(R.layout.setup_user);
        setupuser.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        setupuser.getWindow().getAttributes().windowAnimations = R.style.animationDialog;
        setupuser.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setupuser.setCancelable(false);

        // Must come before loadBoosterList, loadBigPlayist and runBack, which all read or write
        // through sharedPreference and edito.
        sharedPreference = this.getSharedPreferences("saveFileList", MODE_PRIVATE);
        // Looked up in the dialog's layout rather than the activity's, because the button lives in
        // google_login.
        login = signinDialog.findViewById(R.id.login);
        edito = sharedPreference.edit();

        //unlock check trạng thái ghe nhạc
        unlock = sharedPreference.getInt("unl", 2);

        //loadList
        song = new ArrayList<>();

        // Loaded before the storage branch below so that a Booster entry can be appended and
        // saved.
        loadBoosterList();

        // Three paths follow. On API 23 and later with read permission, storage is set up now.
        // Without that permission, it is requested and checkcode stays 0. Below API 23, permission
        // comes with the install, so setup runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
                // Marks setup as done so openPlaylist and openBundle skip repeating it.
                checkcode = 1;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                    // runBack only starts the scan on a worker thread and returns at once, so the
                    // folder below is created while the scan may already be running.
                    runBack();
                    // API 30 exactly uses a hidden folder under the public Alarms directory; every
                    // other version here uses the app-specific folder below.
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS) + "/.data/";
                    dataDir = new File(path);
                    if (!dataDir.exists()) {
                        Log.e("folder", "created");
                        // mkdirs also creates any missing parent folders.
                        dataDir.mkdirs();
                    }
                }
                else {
                    runBack();
                    dataDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS), ".data");
                    if (!dataDir.exists())
                        dataDir.mkdirs();
                    else
                        Log.e("checkkk", "file existed");
                }
                // The raw Booster.mp3 is copied to public Downloads only when that file is
                // missing. Each time it is missing, another "Booster" entry is appended without
                // checking for one already in the list. A failed copy adds no entry.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "Booster.mp3";
                File file = new File(path);
                if(!file.exists()) {
                    if (copyFiletoExternalStorage(R.raw.knockknock_booster,"Booster.mp3")) {
                        boosterlist.add(new booster("Booster", path));
                        saveBoosterList();
                    }
                }
            }
            else {
                // Asks for read and write storage access with request code 1919. The prompt does
                // not block, so this launch goes on without storage setup and checkcode stays 0.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1919);
            }
        else {
            // Below API 23 the app-specific folder is used without any runtime permission check.
            runBack();
            checkcode = 1;
            dataDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS), ".data");
            if (!dataDir.exists())
                dataDir.mkdirs();
        }

        // Read now, before runBack's worker thread may set the preference to 0; that thread later
        // reads it back into refresh.
        refresh = sharedPreference.getInt("refresh",1); // 1 là có refresh - 0 là ko refresh

        // Runs after sharedPreference is assigned, because it reads the "a list" key through it.
        loadBigPlayist();

        mAuth = FirebaseAuth.getInstance();
        // Requests an ID token for the web client ID, which firebaseAuthWithGoogle turns into a
        // Firebase credential, and the email address.
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build());
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // Request code 890 is the one onActivityResult checks to route the sign-in result.
                startActivityForResult(signInIntent, 890);//RC_SIGN_IN
            }
        });

        //lấy ID + check signin
        account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
        // With a cached Google account, the user documents with this ID are watched; the listener
        // keeps firing on later changes and refills ava and username.
        if (account != null) {
            Log.e("IDDD", account.getId());
            db = FirebaseFirestore.getInstance();
            db.collection("user").whereEqualTo("ID",account.getId()).addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                    // Zero matching user documents opens the profile setup dialog. With several
                    // matches, the last document's ava and name win. A failed query gives no
                    // snapshot.
                    if (value == null)
                        return;
                    if (value.size()==0)
                        setupuser.show(); //set up username tại đây
                    else {
                        for (QueryDocumentSnapshot doc: value) {
                            Map<String, Object> data = doc.getData();
                            // toString on a missing "ava" or "name" field throws, so every
                            // matching document must carry both fields.
                            ava = data.get("ava").toString();
                            username = data.get("name").toString();
                        }
                    }
                }
            });
        }
        // Wires the setup dialog's views even if it is never shown, so onActivityResult can put a
        // picked image into avatardl.
        setupUser();

        // A long press signs out of Firebase and Google and closes the screen; on the next onStart
        // no Firebase user is found and the sign-in dialog is shown.
        avatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mAuth.signOut();
                mGoogleSignInClient.signOut();
                finish();
                return true;
            }
        });
    }

    /**
     * Cached Google account seen in onCreate; the methods below declare their own local account
     * instead of using this one.
     */
    GoogleSignInAccount account;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // getResult throws ApiException when sign-in failed or was cancelled, which shows an error
        // toast instead of starting Firebase sign-in.
        if (requestCode == 890) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog24),Toast.LENGTH_SHORT).show(); // dialog errorr
            }
        }

        // Result of the gallery pick from the setup dialog. avauri is assigned before decoding, so
        // it keeps the picked Uri even when the preview cannot be loaded.
        if (requestCode == 7878 && resultCode == RESULT_OK && data != null) {
            avauri = data.getData();
            try {
                InputStream inputStream = getContentResolver().openInputStream(avauri);
                Bitmap img = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                // The bitmap is only a preview; setupUser uploads the file behind avauri, not this
                // bitmap.
                avatardl.setImageBitmap(img);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.dialog25),Toast.LENGTH_SHORT).show(); // dialog unable to load picture
            }
        }

    }

    /**
     * Exchanges the Google ID token for a Firebase credential. On success it dismisses the sign-in
     * dialog, stores the account ID in preference "userID" and in userID, then watches the
     * account's Firestore user documents. No document opens the setup dialog. Each found document
     * caches its "ava" URL under "avaurl" and loads it into the avatar view.
     */
    private void firebaseAuthWithGoogle(String idToken) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        // Passing this activity ties the listener to its lifecycle, so it is removed if the
        // activity stops before the sign-in task completes.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.dialog28),Toast.LENGTH_SHORT).show(); //dialog signin complete
                    signinDialog.dismiss();

                    //get ID
                    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
                    edito.putString("userID",account.getId());
                    edito.apply();

                    if (account != null) {
                        userID = account.getId();
                        // This snapshot listener stays registered, so when the setup dialog later
                        // adds the user document it fires again and loads the new avatar.
                        FirebaseFirestore.getInstance().collection("user").whereEqualTo("ID",account.getId()).addSnapshotListener(new EventListener<QuerySnapshot>() {
                            @Override
                            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                                if (value == null)
                                    return;
                                if (value.size()==0) {
                                    setupuser.show(); //set up username tại đây
                                }
                                else {
                                    // With several documents, each one overwrites the cached URL
                                    // and the two fields, so the last document wins.
                                    for (QueryDocumentSnapshot doc: value) {
                                        Map<String, Object> data = doc.getData();
                                        edito.putString("avaurl", (String) data.get("ava"));
                                        edito.apply();

                                        // Reads back the value just stored; a null "ava" removes
                                        // the key, so the Google profile photo URL, or null, is
                                        // loaded instead.
                                        Picasso.with(getApplicationContext()).load(sharedPreference.getString("avaurl",account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString())).into(avatar);
                                        ava = (String) data.get("ava");
                                        username = (String) data.get("name");
                                    }
                                }
                            }
                        });
                    }
                }
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.dialog24),Toast.LENGTH_SHORT).show(); // dialog errorr
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();

        // With no Firebase user, the sign-in dialog is shown. Otherwise the avatar comes from the
        // cached "avaurl", with the Google profile photo as fallback.
        FirebaseUser cuser = mAuth.getCurrentUser();
        if (cuser==null)
            signinDialog.show();
        else {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
            Log.e("IDDD", account.getId());
            Picasso.with(getApplicationContext()).load(sharedPreference.getString("avaurl",account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString())).into(avatar);
            // Taken from preferences rather than from the account, so it is the ID stored at
            // sign-in, or "none" if none was stored.
            userID = sharedPreference.getString("userID","none");
            Log.e("setup",userID);
        }
    }


    /**
     * Opens a fixed web page through whichever app handles ACTION_VIEW for it; the three social
     * buttons differ only in the address.
     */
    public void openYT(View view) {
        // mở youtube chanel tại đây
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/c/examplechannel")));
    }

    public void openFB(View view) {
        // mở fb tại đây
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage")));
    }

    public void openINS(View view) {
        // mở ins tại đây
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/examplechannel/")));
    }


    /**
     * Opens the music player once storage is ready. On API 23 and later with permission, it
     * repeats onCreate's setup when checkcode is not 1, makes sure Booster.mp3 exists in
     * Downloads, then starts Musicplayer. Without permission it only asks again and opens nothing.
     * Below API 23 it repeats the setup when needed and opens the player directly.
     */
    public void openPlaylist(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
                // This block leaves checkcode unchanged, so every later visit to the same activity
                // instance runs the rescan again.
                if (checkcode != 1) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                        runBack();
                        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS) + "/.data/";
                        dataDir = new File(path);
                        if (!dataDir.exists())
                            dataDir.mkdirs();
                    } else {
                        runBack();
                        dataDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS), ".data");
                        if (!dataDir.exists())
                            dataDir.mkdirs();
                    }
                }
                // Same Booster copy as in onCreate: it runs only when the file is missing, and an
                // entry is added only if the copy succeeds.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "Booster.mp3";
                File file = new File(path);
                if(!file.exists()) {
                    if (copyFiletoExternalStorage(R.raw.knockknock_booster,"Booster.mp3")) {
                        boosterlist.add(new booster("Booster", path));
                        saveBoosterList();
                    }
                }
                startActivity(new Intent(getApplicationContext(), Musicplayer.class));
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1919);
            }
        } else {
            if (checkcode != 1)
            {
                runBack();
                dataDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS), ".data");
                if (!dataDir.exists())
                    dataDir.mkdirs();
            }
            startActivity(new Intent(getApplicationContext(), Musicplayer.class));
        }

    }

    /**
     * Follows openPlaylist step for step but opens bundle_player; a change to the storage setup
     * there, here or in onCreate has to be made in all three.
     */
    public void openBundle(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
                if (checkcode != 1) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                        runBack();
                        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS) + "/.data/";
                        dataDir = new File(path);
                        if (!dataDir.exists())
                            dataDir.mkdirs();
                    }
                    else {
                        runBack();
                        dataDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS), ".data");
                        if (!dataDir.exists())
                            dataDir.mkdirs();
                    }
                }
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "Booster.mp3";
                File file = new File(path);
                if(!file.exists()) {
                    if (copyFiletoExternalStorage(R.raw.knockknock_booster,"Booster.mp3")) {
                        boosterlist.add(new booster("Booster", path));
                        saveBoosterList();
                    }
                }
                startActivity(new Intent(getApplicationContext(), bundle_player.class));
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1919);
            }
        } else {
            if (checkcode != 1)
            {
                runBack();
                dataDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS), ".data");
                if (!dataDir.exists())
                    dataDir.mkdirs();
            }
            startActivity(new Intent(getApplicationContext(), bundle_player.class));
        }
    }

    /**
     * Back sends the task to the background and then ends the whole process, so no later lifecycle
     * callbacks run and all static state is lost.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }


    /**
     * Preview image in the setup dialog; assigned in setupUser and filled by onActivityResult
     * after a pick.
     */
    private ImageView avatardl;
    /**
     * Wires the setup dialog. OK checks the name's length, whether the name is taken in Firestore,
     * and whether an avatar was picked, then uploads the avatar and creates the user document.
     * Tapping the avatar opens the gallery picker, and typing updates the character counter.
     */
    private void setupUser() {

        avatardl = setupuser.findViewById(R.id.avatar);
        EditText name = setupuser.findViewById(R.id.username);
        TextView namecount = setupuser.findViewById(R.id.namecount);
        TextView ok = setupuser.findViewById(R.id.ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // length counts characters: "abcde" (5) is rejected with a toast, while "abcdef"
                // (6) goes on to the name check.
                if (name.length()>=6) {
                    FirebaseFirestore ff = FirebaseFirestore.getInstance();
                    Query sameName = ff.collection("user").whereEqualTo("name", name.getText().toString());
                    Log.e("setup", "1");
                    GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
                    // A snapshot listener rather than a one-off read, so it stays attached and
                    // runs again when matching documents change. After the add() below, it fires
                    // with the user's own document, whose ID matches, so no message and no new
                    // upload follow.
                    sameName.addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot documentSnapshots, @Nullable FirebaseFirestoreException e) {
                            if (documentSnapshots == null)
                                return;
                            // Any document with this name stops the upload. A toast appears for
                            // each one owned by another account ID; a match with the user's own ID
                            // stays silent.
                            if (documentSnapshots.size() != 0) {
                                for (DocumentSnapshot doc : documentSnapshots) {
                                    if (!doc.getData().get("ID").toString().equals(acc.getId())) {
                                        //dialog điền lại tên ở đây
                                        Toast.makeText(getApplicationContext(), "This name already exists", Toast.LENGTH_SHORT).show();
                                        Log.e("setup", "exist");
                                    }
                                }
                            }
                            else {
                                // Once the name is free, an avatar must have been picked;
                                // otherwise only a toast is shown and the dialog stays open.
                                if (avauri == null) {
                                    //dialog avatar bị trống ở đây
                                    Toast.makeText(getApplicationContext(), getString(R.string.dialog29), Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(MainActivity.this, getString(R.string.dialog30), Toast.LENGTH_SHORT).show();
                                    Log.e("setup", "22");
                                    // A random UUID gives each upload its own object under
                                    // "avatar/", so repeated attempts do not overwrite one
                                    // another.
                                    StorageReference fs = FirebaseStorage.getInstance().getReference().child("avatar/" + UUID.randomUUID().toString());
                                    fs.putFile(avauri)
                                            .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                @Override
                                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                                            //đối truyền ava lên cloud
                                                    fs.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                        @Override
                                                        public void onSuccess(Uri uri) {
                                                            Log.e("setup", "33");
                                                            String link = uri.toString();
                                                            Map<String,Object> map = new HashMap<>();
                                                            map.put("name", name.getText().toString());
                                                            map.put("ava", link);
                                                            // ava is set as soon as the URL arrives, before the
                                                            // Firestore write is confirmed.
                                                            ava = link;
                                                            map.put("ID", acc.getId());
                                                            // add() creates a new document with fields ID, name
                                                            // and ava; the lookups by "ID" read these fields.
                                                            // onComplete runs on both success and failure; a
                                                            // failure keeps the dialog open.
                                                            ff.collection("user").add(map).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<DocumentReference> task) {
                                                                    if (!task.isSuccessful()) {
                                                                        Toast.makeText(MainActivity.this, getString(R.string.dialog48), Toast.LENGTH_SHORT).show();
                                                                        return;
                                                                    }
                                                                            //thông báo tạo xong tại đây
                                                                    Log.e("setup", "44");
                                                                    // Runs only after a confirmed write: it closes the
                                                                    // dialog, caches the URL as "avaurl" for onStart and
                                                                    // shows the new avatar at once.
                                                                    setupuser.dismiss();
                                                                    Toast.makeText(MainActivity.this, getString(R.string.dialog3), Toast.LENGTH_SHORT).show();
                                                                    edito.putString("avaurl",link);
                                                                    edito.apply();
                                                                    Picasso.with(getApplicationContext()).load(link).into(avatar);
                                                                }
                                                            });
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            //thất bại ở đây
                                                            Toast.makeText(MainActivity.this, "upload picture failed", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Toast.makeText(MainActivity.this, "upload picture failed", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            }
                        }
                    });
                } else if (name.length()<6){
                    //thông báo tên quá ngắn
                    Toast.makeText(getApplicationContext(), "Your name is too short", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Starts the gallery picker with request code 7878; onActivityResult stores the chosen Uri
        // in avauri and previews it.
        avatardl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                try {
                    startActivityForResult(intent, 7878);
                } catch (ActivityNotFoundException a) {
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only onTextChanged does anything: it shows the current length over 20, for example
        // "7/20" after seven characters.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                namecount.setText(String.valueOf(name.length())+"/20");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    //load list thời gian dài
    public void runBack() {
        // The worker thread clears song and Constant.arrayList and passes each storage root from
        // StorageUtil to Method.load_Directory_Files. It then turns every entry of
        // Constant.arrayList into an Item, saves the list as JSON, sets "refresh" to 0 and
        // replaces song with the copy read back. The caller returns before any of this finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // song can be null after loadList read a missing key, so it is recreated before
                // use.
                if (song == null) {
                    song = new ArrayList<>();
                    Log.e("alo", "tạo list");
                }
                if (song.size()>0) {
                    song.clear();
                    Log.e("alo", "clear list Song");
                }
                if (Constant.arrayList.size()>0) {
                    Constant.arrayList.clear();
                    Log.e("alo", "clear list Constant");
                }
                // Keeps the scanned roots in browse.allpath as StorageUtil returns them.
                browse.allpath = StorageUtil.getStorageDirectories(getApplicationContext());
                for (String s : browse.allpath) {
                    Log.e("alo", "fetch data...");
                    Method.load_Directory_Files(new File(s));
                    Log.e("loadservice", "done");
                }
                for (int i=0; i<Constant.arrayList.size(); i++) {
                    if (i<Constant.arrayList.size()) {
                        // The pattern has no anchor and removes every match: "Song.flac" gives
                        // "Song" and "a.mp3.wav" gives "a". The entry's toString is stored as the
                        // second value.
                        song.add(new Item(Constant.arrayList.get(i).getName().replaceAll("\\.mp3|\\.wav|\\.flac|\\.isub",""), Constant.arrayList.get(i).toString()));
                        Log.e("alo", "đưa data vào list Song");
                    }
                }
                Log.e("loadservice", "load lan dau");
                // saveList then loadList round-trips through JSON, so song ends up as a new list
                // with the same content, replacing the one built here.
                saveList();
                edito.putInt("refresh",0);
                edito.apply();
                refresh = sharedPreference.getInt("refresh",1);
                loadList();
            }
        }).start();
    }

    /**
     * Stores song as JSON under "slist"; apply saves in memory at once and writes to disk in the
     * background.
     */
    public static void saveList() {
        Gson gson = new Gson();
        String json = gson.toJson(song);
        edito.putString("slist",json);
        edito.apply();
    }

    /**
     * A missing "slist" key gives null JSON, which Gson turns into a null song list.
     */
    public static void loadList() {
        Gson gson = new Gson();
        String json = sharedPreference.getString("slist",null );
        Type type = new TypeToken<ArrayList<Item>>() {}.getType();
        song = gson.fromJson(json,type);
    }

    /**
     * Writes boosterlist as JSON under "blist", the key loadBoosterList reads.
     */
    public static void saveBoosterList() {
        Gson gson = new Gson();
        String json = gson.toJson(boosterlist);
        edito.putString("blist",json);
        edito.apply();
    }

    /**
     * A missing key or stored JSON "null" gives an empty list instead of null.
     */
    public static void loadBoosterList() {
        Gson gson = new Gson();
        String json = sharedPreference.getString("blist",null );
        Type type = new TypeToken<ArrayList<booster>>() {}.getType();
        boosterlist = gson.fromJson(json,type);
        if (boosterlist==null)
            boosterlist = new ArrayList<>();
    }

    /**
     * Writes mysub under the key "my sub list", the same key loadDataMySub reads.
     */
    public static void saveDataMySub() {
        Gson gson = new Gson();
        String json = gson.toJson(mysub);
        edito.putString("my sub list",json);
        edito.apply();
    }

    /**
     * mysub is refilled in place, so the adapters that hold it show what is loaded.
     */
    public static void loadDataMySub() {
        Gson gson = new Gson();
        String json = sharedPreference.getString("my sub list",null );
        Type type = new TypeToken<ArrayList<Item>>() {}.getType();
        ArrayList<Item> saved = gson.fromJson(json,type);
        // With a missing key, mysub ends up empty rather than keeping its old entries.
        mysub.clear();
        if (saved!=null)
            mysub.addAll(saved);
        Log.e("Report","Đã load data");
    }

    /**
     * This copies a raw resource into public Downloads under resourceName, replacing any existing
     * file. Errors are only printed; it returns whether the copy worked.
     */
    private boolean copyFiletoExternalStorage(int resourceId, String resourceName) {
        String pathSDCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + resourceName;
        try {
            FileOutputStream out = new FileOutputStream(pathSDCard);
            InputStream in = getResources().openRawResource(resourceId);
            // Copies in 1024-byte chunks. A 2500-byte resource is written as 1024, 1024 and 452
            // bytes; then read returns -1 and the loop ends.
            byte[] buff = new byte[1024];
            int read = 0;
            try {
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Writes aList as JSON under "a list", the key loadBigPlayist reads.
     */
    public static void saveBigPlayist() {
        Gson gson = new Gson();
        String json = gson.toJson(aList);
        edito.putString("a list",json);
        edito.apply();
    }

    /**
     * A missing key gives null from Gson, which is replaced by an empty list. An empty list then
     * gets one default playlist with an empty second value, so aList always holds at least one
     * entry after this call.
     */
    public static void loadBigPlayist() {
        Gson gson = new Gson();
        String json = sharedPreference.getString("a list",null );
        Type type = new TypeToken<ArrayList<Item>>() {}.getType();
        aList = gson.fromJson(json,type);
        Log.e("Report","Đã load data");
        if (aList == null)
            aList = new ArrayList<>();

        if(aList.size()==0){
            aList.add(new Item("Playlist mặc định",""));
        }
    }

    public void openOM(View view) {
        startActivity(new Intent(getApplicationContext(), sy_menu.class));
    }

    /**
     * Opens the community screen only when a Google account is signed in; otherwise the tap does
     * nothing.
     */
    public void openCom(View view) {
        if (GoogleSignIn.getLastSignedInAccount(getApplicationContext())!=null)
        startActivity(new Intent(getApplicationContext(), Blog.class));
    }

    public void openStore(View view) {
        startActivity(new Intent(getApplicationContext(), StoreSub.class));
    }

    public void openAU(View view) {
        startActivity(new Intent(getApplicationContext(), classAboutUs.class));
    }

    public void openBug(View view) {
        startActivity(new Intent(getApplicationContext(), BugReporter.class));
    }

    /**
     * Only shows a toast; signing out is done by the long press on the avatar.
     */
    public void logoutwarn(View view) {
        Toast.makeText(getApplicationContext(), getString(R.string.dialog47),Toast.LENGTH_SHORT).show();
    }
}
