/*
 * Runs the player screen. It builds the layout and two dialogs, restores the saved volume, timer,
 * loop and single flags, and wires list and button listeners that edit the current queue and steer
 * playback. Playback itself is handled by the service class. This activity writes the chosen
 * track's path under "Uri" in the "URI" preferences, calls startService, and reads service.player
 * and service.booster directly to pause, loop, change volume and run a second looping booster
 * track. The queue sub is a static list loaded from and saved to MainActivity's preferences under
 * a key built from the playlist at minipos, so minipos must index MainActivity.aList whenever
 * saveData or loadData runs.
 */
package com.welbebex.isub;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Most views, flags and indexes here are public static fields, so other classes can read and
 * change them while this activity exists.
 */
public class Musicplayer extends AppCompatActivity {

    private TextView backHome;
    /**
     * prog and du show the elapsed time and the duration; deleting the playing queue entry resets
     * both to "00:00".
     */
    public static TextView title, prog, du, voldisplay, boosterdisplay;
    boosterAdapter boosterAdap;
    private ImageView store, createSub;
    public static ImageView back, next, play, single, time, eight, add, loop, boost, br_main,
    br_plpl, br_str, br_pl, downadd, refresh;

    public static SeekBar volumeBar;
    public static SeekBar seekBar;
    public static ListView listView, listStorage, listMySub, listPlayist;
    static ListView boosterlv;
    /**
     * loopcode and singcode hold only "on" or "off" once onCreate has run. checkTime mirrors the
     * "checkTime" preference and picks the branch in the timer button handler.
     */
    public static String loopcode , singcode , checkTime;
    /**
     * posit is the queue index of the current track, used by next, back and the delete handler.
     * spos is the last clicked index read back from preferences. minipos indexes
     * MainActivity.aList and chooses which playlist fills sub.
     */
    public static int posit, spos, minipos;
    /**
     * editor writes to the "URI" preferences file, which holds Uri, spos, switchbtn, vol,
     * voldisplay, checkTime, bospo, oo and minipos. editor1 writes to "saveData".
     */
    public static SharedPreferences.Editor editor, editor1;
    public static SharedPreferences sharedPreferences, sp;
    public static AdapterList adapterList, adapterStorage, adapterMySub;
    public static Uri uri;
    public static ArrayList<Item> sub;
    public static RelativeLayout maintoolbar, playistbar;
    /**
     * Volume as a 0 to 1 fraction, derived from the 0 to 100 seek bar; progress 75 gives 0.75f.
     */
    float vol;

    /**
     * checkAdd is set to 1 by pickPL and 2 by pickPLPL. bospo is the index of the selected booster
     * in MainActivity.boosterlist.
     */
    int checkAdd, bospo;
    Dialog dialogforTimerset, nameforplayist;
    AdapterList adapterPlayist;
    /**
     * Mirrors the "oo" preference. Each new playlist takes the incremented count, as text, as its
     * path.
     */
    int playlistCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mp_test);

        //Dialog
        dialogforTimerset = new Dialog(this);
        // The timer dialog spans the full width, uses the shared dialog animation and has a
        // transparent window background, so only its own layout is drawn.
        dialogforTimerset.setContentView(R.layout.timerset);
        dialogforTimerset.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogforTimerset.getWindow().getAttributes().windowAnimations = R.style.animationDialog;
        dialogforTimerset.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The second dialog collects the name for a new playlist and is styled the same way.
        nameforplayist = new Dialog(this);
        nameforplayist.setContentView(R.layout.name_for_playist);
        nameforplayist.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameforplayist.getWindow().getAttributes().windowAnimations = R.style.animationDialog;
        nameforplayist.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Dialog's component
        TextView okset = dialogforTimerset.findViewById(R.id.okset);
        EditText timeh = dialogforTimerset.findViewById(R.id.hour);
        EditText timem = dialogforTimerset.findViewById(R.id.min);
        EditText times = dialogforTimerset.findViewById(R.id.sec);
        EditText inputname = nameforplayist.findViewById(R.id.name);
        TextView namebm = nameforplayist.findViewById(R.id.ok);

        //tắt status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars());
                // With this behaviour the hidden status bar comes back only briefly when the user
                // swipes from the edge.
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        //tắt action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        //Anh xa components
        boosterlv = findViewById(R.id.boosterlist);
        // The booster list shows MainActivity.boosterlist. The booster click handlers remove
        // entries from it and then refresh this adapter.
        boosterAdap = new boosterAdapter(getApplicationContext(), R.layout.listitem, MainActivity.boosterlist);
        boosterlv.setAdapter(boosterAdap);
        boosterdisplay = findViewById(R.id.boosterdisplay);
        boost = findViewById(R.id.enchant);
        time = findViewById(R.id.time);
        eight = findViewById(R.id.eight);
        br_main = findViewById(R.id.main);
        listView = findViewById(R.id.listmenu);
        title = findViewById(R.id.titleonedit);
        volumeBar = findViewById(R.id.volume);
        voldisplay = findViewById(R.id.voldisplay);
        add = findViewById(R.id.add);
        createSub = findViewById(R.id.createSub);
        refresh = findViewById(R.id.refresh);
        next = findViewById(R.id.nextSong);
        play = findViewById(R.id.playeinedit);
        back = findViewById(R.id.backSong);
        loop = findViewById(R.id.loop);
        single = findViewById(R.id.single);
        du = findViewById(R.id.du);
        prog = findViewById(R.id.prog);
        backHome = findViewById(R.id.back);
        store = findViewById(R.id.store);
        seekBar = findViewById(R.id.seekbar);
        br_str = findViewById(R.id.br_str);
        listStorage = findViewById(R.id.list_storage);
        listMySub = findViewById(R.id.list_mysub);
        br_pl = findViewById(R.id.br_pl);
        downadd = findViewById(R.id.downAdd);
        listPlayist = findViewById(R.id.list_myplayist);
        br_plpl = findViewById(R.id.br_plpl);

        // Shows MainActivity.song, which refresh rebuilds from a storage scan.
        adapterStorage = new AdapterList(getApplicationContext(), R.layout.listitem, MainActivity.song);
        listStorage.setAdapter(adapterStorage);

        // "URI" holds the player state listed at editor. "saveData" is only opened here through sp
        // and editor1.
        sharedPreferences = getSharedPreferences("URI", Context.MODE_PRIVATE);
        sp = getSharedPreferences("saveData", Context.MODE_PRIVATE);
        editor1 = sp.edit();
        editor = sharedPreferences.edit();

        // bospo indexes MainActivity.boosterlist and is written by the booster list click handler.
        // Deletions in the sub generator can leave it past the end; it then takes the last entry.
        bospo = Math.min(sharedPreferences.getInt("bospo", 0), Math.max(MainActivity.boosterlist.size() - 1, 0));

        br_main.setColorFilter(Color.parseColor("#9CD1EA"));
        // voldisplay is stored as a number followed by "%", for example "75%", so stripping the
        // sign gives 75 for the seek bar. The default "100%" sets the bar to 100.
        String dis = sharedPreferences.getString("voldisplay", "100%").replace("%", "").trim();
        volumeBar.setProgress(Integer.parseInt(dis));
        voldisplay.setText(sharedPreferences.getString("voldisplay", "100%"));

        // Anything other than "on" or "off" leaves checkTime unchanged and the button background
        // as set in the layout.
        checkTime = sharedPreferences.getString("checkTime", "off");
        if (checkTime == null || "off".equals(checkTime)) {
            checkTime = "off";
            time.setBackgroundResource(R.drawable.blue_btn);
        } else if ("on".equals(checkTime)) {
            time.setBackgroundResource(R.drawable.white_btn);
        }

        // Button backgrounds follow one convention throughout: white_btn means the feature is on
        // and blue_btn means it is off.
        if (service.booster == null) {
            boost.setBackgroundResource(R.drawable.blue_btn);
        }else {
            boost.setBackgroundResource(R.drawable.white_btn);
        }

        // These static flags keep their values across activity restarts while the process lives.
        // They are only defaulted the first time.
        if (loopcode == null) {
            loopcode = "off";
        }
        if (singcode == null) {
            singcode = "off";
        }

        // The play, loop, single and 8D controls are only restored when a player instance exists.
        if (service.player != null) {
            if (service.booster != null && bospo < MainActivity.boosterlist.size()) {
                boosterdisplay.setText("    "+MainActivity.boosterlist.get(bospo).getName()+"    ");
            }

            // The player's own looping flag wins. After that, a loopcode already set to "on" is
            // kept, which covers loop being on while single is off and the player is not looping.
            if (service.player.isLooping()) {
                loopcode = "on";
                Log.e("loop", "loop on");
                loop.setBackgroundResource(R.drawable.white_btn);
            } else if (loopcode == "on") {
                loopcode = "on";
                loop.setBackgroundResource(R.drawable.white_btn);
                Log.e("loop", "loop still on");
            } else {
                loopcode = "off";
                Log.e("loop", "loop off");
                loop.setBackgroundResource(R.drawable.blue_btn);
            }
            if (singcode != "off" && singcode != null) {
                singcode = "on";
                single.setBackgroundResource(R.drawable.white_btn);
            } else {
                singcode = "off";
                single.setBackgroundResource(R.drawable.blue_btn);
            }
            // The bounds check avoids an IndexOutOfBoundsException when the saved index is past
            // the end of a shorter queue.
            if (spos < sub.size()) {
                title.setText(sub.get(spos).name);
            }
            // effect.checkD 1 means the 8D effect is active, and the volume bar is hidden while it
            // is. A value of 2 shows the bar again.
            if (effect.checkD == 2) {
                eight.setBackgroundResource(R.drawable.blue_btn);
                volumeBar.setVisibility(View.VISIBLE);
            } else if (effect.checkD == 1) {
                eight.setBackgroundResource(R.drawable.white_btn);
                volumeBar.setVisibility(View.GONE);
            }
            // While the player is playing the button shows resume_ic, and while it is paused it
            // shows pause_ic. Every handler below uses the same mapping.
            if (service.player.isPlaying()) {
                play.setImageResource(R.drawable.resume_ic);
            } else {
                play.setImageResource(R.drawable.pause_ic);
            }
        }
        // When runningMP reports a running service, the title comes from posit and replaces the
        // spos title set above.
        if (runningMP.isRunning() && posit < sub.size()) {
            title.setText(sub.get(posit).name);
        }

        playlistCount = sharedPreferences.getInt("oo", 1);
        adapterPlayist = new AdapterList(getApplicationContext(), R.layout.listitem, MainActivity.aList);
        listPlayist.setAdapter(adapterPlayist);

        minipos = sharedPreferences.getInt("minipos", 0);
        loadData();
        Log.e("minipos", Integer.toString(minipos));
        // The adapter is bound to the same list instance that loadData clears and refills in
        // place, so notifyDataSetChanged is enough after a playlist switch.
        adapterList = new AdapterList(this, R.layout.listitem, sub);
        listView.setAdapter(adapterList);
        Log.e("lits 3", String.valueOf(MainActivity.aList.size()));

        //Phat bai duoc chon
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (runningBD.isRunning()) {
                    stopService(new Intent(getApplicationContext(), bundle_service.class));
                }
                title.setText(sub.get(position).name);

                uri = Uri.parse(sub.get(position).getPath());
                editor.putString("Uri", uri.toString());
                editor.putInt("spos", position);
                editor.putInt("switchbtn", 2);
                editor.apply();
                // Reads back the index that apply just stored in memory, so spos equals position.
                spos = sharedPreferences.getInt("spos", 0);
                posit = position;
                play.setImageResource(R.drawable.resume_ic);

                // The notification gets the play, next, back and delete icons and the track name.
                // It travels to the service as a Serializable extra under "thongbao".
                notifi note = new notifi(R.drawable.ic_play, R.drawable.ic_next, R.drawable.ic_back, R.drawable.ic_delete, sub.get(position).name);
                Intent intent = new Intent(Musicplayer.this, service.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("thongbao", note);
                intent.putExtras(bundle);

                startService(intent);
                // An existing booster is started together with the new main track.
                if(service.booster != null){
                    Log.e("booster", "ended");
                    service.booster.start();
                }

            }
        });

        //Quay ve trang chinh
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Chuyen sang trang StoreSub
        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), StoreSub.class));
            }
        });

        //Xóa bài đang trong danh sách phát
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Removing an entry keeps posit on the same track. For example, with posit 3, removing
            // index 1 makes posit 2. Removing an entry after posit leaves it unchanged. Removing
            // the playing entry stops and releases the player and clears the display.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                sub.remove(position);
                adapterList.notifyDataSetChanged();

                if(posit == position){
                    if (service.player != null) {
                        if (effect.checkD == 1) {
                            // This runs before the player is nulled because the 8D handler does
                            // nothing when service.player is null. It turns the effect off through
                            // that handler.
                            eight.performClick();
                        }
                        service.player.stop();
                        service.player.release();
                        service.player = null;
                    }
                    play.setImageResource(R.drawable.pause_ic);
                    if(runningMP.isRunning()){
                        if(service.booster != null){
                            service.booster.pause();
                        }
                    }
                    title.setText("No title");
                    du.setText("00:00");
                    prog.setText("00:00");
                } else if (position < posit) {
                    posit--;
                }

                // Persists the shortened queue under the current playlist's key.
                saveData();
                return true;
            }
        });

        br_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bar.checkBar(Bar.OFF);
            }
        });

        //Next
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next and back do nothing until a player exists.
                if (service.player != null) {
                    next();
                }
            }
        });

        //Back
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (service.player != null) {
                    back();
                }
            }
        });

        //Play nhac
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing sends music2 PAUSE and removes service.runnable. Resuming sends music2 PLAY
                // and posts it at once. In both cases the booster follows the main track.
                if (service.player != null){
                    if (service.player.isPlaying()) {
                        play.setImageResource(R.drawable.pause_ic);
                        service.handler.removeCallbacks(service.runnable);
                        // Both branches store switchbtn 1, unlike track selection, next and back,
                        // which store 2.
                        editor.putInt("switchbtn", 1);
                        Log.e("sb", "pause");
                        editor.apply();

                        Intent intent = new Intent(getApplicationContext(), service.class);
                        intent.putExtra("music2", service.PAUSE);
                        startService(intent);
                        if(service.booster != null){
                            service.booster.pause();
                        }

                    } else {
                        // active play voi icon play
                        play.setImageResource(R.drawable.resume_ic);
                        // A zero delay posts service.runnable to run on the handler's next loop
                        // pass, so the progress updates resume at once.
                        service.handler.postDelayed(service.runnable, 0);
                        editor.putInt("switchbtn", 1);
                        Log.e("sb", "pause");
                        editor.apply();

                        Intent intent = new Intent(getApplicationContext(), service.class);
                        intent.putExtra("music2", service.PLAY);
                        startService(intent);
                        if(service.booster != null){
                            service.booster.start();
                        }
                    }
                }
            }
        });

        //loop
        loop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (service.player != null) {
                    // Turning loop on only makes the player loop when single is also on. With
                    // single off, loopcode becomes "on" while the player keeps setLooping(false).
                    // Turning loop off always clears the player's looping.
                    if (loopcode == "on") {
                        loopcode = "off";
                        service.player.setLooping(false);
                        loop.setBackgroundResource(R.drawable.blue_btn);
                    } else if (loopcode == "off" || loopcode == null) {
                        loopcode = "on";

                        if (singcode == "on") {
                            service.player.setLooping(true);
                            Log.e("loop", "on on2");
                        } else if (singcode == "off") {
                            Log.e("loop", "on off2");
                            service.player.setLooping(false);
                        }
                        loop.setBackgroundResource(R.drawable.white_btn);
                    }
                }
            }
        });

        //single
        single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Single only flips its flag and button. The player's looping is changed by the
                // loop handler, which reads singcode.
                if (service.player != null) {
                    if (singcode == "on") {
                        singcode = "off";
                        single.setBackgroundResource(R.drawable.blue_btn);
                    } else if (singcode == "off" || singcode == null) {
                        singcode = "on";
                        single.setBackgroundResource(R.drawable.white_btn);
                    }
                }
            }
        });

        //vol
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps linearly, so 40 gives 0.4f. The value is stored under "vol" and
                // read back, and apply makes it visible in memory at once, so the 0.5f default is
                // not used here. It is applied equally to the left and right channels.
                vol = ((float) progress) / 100;
                if (service.player != null) {
                    editor.putFloat("vol", vol);
                    editor.apply();

                    service.player.setVolume(sharedPreferences.getFloat("vol", 0.5f), sharedPreferences.getFloat("vol", 0.5f));
                    // The label follows the drag only while a player exists. onStopTrackingTouch
                    // stores and shows the final value either way.
                    voldisplay.setText(Integer.toString(progress) + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stored as text such as "40%", the form onCreate strips to restore the bar
                // position.
                editor.putString("voldisplay", Integer.toString(seekBar.getProgress()) + "%");
                editor.apply();
                voldisplay.setText(sharedPreferences.getString("voldisplay", "100%"));
            }
        });

        //8D effect
        eight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (service.player != null) {
                    // A checkD of 1 turns the effect off and shows the volume bar again. Any other
                    // value starts the effect and hides the bar.
                    if (effect.checkD == 1) {
                        eight.setBackgroundResource(R.drawable.blue_btn);
                        effect.stopEffect();
                        volumeBar.setVisibility(View.VISIBLE);

                    } else {
                        effect.Go();
                        eight.setBackgroundResource(R.drawable.white_btn);
                        volumeBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        //Timer
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("timer", "clicked");
                if (service.player != null) {
                    // "on" cancels the running timer and stores "off". "off" opens the timer
                    // dialog, whose OK button starts it.
                    switch (checkTime) {
                        case "on":
                            Log.e("timer", "clicked cancel");
                            time.setBackgroundResource(R.drawable.blue_btn);
                            editor.putString("checkTime", "off");
                            editor.apply();
                            checkTime = sharedPreferences.getString("checkTime", "off");
                            Timer.cancel();
                            break;

                        case "off":
                            dialogforTimerset.show();
                            Log.e("timer", "clicked Start");
                            break;
                    }
                }
            }
        });

        //Ok button of Timerset
        okset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty or blank fields become "00" so parseInt gets 0. For example, an empty
                // hour, "5" minutes and empty seconds start Timer with 0, 5 and 0.
                if (isEmpty(timeh)) {
                    timeh.setText("00");
                }
                if (isEmpty(timem)) {
                    timem.setText("00");
                }
                if (isEmpty(times)) {
                    times.setText("00");
                }

                time.setBackgroundResource(R.drawable.white_btn);
                editor.putString("checkTime", "on");
                editor.apply();
                checkTime = sharedPreferences.getString("checkTime", "on");
                // Any running timer is cancelled before the new one starts, so at most one
                // countdown is active.
                Timer.cancel();

                Timer.start(Integer.parseInt(timeh.getText().toString()), Integer.parseInt(timem.getText().toString()), Integer.parseInt(times.getText().toString()));
                dialogforTimerset.dismiss();
            }
        });

        // The booster toggle needs a non-empty booster list, an existing file at bospo and a
        // running service. Without a running service the click does nothing and shows no message.
        boost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("booster", "clicked");

                if(MainActivity.boosterlist.size()>0){
                    // bospo was clamped in onCreate and is adjusted by boosterRemoved, so it
                    // indexes the non-empty list here.
                    if(new File(MainActivity.boosterlist.get(bospo).getPath()).exists()){

                        if (runningMP.isRunning()){
                            if(service.booster == null){
                                // The new booster always loops. It starts only if the main track
                                // is playing, and otherwise a main track that exists is paused.
                                service.booster = MediaPlayer.create(getApplicationContext(), Uri.parse(MainActivity.boosterlist.get(bospo).getPath()));
                                boosterdisplay.setText("    "+MainActivity.boosterlist.get(bospo).getName()+"    ");
                                service.booster.setLooping(true);

                                if(service.player != null && service.player.isPlaying()){
                                    service.booster.start();
                                }else if(service.player != null){
                                    service.player.pause();
                                }
                                boost.setBackgroundResource(R.drawable.white_btn);
                                Log.e("booster", "running");
                            }else {
                                // A second press removes the booster through service.removeBooster
                                // and marks the button off.
                                service.removeBooster();
                                boost.setBackgroundResource(R.drawable.blue_btn);
                                Log.e("booster", "stopped");
                            }
                        }

                    }else{
                        Toast.makeText(getApplicationContext(), getString(R.string.dialog32), Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.dialog42), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Selecting a booster saves its index, replaces any current booster, starts it in step
        // with the main track and closes the bar. A booster whose file is missing is dropped from
        // the list, and bospo is adjusted.
        boosterlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(new File(MainActivity.boosterlist.get(position).getPath()).exists()){
                    editor.putInt("bospo", position);
                    editor.apply();
                    // Reads back the value just applied, so bospo equals position.
                    bospo = sharedPreferences.getInt("bospo", position);

                    // The current booster is removed first, so only the new one is kept in
                    // service.booster.
                    if(service.booster != null){
                        service.removeBooster();
                    }
                    service.booster = MediaPlayer.create(getApplicationContext(), Uri.parse(MainActivity.boosterlist.get(bospo).getPath()));
                    service.booster.setLooping(true);

                    if(service.player != null && service.player.isPlaying()){
                        service.booster.start();
                    }else if(service.player != null){
                        service.player.pause();
                    }
                    boost.setBackgroundResource(R.drawable.white_btn);
                    boosterdisplay.setText("    "+MainActivity.boosterlist.get(bospo).getName()+"    ");
                    Bar.checkBar(Bar.OFF);

                }else{
                    MainActivity.boosterlist.remove(position);
                    boosterRemoved(position);
                    boosterAdap.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), getString(R.string.dialog10), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // A long press removes the booster entry and deletes its file. The File is built before
        // the entry is removed, because the path is read from the list.
        boosterlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                File file = new File(MainActivity.boosterlist.get(position).getPath());

                MainActivity.boosterlist.remove(position);
                boosterRemoved(position);
                boosterAdap.notifyDataSetChanged();
                if(file.exists()){
                    file.delete();
                }
                return true;
            }
        });

        // Returning true consumes the long press, so the normal click toggle does not also run.
        // The booster bar opens only while the service is running.
        boost.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(runningMP.isRunning()){
                    Bar.checkBar(Bar.BOOS);
                }
                return true;
            }
        });

        listStorage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Constant.arrayList and MainActivity.song are filled in the same order by
                // refresh, so one position indexes both.
                File selected = Constant.arrayList.get(position);
                // The name drops every .mp3, .wav, .flac or .isub match, so "song.mp3" is shown as
                // "song" while the path stays complete.
                sub.add(new Item(Constant.arrayList.get(position).getName().replaceAll("\\.mp3|\\.wav|\\.flac|\\.isub",""), selected.toString()));

                adapterList.notifyDataSetChanged();
                saveData();
                Bar.checkBar(Bar.OFF);
            }
        });

        listMySub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The same Item object from mysub is appended, and the queue is saved at once.
                sub.add(MainActivity.mysub.get(position));
                adapterList.notifyDataSetChanged();
                saveData();
                Bar.checkBar(Bar.OFF);
            }
        });

        // A long press deletes the file and the entry, then saves mysub. adapterMySub is only
        // created in pickPL, which also fills this list.
        listMySub.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                new File(MainActivity.mysub.get(position).getPath()).delete();
                MainActivity.mysub.remove(position);
                adapterMySub.notifyDataSetChanged();
                MainActivity.saveDataMySub();

                return true;
            }
        });


        downadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameforplayist.show();
            }
        });

        createSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TTS.class);
                intent.putExtra("from", "MP");
                startActivity(intent);
            }
        });

        // Blank names are rejected. Otherwise "oo" is incremented and the new count becomes the
        // playlist's path. For example, with oo at 1 the playlist gets path "2". Name plus path
        // forms its storage key in saveData and loadData, so two playlists with the same name
        // still get different keys.
        namebm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isEmpty(inputname)) {
                    Toast.makeText(getApplicationContext(), "Please enter name", Toast.LENGTH_SHORT).show();
                } else {

                    editor.putInt("oo", playlistCount+1);
                    editor.apply();
                    playlistCount = sharedPreferences.getInt("oo", 1);

                    MainActivity.aList.add(new Item(inputname.getText().toString(), Integer.toString(playlistCount)));
                    adapterPlayist.notifyDataSetChanged();
                    MainActivity.saveBigPlayist();
                    nameforplayist.dismiss();
                }
            }
        });

        // Switching playlists stores minipos, stops the service if it is running, and reloads sub
        // in place so the queue list can just be notified.
        listPlayist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                editor.putInt("minipos", position);
                editor.apply();
                minipos = position;

                if (runningMP.isRunning()) {
                    stopService(new Intent(getApplicationContext(), service.class));
                }
                loadData();
                adapterList.notifyDataSetChanged();
                Bar.checkBar(Bar.OFF);
            }
        });

        listPlayist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The playlist at index 0 can never be removed. It is the fallback that minipos
                // returns to.
                if (position != 0) {
                    MainActivity.aList.remove(position);
                    adapterPlayist.notifyDataSetChanged();
                    MainActivity.saveBigPlayist();

                    // Deleting the current playlist falls back to index 0 and reloads the queue.
                    // Deleting an earlier one moves minipos down to keep it on the same playlist;
                    // for example, minipos 3 with index 1 removed becomes 2.
                    boolean current = minipos == position;
                    if (current) {
                        editor.putInt("minipos", 0);
                        editor.apply();
                        minipos = sharedPreferences.getInt("minipos", 0);
                        loadData();
                        adapterList.notifyDataSetChanged();
                    } else if (minipos > position) {
                        editor.putInt("minipos", --minipos);
                        editor.apply();
                    }

                    //check luon trong khi play
                    Log.e("mini", Integer.toString(minipos));
                    // The service is stopped only when the removed playlist was the one loaded
                    // into the queue.
                    if (runningMP.isRunning()) {
                        if (current) {
                            stopService(new Intent(getApplicationContext(), service.class));
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.dialog45), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    /**
     * Stores sub as JSON under the current playlist's name followed by its path. For example, name
     * "Chill" with path "2" gives the key "Chill2". It throws if minipos is outside
     * MainActivity.aList.
     */
    public static void saveData() {
        Gson gson = new Gson();
        String json = gson.toJson(sub);
        MainActivity.edito.putString(MainActivity.aList.get(minipos).getName() + MainActivity.aList.get(minipos).getPath(), json);
        MainActivity.edito.apply();
    }

    /**
     * Reads the JSON stored under the same name and path key as saveData. A missing key gives a
     * null string, which Gson turns into null, so the queue ends up empty. The static sub list is
     * cleared and refilled rather than replaced, so adapters built over it stay bound.
     */
    public static void loadData() {

        Gson gson = new Gson();
        String json = MainActivity.sharedPreference.getString(MainActivity.aList.get(minipos).getName() + MainActivity.aList.get(minipos).getPath(), null);
        Type type = new TypeToken<ArrayList<Item>>() {
        }.getType();
        ArrayList<Item> arr = gson.fromJson(json, type);
        if (sub == null) {
            sub = new ArrayList<>();
        }

        if(sub.size()> 0){
            sub.clear();
        }
        if (arr != null) {
            for (int i = 0; i < arr.size(); i++) {
                sub.add(arr.get(i));
            }
        }
        Log.e("mini", "Đã load data vào ArrMain");
    }


    /**
     * Advances with wrap-around. With 3 items, posit 2 goes to 0 and posit 0 goes to 1. Only "Uri"
     * and switchbtn are written; spos is left as it was.
     */
    public void next() {
        if (posit >= 0 && posit < sub.size()) {
            if (posit == sub.size() - 1) {
                posit = 0;
                uri = Uri.parse(sub.get(0).getPath());
                editor.putString("Uri", uri.toString());
                editor.apply();
                play.setImageResource(R.drawable.resume_ic);

                // The intent has no extras. The new path goes into the "Uri" preference before the
                // call.
                startService(new Intent(this, service.class));
            } else {
                uri = Uri.parse(sub.get(++posit).getPath());
                Log.e("uri", "NEXT: " + uri);
                editor.putString("Uri", uri.toString());
                editor.apply();
                play.setImageResource(R.drawable.resume_ic);
                Log.e("loop", "1");
                startService(new Intent(this, service.class));

            }
            editor.putInt("switchbtn", 2);
            editor.apply();
        }
    }

    /**
     * Moves back with wrap-around, so with 3 items posit 0 goes to 2. posit is only decremented
     * after its uri is read. Nothing happens unless posit is a valid index into sub.
     */
    public void back() {
        if (posit >= 0 && posit < sub.size()) {
            if (posit == 0) {
                posit = sub.size() - 1;
                uri = Uri.parse(sub.get(posit).getPath());
                editor.putString("Uri", uri.toString());
                editor.apply();
                startService(new Intent(this, service.class));

            } else {
                uri = Uri.parse(sub.get(posit - 1).getPath());
                posit--;
                editor.putString("Uri", uri.toString());
                editor.apply();
                startService(new Intent(this, service.class));

            }
            // switchbtn 2 is the same value that picking a queue entry and next store.
            editor.putInt("switchbtn", 2);
            editor.apply();
        }
    }

    /**
     * Saves the booster list after an entry at position left it. bospo keeps to its booster when
     * an earlier one goes, and moves to the new last entry when it was the last one.
     */
    private void boosterRemoved(int position) {
        MainActivity.saveBoosterList();
        // && binds tighter than ||. For example, bospo 2 with index 0 removed becomes 1, and bospo
        // 2 in a three-item list whose last entry is removed also becomes 1. bospo 0 never goes
        // below zero through the second condition.
        if (position < bospo || bospo > 0 && bospo >= MainActivity.boosterlist.size()) {
            editor.putInt("bospo", --bospo);
            editor.apply();
        }
    }

    /**
     * Text made only of whitespace counts as empty.
     */
    private boolean isEmpty(EditText etText) {
        if (etText.getText().toString().trim().length() > 0)
            return false;

        return true;
    }

    /**
     * Only refreshes the queue list view. The (View) parameter matches the form that
     * android:onClick layout attributes call.
     */
    public void op(View view) {
        adapterList.notifyDataSetChanged();
    }

    /**
     * Reloads mysub from storage and attaches a new adapter each time. The long-press delete
     * handler on listMySub uses this adapter.
     */
    public void pickPL(View view) {
        Bar.checkBar(Bar.MS);
        checkAdd = 1;

        MainActivity.loadDataMySub();
        adapterMySub = new AdapterList(getApplicationContext(), R.layout.listitem, MainActivity.mysub);
        listMySub.setAdapter(adapterMySub);
        adapterMySub.notifyDataSetChanged();

    }

    /**
     * Opens the storage bar and redraws the list that refresh fills.
     */
    public void pickSTR(View view) {
        Bar.checkBar(Bar.STR);
        adapterStorage.notifyDataSetChanged();

    }
    /**
     * Opens the playlist bar and records checkAdd 2.
     */
    public void pickPLPL(View view) {
        Bar.checkBar(Bar.PL);
        checkAdd = 2;

    }

    /**
     * Rescans every storage root on the UI thread, so the button is enabled again only after the
     * scan and save finish. Both lists are cleared first, so entries for removed files do not
     * survive. Method.load_Directory_Files fills Constant.arrayList, which is then copied into
     * MainActivity.song with extensions stripped and saved.
     */
    public void refresh(View view) {
        refresh.setEnabled(false);

        Constant.arrayList.clear();
        MainActivity.song.clear();

        browse.allpath = StorageUtil.getStorageDirectories(getApplicationContext());
        for (String s : browse.allpath) {
            Method.load_Directory_Files(new File(s));
            Log.e("loadservice", "done");
        }

        for (int i = 0; i < Constant.arrayList.size(); i++) {
            Log.e("loadservice", "đang add vào Song");
            MainActivity.song.add(new Item(Constant.arrayList.get(i).getName().replaceAll("\\.mp3|\\.wav|\\.flac|\\.isub",""), Constant.arrayList.get(i).toString()));
            adapterStorage.notifyDataSetChanged();
        }
        MainActivity.saveList();

        Toast.makeText(getApplicationContext(), getString(R.string.dialog26), Toast.LENGTH_SHORT).show();
        refresh.setEnabled(true);
    }

}
