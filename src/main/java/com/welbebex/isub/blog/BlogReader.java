/*
 * Shows one blog post whose data sits in Blog's static holders: the item list through
 * ReaderAdapter, plus title, author name, avatar, time, vote count and comment count. The vote
 * button adds the current user to the post's vote array in Firestore, and the comment button opens
 * CommentReader. A native ad is loaded into the template view at the end of onCreate.
 */
package com.welbebex.isub.blog;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbebex.isub.MainActivity;
import com.welbebex.isub.NativeTemplateStyle;
import com.welbebex.isub.R;
import com.welbebex.isub.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;

public class BlogReader extends AppCompatActivity {
    RecyclerView recyclerView;
    ReaderAdapter adapter;
    TextView time;
    public TextView title, name;
    ImageView vote, avatar, cmt;
    ProgressBar votebar;
    TextView votecount, cmtcount;
    TemplateView templateView;
    FirebaseFirestore db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_reader);
        screen();
        time = findViewById(R.id.time);
        recyclerView = findViewById(R.id.ryc);
        vote = findViewById(R.id.vote);
        name = findViewById(R.id.username);
        votecount = findViewById(R.id.votecount);
        votebar = findViewById(R.id.votebar);
        templateView = findViewById(R.id.my_template);
        avatar = findViewById(R.id.avatar);
        title = findViewById(R.id.title);
        cmt = findViewById(R.id.comment);
        cmtcount = findViewById(R.id.commentcount);

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
         // Everything shown here comes from Blog's static holders rather than from the Intent, so
         // they must be set before this activity starts.
         adapter = new ReaderAdapter(Blog.listHolder, getApplicationContext());
        recyclerView.setAdapter(adapter);
        title.setText(Blog.titleHolder);
        // Picasso loads the avatar URL away from the main thread and sets the image when it
        // arrives.
        Picasso.with(getApplicationContext()).load(Blog.avaHolder).into(avatar);

        db = FirebaseFirestore.getInstance();

        time.setText(Blog.timeHolder);
        name.setText(Blog.nameHolder);

        vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("name", title.getText().toString().toLowerCase().trim() + Blog.nameHolder);
                // This must equal the id BlogEditor.sendData builds: lower-cased, trimmed title
                // plus author name, each '/' as '_'. arrayUnion adds the username only if it is
                // absent, so repeat votes count once.
                db.collection("testblog")
                        .document((title.getText().toString().toLowerCase().trim() + Blog.nameHolder).replace("/", "_"))
                        .update("vote", FieldValue.arrayUnion(MainActivity.username));
                Toast.makeText(getApplicationContext(), "Voted!", Toast.LENGTH_SHORT).show();
                // The toast and the disabled button follow right after the update is sent, without
                // waiting for its result; the button stays disabled only for this screen instance.
                vote.setEnabled(false);
            }
        });

        // The bar's progress is the raw vote count, measured against the bar's own maximum; the
        // same number is shown as text.
        votebar.setProgress(Blog.voteHolder);
        votecount.setText(Integer.toString(Blog.voteHolder));
        cmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CommentReader.class);
                startActivity(intent);
            }
        });

        // The comment count is the size of Blog.cmtlistHolder, which is non-null once Blog's
        // onCreate has run.
        cmtcount.setText(String.valueOf(Blog.cmtlistHolder.size()));

        // Initializes the ads SDK, then builds a loader for one native ad; when the ad arrives it
        // is shown in templateView with a default NativeTemplateStyle.
        MobileAds.initialize(this);

        AdLoader adLoader = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        NativeTemplateStyle styles = new
                                NativeTemplateStyle.Builder().build();

                        templateView.setStyles(styles);
                        templateView.setNativeAd(nativeAd);
                    }
                }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
        }

    /**
     * Same full-screen setup as Blog: the insets controller on API 30 and later, FLAG_FULLSCREEN
     * before it, and the action bar hidden when present.
     */
    void screen() {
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
}
