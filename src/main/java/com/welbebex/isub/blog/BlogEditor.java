/*
 * Lets a user compose a blog post as a list of text and image items shown by WordAdapter, then
 * publishes it to Firestore. Picked images are appended as items keyed by a random cover id in
 * listuri. Pressing done uploads each image item to Firebase Storage through uploadPic, and
 * sendData runs once every download URL has come back, as counted by p1 and p2, or at once when
 * there are no images. sendData stamps and reads back a server time document before writing the
 * post. The delete button toggles a remove mode that marks or restores the item views on screen.
 */
package com.welbebex.isub.blog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbebex.isub.MainActivity;
import com.welbebex.isub.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BlogEditor extends AppCompatActivity {
    FloatingActionButton link, delete, back, done;
    static RecyclerView ryc;
    FloatingActionButton addimg;
    EditText title;
    /**
     * Items in display order: the first text item gives the post's description, image items are
     * uploaded, and the whole list is stored as the content field.
     */
    static ArrayList<WordItem> list;
    /**
     * The position removeMode resumes from; as a static int it starts at 0, and nonremoveMode sets
     * it back to 0.
     */
    static int posit;
    static WordAdapter adapter;
    Uri selectedIMG;
    /**
     * Used only in onActivityResult, where it is opened and closed to check that the picked Uri
     * can be read.
     */
    static InputStream inputStream;
    private StorageReference reference;
    FirebaseFirestore db;
    /**
     * Field map filled by sendData; it belongs to the instance, so a second send overwrites the
     * same keys.
     */
    Map<String ,Object> blog = new HashMap<>();
    /**
     * Maps each image item's random cover key to its picked content Uri, which uploadPic sends
     * and WordAdapter shows.
     */
    static Map<String ,Uri > listuri = new HashMap<>();
    /**
     * coverHolder gets the first download URL to arrive, not necessarily the first image in the
     * list; desHolder gets the first text item's text.
     */
    String coverHolder, desHolder;
    /**
     * Turns 1 once the first URL sets coverHolder, so later images leave the cover alone; nothing
     * in this class sets it back to 0.
     */
    int c =0;
    /**
     * p1 counts image uploads started by the done button, p2 counts download URLs received;
     * sendData runs when they match.
     */
    int p1, p2;
    /**
     * Remove-mode state, "off" or "on", flipped by the delete button.
     */
    String check = "off";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_editor);
        screen();
        link = findViewById(R.id.link);
        delete = findViewById(R.id.remove);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        title = findViewById(R.id.title);
        ryc = findViewById(R.id.content);
        addimg = findViewById(R.id.addimg);
        ryc.setLayoutManager(new LinearLayoutManager(this));

        //set item
        list = new ArrayList<>();
        // The editor opens with one text item for the body.
        WordItem one = new WordItem("text");
        list.add(one);

        // The click callback is empty, so tapping an item does nothing here.
        adapter = new WordAdapter(list, new WordOnClick() {
            @Override
            public void onClick(int position) {

            }
        });
        ryc.setAdapter(adapter);
        addimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImg();
            }
        });

        // In the "off" branch check becomes "on" before removeMode runs, since removeMode stops at
        // once unless check is "on". Picking images is disabled while remove mode is on.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (check){
                    case "off":
                        check = "on";
                        removeMode();
                        addimg.setEnabled(false);
                        break;
                    case "on":
                        nonremoveMode();
                        check = "off";
                        addimg.setEnabled(true);
                }
            }
        });

        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(BlogEditor.this, "You can't use this feature now", Toast.LENGTH_SHORT).show();
            }
        });

         db = FirebaseFirestore.getInstance();

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEmpty(title)) {
                    Toast.makeText(getApplicationContext(), "Uploading..", Toast.LENGTH_SHORT).show();
                    // Counters restart for this press. Upload callbacks run later on the main
                    // thread, after this handler returns, so p1 is final before any p2 comparison.
                    // Example: items text, img, img give p1 = 2, and the second URL to arrive
                    // brings p2 to 2 and starts sendData.
                    p1 = 0;
                    p2 = 0;
                    int f = 0;
                    for (WordItem s : list) {
                            // f keeps the description to the first text item.
                            if(f==0 && s.getType() == "text"){
                                desHolder = s.getText();
                                f = f + 1;
                            }
                            if (s.getType() == "img") {
                                uploadPic(s);
                                p1 = p1 + 1;
                            }
                            // Ends the loop once the count of image items equals the list size,
                            // which happens when every item is an image.
                            if(p1 == list.size()){
                                break;
                            }
                        }
                        // With no images no upload callback will reach sendData, so it is called
                        // here.
                        if(p1==0){

                       sendData();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(), "Please enter a title", Toast.LENGTH_SHORT).show();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The text is trimmed first, so a title of only spaces counts as empty.
     */
    private boolean isEmpty(EditText etText) { return etText.getText().toString().trim().length() <= 0;}

    /**
     * Walks positions from posit upward and marks each item view on screen with WordAdapter.red;
     * findViewHolderForAdapterPosition gives null for items without a bound view, and those are
     * skipped. posit stops at list.size(), so a later call starts at the end unless nonremoveMode
     * has reset it.
     */
    void removeMode() {
        for (WordItem s : list) {
            if (check != "on") {
                break;
            } else {
                WordAdapter.ViewHolder vh = (WordAdapter.ViewHolder) ryc.findViewHolderForAdapterPosition(posit);
                if (vh != null) {
                    WordAdapter.red(vh);
                }
                posit = posit + 1;
                if (posit == list.size()) {
                    break;
                }
                Log.e("pos", "poss " + Integer.toString(posit));
            }
        }
    }

    /**
     * Passes every position from 0 to WordAdapter.invi, then leaves posit at 0 so the next
     * removeMode pass starts at the first item.
     */
    void nonremoveMode() {
                posit = 0;
                for (WordItem s : list) {
                    WordAdapter.ViewHolder vh = (WordAdapter.ViewHolder) ryc.findViewHolderForAdapterPosition(posit);
                    WordAdapter.invi(vh, posit);
                    posit = posit + 1;
                    Log.e("pos","poss "+ Integer.toString(posit));
                }
        posit=0;
        Log.e("pos","poss "+ Integer.toString(posit));
            }

    /**
     * Opens a picker over images in shared storage; the result returns to onActivityResult under
     * request code 7878. If no app can handle the Intent, a toast reports an error.
     */
    private void selectImg() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(intent, 7878);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful result for this request that carries data; cancelling the
        // picker adds nothing.
        if (requestCode == 7878 && resultCode == RESULT_OK && data != null) {
            selectedIMG = data.getData();
            try {
                // If opening or closing throws, the catch shows a toast and no item is added,
                // because the list is changed only after this succeeds.
                inputStream = getContentResolver().openInputStream(selectedIMG);
                inputStream.close();
                WordItem t1 = new WordItem("img");
                list.add(list.size(), t1);
                // The random cover id keys the image in listuri now and names the Storage file
                // under blog/ later.
                String cover = UUID.randomUUID().toString();
                list.get(list.size() - 1).setCover(cover);
                listuri.put(cover, selectedIMG);
                // Tells the adapter about the one new row at the end instead of redrawing the
                // whole list.
                adapter.notifyItemInserted(list.size() - 1);
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), "failed", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Same full-screen setup as Blog: the insets controller on API 30 and later, FLAG_FULLSCREEN
     * before it, and the action bar hidden when present.
     */
    private void screen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            final WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
                controller.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
        else{
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    //storage
    void uploadPic(WordItem wl) {
                // Uploads this item's file to blog/ plus its cover id, then fetches its download
                // URL and stores it in the item. The Uri is looked up in listuri by cover, so the
                // item must have been added through onActivityResult.
                reference = FirebaseStorage.getInstance().getReference();
                StorageReference ref = reference.child("blog/" + wl.getCover());
                ref.putFile(listuri.get(wl.getCover())).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                Log.e("Img", "success");
                                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                    @Override
                                    public void onSuccess(Uri uri) {
                                        String x = uri.toString();
                                        wl.setUrl(x);
                                        if (c == 0) {
                                            coverHolder = x;
                                            c = c + 1;
                                        }
                                        // With p1 = 2, the first URL makes p2 = 1 and the second
                                        // makes p2 = 2; both counters go back to 0 before sendData
                                        // so a later press starts clean.
                                        p2 = p2 + 1;
                                        Log.e("SHOW", String.valueOf(p1) + " " + String.valueOf(p2));
                                        if (p1 == p2) {
                                            p1 = 0;
                                            p2 = 0;
                                            Log.e("SHOW", "send");
                                            sendData();
                                        }
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // Without this URL p2 never reaches p1, so the post is not
                                        // sent.
                                        Toast.makeText(getApplicationContext(), getString(R.string.dialog50), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e("Img", "failed");
                                // The post is not sent; the user may take the picture out and
                                // press done again.
                                Toast.makeText(getApplicationContext(), getString(R.string.dialog50), Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    /**
     * Writes the server time into time/gettime and reads it back, so the expiry below comes from
     * the server clock, not the device's. The post is written only inside the read's success
     * callback, after both steps have succeeded.
     */
    void sendData(){
        db.collection("time").document("gettime").update("now", FieldValue.serverTimestamp())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        db.collection("time").document("gettime").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                // server time in milliseconds plus one day
                                long time = ((Timestamp) documentSnapshot.getData().get("now")).getSeconds();
                                // Example: 1,000 s becomes 1,000,000 ms, and adding 86,400,000
                                // gives 87,400,000 for future.
                                long timeS = time * 1000;
                                long finale = timeS + 86400000;
                                // A new post starts with no comments, an empty vote list, cmt 0,
                                // status "on", and useful and result set to "no"; time and now are
                                // filled by the server on write.
                                ArrayList<WordItem> listcmt = new ArrayList<>();
                                blog.put("cmt_content",listcmt);
                                blog.put("future", finale);
                                blog.put("title", title.getText().toString());
                                blog.put("time", FieldValue.serverTimestamp());
                                blog.put("des", desHolder);
                                blog.put("cover", coverHolder);
                                blog.put("vote", new ArrayList<>());
                                // When there were images, each image item already holds the
                                // download URL that uploadPic set.
                                blog.put("content", list);
                                // The author's avatar and username come from MainActivity's static
                                // fields.
                                blog.put("ava", MainActivity.ava);
                                blog.put("now",FieldValue.serverTimestamp());
                                blog.put("status", "on");
                                blog.put("useful","no");
                                blog.put("result","no");
                                blog.put("cmt",0);
                                blog.put("username", MainActivity.username);
                                // The document id is the trimmed, lower-cased title followed by
                                // the username, each '/' as '_' so that it names a document of
                                // testblog, and BlogReader rebuilds it to vote. set() replaces
                                // any earlier post with the same title by the same user.
                                db.collection("testblog").document((title.getText().toString().trim().toLowerCase() + MainActivity.username).replace("/", "_")).set(blog).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Toast.makeText(getApplicationContext(), "Upload failed",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                Toast.makeText(getApplicationContext(), "Upload successful",
                                                        Toast.LENGTH_SHORT).show();
                                                // The editor closes only after the write succeeds;
                                                // on failure it stays open with its content.
                                                finish();
                                            }
                                        });
                            }
                        });
                    }
                });
    }
}
