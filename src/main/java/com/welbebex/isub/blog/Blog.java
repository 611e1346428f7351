/*
 * Runs the blog's tabbed main screen: a ViewPager filled by TabAdapter and tied to a TabLayout, a
 * button that opens BlogEditor, and an info dialog. onCreate first goes full screen through
 * screen(), then builds the pager, then wires the dialog through createQuest(). The static holder
 * fields can be reached without an Intent, and BlogReader reads the post it shows from them.
 */
package com.welbebex.isub.blog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welbebex.isub.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class Blog extends AppCompatActivity {
    private ImageView quest, closeQ;
    ViewPager vp;
    Dialog info;
    TabLayout tabLayout;
    TabAdapter adapter;
    FloatingActionButton add;
    /**
     * onCreate recreates listHolder and cmtlistHolder as empty lists each time Blog starts, so
     * both are non-null once Blog has run; BlogReader calls size() on cmtlistHolder.
     */
    static List<WordItem> listHolder ;
    static List<String > cmtlistHolder;
    static String nameHolder;
    static int voteHolder;
    static String timeHolder;
    static String titleHolder;
    static String avaHolder;
    static String cmtHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_main);
        screen();

        tabLayout = findViewById(R.id.tablayout);
        vp = findViewById(R.id.vp);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen reaches the resumed
        // state; pages the pager keeps beside it stay merely started.
        adapter = new TabAdapter(getSupportFragmentManager(),FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        vp.setAdapter(adapter);
        // Builds the tabs from the adapter's pages and keeps tab taps and swipes in step.
        tabLayout.setupWithViewPager(vp);
        add = findViewById(R.id.create);
        listHolder = new ArrayList<>();
        cmtlistHolder = new ArrayList<>();
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BlogEditor.class));
            }
        });
        createQuest();
    }

    /**
     * The dialog is built once and reused. setContentView must come before info.findViewById, or
     * closeQ would be null. The window is full width and as tall as its content, with a
     * transparent background so only the layout's own drawing shows.
     */
    private void createQuest() {
        quest = findViewById(R.id.info);
        info = new Dialog(this);
        info.setContentView(R.layout.info);
        info.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        info.getWindow().getAttributes().windowAnimations = R.style.animationDialog;
        info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        closeQ = info.findViewById(R.id.closeQ);
        quest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.show();
            }
        });

        closeQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.dismiss();
            }
        });
    }

    /**
     * On Android 11 (API 30) and later the insets controller hides the status bar and a swipe
     * shows it briefly; earlier versions use FLAG_FULLSCREEN. In both cases the action bar is
     * hidden when there is one.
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
}
