/*
 * Activity screen for building and editing sets of audio tracks that play together, each track
 * with its own volume, speed and pitch, all kept as JSON in the "bundle" SharedPreferences.
 * listBundle holds the named playlists, and each playlist's Item path is the preferences key for
 * its track list; plpos picks which playlist is loaded into the shared static list bun. Picks from
 * storage songs or saved speech files add to bun after stopping bundle_service. The three seek
 * bars write both to the player at index pos in bundle_service.ExoList and to bun, and save when
 * released. A text-to-speech panel writes typed text to an mp3 in the public Music folder, and a
 * 200 ms polling runnable adds it to MainActivity.mysub once the Utter listener reports done.
 */
package com.welbebex.isub;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class bundle_player extends AppCompatActivity {

    static EditText ALinput, ALname;
    /**
     * Static so that the static nested Utter listener can move the progress bar from its callbacks
     * without an activity reference.
     */
    static ProgressBar ALbar;
    SharedPreferences sharedPreferencesBun;
    SharedPreferences.Editor editorBun;
    /**
     * Playlists in display order. Index 0 is a default entry added by loadDataBig and can't be
     * deleted, so plpos 0 always points at a real playlist.
     */
    ArrayList<Item> listBundle;
    AdapterList adapterBig;
    /**
     * Only compared with "play" here, to pick the play icon and to gate the defSpeed, defVol and
     * defPitch resets; it is not assigned in this class.
     */
    static String checkPlay;
    static ImageView play, refresh, delete, downadd;
    private TextView back;
    private ImageView store;
    /**
     * Counter persisted under "oo", used as the key of the next new playlist. It is only ever
     * incremented, so a new playlist never reuses the key of one that still exists.
     */
    int playlistCount;
    static ListView bundlist, listMS2;
    static ListView listSTR, listPL;
    static AdapterList adapterSTR, adapterMS2;
    AdapterList2 adapterList2;
    static RelativeLayout ALboard;
    ImageView ALrec, ALspeak;
    static ImageView br_al;
    /**
     * Tracks of the selected playlist. adapterList2 is built over this exact object, so code here
     * clears and refills it rather than assigning a new list.
     */
    static ArrayList<ItemBundle> bun;
    Dialog dialogforTimerset;
    private SeekBar volBar, speedBar, pitchBar;
    Dialog nameforplayist;
    /**
     * checkTime is mirrored to the "checkTime" preference as "on" or "off", and the timer button's
     * background shows which.
     */
    String checkTime,checkdelete = "off"; // off for fixing bar, on for delete
    /**
     * Index into listBundle of the loaded playlist, persisted as "plpos" so the same playlist
     * loads on the next start.
     */
    int plpos;
    /**
     * pos is the track in bun, and the player in ExoList, that the seek bars and the def methods
     * act on; loadDataBundle resets it to 0.
     */
    static int pos, checkdownadd;
    static RelativeLayout maintoolbar, playistbar;
    static Runnable runnable;
    static Handler handler = new Handler();
    TextToSpeech tts;
    /**
     * Speech synthesis flag read by the polling runnable: 2 while pending, 1 when done, 0 when
     * failed. It is written from the TTS callbacks and read on the handler's thread.
     */
    static int checkHand = 2;
    /**
     * The progress values are fixed marks set as callbacks arrive. The listener only flips
     * checkHand; the list and adapter work is left to finishAL, which the polling runnable calls.
     */
    public static class Utter extends UtteranceProgressListener {

        @Override
        public void onStart(String utteranceId) {
            ALbar.setProgress(60);
        }

        @Override
        public void onDone(String utteranceId) {
            // The value 1 is what makes the polling runnable call finishAL and stop reposting
            // itself.
            checkHand = 1;
            Log.e("bun","done " + String.valueOf(checkHand));
        }

        @Override
        public void onError(String utteranceId) {
            // The value 0 makes the runnable hide the progress bar and end the polling without
            // adding anything to mysub.
            checkHand = 0;
        }

        @Override
        public void onBeginSynthesis(String utteranceId, int sampleRateInHz, int audioFormat, int channelCount) {
            super.onBeginSynthesis(utteranceId, sampleRateInHz, audioFormat, channelCount);
            ALbar.setProgress(30);
        }
    }
    /**
     * Wires views, dialogs and TTS, then restores the saved state. loadDataBig has to run before
     * loadDataBundle, because the latter reads listBundle.get(plpos).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_bundle);
// full screen
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7342);

        // On Android R and later the insets controller hides the status bar, and a swipe shows it
        // for a moment. Older versions use the FLAG_FULLSCREEN window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (null != getSupportActionBar())
            getSupportActionBar().hide();
        // This one preferences file holds "oo", "plpos", "checkTime", "bundle list" and one JSON
        // entry per playlist key.
        sharedPreferencesBun = getSharedPreferences("bundle", MODE_PRIVATE);
        editorBun = sharedPreferencesBun.edit();

        play = findViewById(R.id.play);
        refresh = findViewById(R.id.refresh);
        add = findViewById(R.id.add);
        delete = findViewById(R.id.delete);
        back = findViewById(R.id.back);
        store = findViewById(R.id.store);
        br_main = findViewById(R.id.main);
        timer = findViewById(R.id.timer);
        pitchBar = findViewById(R.id.bar_pitch);
        speedBar = findViewById(R.id.bar_speed);
        volBar = findViewById(R.id.bar_vol);
        bundlist = findViewById(R.id.listmenu);
        listSTR = findViewById(R.id.list_storage);
        listPL = findViewById(R.id.list_myplayist);
        br_str = findViewById(R.id.br_str);
        br_pl = findViewById(R.id.br_pl);
        br_plpl = findViewById(R.id.br_plpl);
        ALboard  = findViewById(R.id.ALboard);
        ALinput = findViewById(R.id.inputAL);
        ALname = findViewById(R.id.ALname);
        ALbar = findViewById(R.id.ALbar);
        ALspeak = findViewById(R.id.speak);
        ALrec = findViewById(R.id.rec);
        br_al = findViewById(R.id.br_AL);
        downadd = findViewById(R.id.downAdd);
        listMS2 = findViewById(R.id.list_ms);

//    create dialog for set timer
        dialogforTimerset = new Dialog(this);
        dialogforTimerset.setContentView(R.layout.timerset);
        dialogforTimerset.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialogforTimerset.getWindow().getAttributes().windowAnimations = R.style.animationDialog;
        dialogforTimerset.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        EditText hour, min, sec;
        TextView ok;
        hour = dialogforTimerset.findViewById(R.id.hour);
        min = dialogforTimerset.findViewById(R.id.min);
        sec = dialogforTimerset.findViewById(R.id.sec);
        ok = dialogforTimerset.findViewById(R.id.okset);
//    create dialog add playist
        nameforplayist = new Dialog(this);
        nameforplayist.setContentView(R.layout.name_for_playist);
        nameforplayist.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        nameforplayist.getWindow().getAttributes().windowAnimations = R.style.animationDialog;
        nameforplayist.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        EditText inputname;
        TextView okname;
        inputname = nameforplayist.findViewById(R.id.name);
        okname = nameforplayist.findViewById(R.id.ok);

// create TTS
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The language and the progress listener are set only when init did not fail.
                // Without the listener the completion flag never turns to 1; ALrec then sees the
                // engine refuse the request and stops the polling runnable.
                if(status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.getDefault());
                    tts.setOnUtteranceProgressListener(new Utter());
                }
            }
        });
        // plpos is read before loading, so the playlist chosen in the last session is the one
        // restored.
        playlistCount=sharedPreferencesBun.getInt("oo",0);
        plpos = sharedPreferencesBun.getInt("plpos",0);

        loadDataBig();
        adapterBig = new AdapterList(getApplicationContext(),R.layout.listitem,listBundle);
        listPL.setAdapter(adapterBig);

        checkTime = sharedPreferencesBun.getString("checkTime","off");
        loadDataBundle();
        adapterList2 =new AdapterList2(getApplicationContext(),R.layout.listitem,bun);
        bundlist.setAdapter(adapterList2);
//        create adapter for storage songs
        adapterSTR = new AdapterList(getApplicationContext(), R.layout.listitem, MainActivity.song);
        listSTR.setAdapter(adapterSTR);
        initPL();
        fixSeekbar();

        // The bars show the first track, matching pos 0. Stored floats are scaled by 100, so
        // volume 0.5 shows as 50 and speed 1.0 as 100.
        if (bun.size()>0) {
            volBar.setProgress((int) (bun.get(0).getVol()*100));
            speedBar.setProgress((int) (bun.get(0).getSpeed()*100));
            pitchBar.setProgress((int) (bun.get(0).getPitch()*100));
        }

        // Any stored value other than "on" is treated as "off", and the field is normalized to
        // "off".
        if ("on".equals(checkTime)) {
            timer.setBackgroundResource(R.drawable.white_btn);
        } else {
            checkTime = "off";
            timer.setBackgroundResource(R.drawable.blue_btn);
        }
        if (checkPlay == "play"){
            play.setImageResource(R.drawable.resume_ic);
        }else{
            play.setImageResource(R.drawable.pause_ic);
        }
// click chuc nang
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when the playlist has no tracks. The plain service is stopped
                // first, so the two players don't sound at once. When the bundle service already
                // runs, playOrStopAll is called on it after startService.
                if (bun.size()>0) {
                    if (runningMP.isRunning()) {
                        stopService(new Intent(getApplicationContext(), service.class));
                    }
                    if (runningBD.isRunning()) {
                        startService(new Intent(getApplicationContext(), bundle_service.class));
                        bundle_service.playOrStopAll();
                    } else {
                        startService(new Intent(getApplicationContext(), bundle_service.class));
                    }
                }
            }
        });
        play.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press stops the bundle service if it runs and always consumes the event.
                if (runningBD.isRunning()) {
                    stopService(new Intent(getApplicationContext(), bundle_service.class)); }
                return true;
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the TTS screen and tags it with from=BD, so that screen can tell who
                // launched it.
                Intent recActivity = new Intent(getApplicationContext(),TTS.class);
                recActivity.putExtra("from","BD");
                startActivity(recActivity);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),StoreSub.class));
            }
        });

        downadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameforplayist.show();
            }
        });
        okname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Names that are blank or all whitespace are rejected with a toast.
                if(isEmpty(inputname)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.dialog34),Toast.LENGTH_SHORT).show();
                } else {
                    // The new playlist's key is the counter's current value as a string. For
                    // example, with "oo" at 3 the entry gets key "3" and "oo" becomes 4, re-read
                    // at once into playlistCount.
                    listBundle.add(new Item(inputname.getText().toString(),Integer.toString(playlistCount)));
                    editorBun.putInt("oo",playlistCount+1);
                    editorBun.apply();
                    playlistCount=sharedPreferencesBun.getInt("oo",0);
                    Log.e("bun","exsclu is: " + Integer.toString(playlistCount));
                    saveDataBig();
                    adapterBig.notifyDataSetChanged();
                    nameforplayist.dismiss();
                }
            }
        });
// do click
        bundlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // pos follows the tapped row, so the bars act on that track afterwards.
                pos = position;
                switch (checkdelete) {
                    case "on":
                        // ExoList is indexed in step with bun, so the players are released before
                        // a track is removed, which keeps the indexes from drifting apart.
                        if (runningBD.isRunning()) {
                            bundle_service.releaseAll();
                            stopService(new Intent(getApplicationContext(), bundle_service.class)); //release luc delete
                        }
                        bun.remove(position);
                        adapterList2.notifyDataSetChanged();
                        saveDataBundle();
                        // With no tracks left, the bars go back to their defaults. Otherwise pos
                        // is clamped: with three tracks, deleting index 2 leaves pos 2 past the
                        // end, so it becomes 1.
                        if (bun.size() == 0) {
                            pitchBar.setProgress(100);
                            speedBar.setProgress(100);
                            volBar.setProgress(50);
                        }else if (pos > bun.size()-1){
                            pos = bun.size()-1;
                        }
                        break;
                    case "off":
                        // Outside delete mode a tap only syncs the bars, and only while the
                        // service runs. Volume comes from the live player, while speed and pitch
                        // come from bun.
                        if (runningBD.isRunning()) {
                            Log.e("bun",String.valueOf(bundle_service.ExoList.get(0).getPlaybackParameters().pitch*100));
                            volBar.setProgress((int) (bundle_service.ExoList.get(position).getVolume()*100));
                            pitchBar.setProgress((int) (bun.get(position).getPitch()*100));
                            Log.e("bun",
                                    "pitch cua pos " + Integer.toString(position)
                                            + " la: " + String.valueOf(bundle_service.ExoList.get(position).getPlaybackParameters().pitch*100));
                            speedBar.setProgress((int) (bun.get(position).getSpeed()*100));
                        }
                        break;
                }
            }
        });

        listSTR.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bundle service is stopped before the add, because its players match the old
                // track list.
                Bar2.checkBar(Bar2.OFF);
                if (runningBD.isRunning()){
                    bundle_service.releaseAll();
                    stopService(new Intent(getApplicationContext(), bundle_service.class));
                }
                // A new track starts with the values 0.5f, 1f, 1f, and the playlist is saved at
                // once under the current playlist key.
                bun.add(new ItemBundle(MainActivity.song.get(position).getName(),MainActivity.song.get(position).getPath(),0.5f,1f,1f));
                adapterList2.notifyDataSetChanged();
                saveDataBundle();
            }
        });
        listMS2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bar2.checkBar(Bar2.OFF);
                if (runningBD.isRunning()){
                    bundle_service.releaseAll();
                    stopService(new Intent(getApplicationContext(), bundle_service.class));
                }
                // Same as a storage pick, but the source is the saved speech files in
                // MainActivity.mysub.
                bun.add(new ItemBundle(MainActivity.mysub.get(position).getName(),MainActivity.mysub.get(position).getPath(), 0.5f,1f,1f));
                adapterList2.notifyDataSetChanged();
                saveDataBundle();
            }
        });
        listMS2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // A long press deletes the file on disk, drops its mysub entry and saves the
                    // list, so the row and the file go together.
                    File file = new File(MainActivity.mysub.get(position).getPath());
                    file.delete();
                    MainActivity.mysub.remove(position);
                    adapterMS2.notifyDataSetChanged();
                    MainActivity.saveDataMySub();
                return true;
            }
        });

        volBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only drags by the user (b true) on a running service are applied, so setProgress
                // calls made by code never feed back into the players. Progress 75 becomes volume
                // 0.75 on both the player and bun.
                if(runningBD.isRunning() && b) {
                    SimpleExoPlayer player = bundle_service.ExoList.get(pos);
                    float vol = i/100f;
                    player.setVolume(vol);
                    bun.get(pos).setVol(vol);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving happens once, when the finger lifts, not on every progress step.
                saveDataBundle();
            }
        });
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(runningBD.isRunning() && b) {
                    float speed = i/100f;
                    // The current pitch is kept and only the speed changes. Progress 150 plays at
                    // 1.5 times speed.
                    PlaybackParameters set = new PlaybackParameters(speed,bundle_service.ExoList.get(pos).getPlaybackParameters().pitch);
                    bundle_service.ExoList.get(pos).setPlaybackParameters(set);
                    bun.get(pos).setSpeed(speed);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                saveDataBundle();
            }
        });
        pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(runningBD.isRunning() && b) {
                    float pitch = i/100f;
                    // Mirror of the speed bar: the player's current speed is kept and only the
                    // pitch is replaced, at progress/100.
                    PlaybackParameters set = new PlaybackParameters(bundle_service.ExoList.get(pos).getPlaybackParameters().speed, pitch);
                    bundle_service.ExoList.get(pos).setPlaybackParameters(set);
                    bun.get(pos).setPitch(pitch);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                saveDataBundle();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches delete mode for taps on the track list; a white background means taps
                // delete.
                switch (checkdelete){
                    case "on":
                        checkdelete = "off";
                        delete.setBackgroundResource(R.drawable.blue_btn);
                        break;
                    case "off":
                        checkdelete = "on";
                        delete.setBackgroundResource(R.drawable.white_btn);
                        break;
                }
            }
        });

        timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the timer is on, a tap cancels it and stores "off". When it is off, the set
                // dialog opens only if the bundle service runs, since there is nothing to time
                // otherwise.
                switch (checkTime){
                    case "on":
//                     need to cancel timer
                        Log.e("bun",checkTime);
                        editorBun.putString("checkTime","off");
                        editorBun.apply();
                        checkTime = sharedPreferencesBun.getString("checkTime","off");
                        timer.setBackgroundResource(R.drawable.blue_btn);
                        TimerBun.cancel();
                        break;
                    case "off":
                        Log.e("bun",checkTime);
                        if (runningBD.isRunning())
                            dialogforTimerset.show();
                        else
                            Toast.makeText(getApplicationContext(), getString(R.string.dialog35),Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank fields are filled with "00" so the parseInt calls below always get digits
                // for empty input.
                if(isEmpty(hour)) {
                    hour.setText("00");
                }
                if(isEmpty(min)) {
                    min.setText("00");
                }
                if(isEmpty(sec)) {
                    sec.setText("00");
                }
                timer.setBackgroundResource(R.drawable.white_btn);
                editorBun.putString("checkTime","on");
                editorBun.apply();
                checkTime = sharedPreferencesBun.getString("checkTime","off");
                // Any running countdown is cancelled before the new one starts, so only one timer
                // is active.
                TimerBun.cancel();
                TimerBun.start(Integer.parseInt(hour.getText().toString()),Integer.parseInt(min.getText().toString()),Integer.parseInt(sec.getText().toString()));
                dialogforTimerset.dismiss();
            }
        });
        listPL.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The new index is stored before loading, because loadDataBundle looks up its key
                // through plpos.
                editorBun.putInt("plpos", position);
                editorBun.apply();
                plpos = position;
                // The song list is about to change, so players built for the old list are
                // released first (releaseAll walks bun).
                if (runningBD.isRunning()){
                    bundle_service.releaseAll();
                    stopService(new Intent(getApplicationContext(), bundle_service.class));
                }
                bun.clear();
                loadDataBundle();
                adapterList2.notifyDataSetChanged();
                Bar2.checkBar(Bar2.OFF);
            }
        });
        listPL.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the default playlist and is protected with a toast.
                if (position != 0) {
                    // Deleting the loaded playlist also removes its stored tracks, stops playback
                    // and falls back to playlist 0. Deleting one above it shifts plpos down: with
                    // plpos 3, removing row 1 makes it 2, so it still names the same playlist.
                    if (plpos == position) {
                        editorBun.remove(listBundle.get(position).getPath());
                        editorBun.apply();
                        if (runningBD.isRunning()){
                            bundle_service.releaseAll();
                            stopService(new Intent(getApplicationContext(), bundle_service.class));
                        }
                        editorBun.putInt("plpos", 0);
                        editorBun.apply();
                        plpos = 0;
                        loadDataBundle();
                        adapterList2.notifyDataSetChanged();
                    } else if (position < plpos) {
                        editorBun.putInt("plpos", --plpos);
                        editorBun.apply();
                    }
                    // Removal comes after the plpos change, so the key read in the first branch
                    // still belongs to the row being deleted.
                    listBundle.remove(position);
                    saveDataBig();
                    adapterBig.notifyDataSetChanged();
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.dialog40),Toast.LENGTH_SHORT).show();
                }
                return  true;
            }
        });

        ALrec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both a file name and some text are required before synthesis starts.
                if(isEmpty(ALname)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.dialog36),Toast.LENGTH_SHORT).show();
                } else if(isEmpty(ALinput)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.dialog37),Toast.LENGTH_SHORT).show();
                } else {
                    // reset the completion flag so a previous synthesis does not finish this one early
                    checkHand = 2;
                    // Polling starts at once. The flag stays 2 until a TTS callback or the return
                    // check below changes it.
                    handler.postDelayed(runnable,0);
                    ALbar.setVisibility(View.VISIBLE);
                    ALbar.setProgress(10);
                    // The public Music folder is created if missing, so the output file has a
                    // parent directory.
                    File musDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" );
                    if (!musDir.exists()) {

                        Log.e("folder", "created");
                        musDir.mkdirs();
                    }
                    // The saved file is named after the trimmed name field. finishAL builds the
                    // same path, so the list entry points at this file.
                    File myFile = new File(musDir, ALname.getText().toString().trim() + ".mp3");

                    // A synchronous ERROR return sets the flag to 0 right away, since no callback
                    // will come.
                    if (tts.synthesizeToFile(ALinput.getText().toString().trim(),null,myFile,"tts") == TextToSpeech.ERROR) {
                        checkHand = 0;
                    }

                }
            }
        });
        ALspeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button works as a toggle: it stops speech that is playing, and otherwise
                // speaks the input with QUEUE_FLUSH, which drops anything queued.
                if(tts.isSpeaking()) {
                    tts.stop();
                } else {
                    tts.speak(ALinput.getText().toString().trim(),TextToSpeech.QUEUE_FLUSH,null);
                }
            }
        });
        // This polls every 200 ms on the main handler until onDone sets the flag to 1. Then
        // finishAL updates the UI on the main thread. A failed synthesis (flag 0) hides the bar.
        runnable = new Runnable() {
            @Override
            public void run() {
                    if (checkHand == 1) {
                        finishAL();
                        handler.removeCallbacks(this::run);
                    } else if (checkHand == 0) {
                        // This branch does not repost, so the polling ends after a failure.
                        ALbar.setVisibility(View.GONE);
                    } else {
                        Log.e("bun", String.valueOf(checkHand));
                        handler.postDelayed(this::run,200);
                    }
            }
        };

    }

    /**
     * Each bar claims the touch stream on ACTION_DOWN, so an enclosing scrolling parent can't take
     * over a horizontal drag, and gives it back on ACTION_UP.
     */
    private void fixSeekbar() {
        volBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle seekbar touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
        pitchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle seekbar touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
        speedBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle seekbar touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * The whole playlist list is written as one JSON string under "bundle list".
     */
    public void saveDataBig() {
        Gson gson = new Gson();
        String json = gson.toJson(listBundle);
        editorBun.putString("bundle list", json);
        editorBun.apply();
    }

    /**
     * A missing or null JSON gives an empty list, and an empty list gets the default entry, so
     * listBundle always has an index 0.
     */
    public void loadDataBig() {
        Gson gson = new Gson();
        String json = sharedPreferencesBun.getString("bundle list", null);
        Type type = new TypeToken<ArrayList<Item>>() {}.getType();
        listBundle = gson.fromJson(json, type);

        if(listBundle == null) {
            listBundle = new ArrayList<>();
        }
        if(listBundle.size() ==0){
            listBundle.add(new Item("Bundle mặc định",""));
        }
    }

    /**
     * Tracks are stored under the key of the playlist at plpos, so plpos has to point at the right
     * playlist before any save.
     */
    public void saveDataBundle() {
        Gson gson = new Gson();
        String json = gson.toJson(bun);
        editorBun.putString(listBundle.get(plpos).getPath(), json);
        editorBun.apply();
    }

    /**
     * bun is cleared and refilled in place rather than reassigned, because adapterList2 holds this
     * exact list. If nothing is stored under the key, the result is an empty list. The bars start
     * on its first track.
     */
    public void loadDataBundle() {
        Gson gson = new Gson();
        String json = sharedPreferencesBun.getString(listBundle.get(plpos).getPath(), null);
        Log.e("bun",Integer.toString(playlistCount));
        Type type = new TypeToken<ArrayList<ItemBundle>>() {}.getType();
        ArrayList<ItemBundle> listBundleHolder = gson.fromJson(json, type);
        // Resetting here keeps pos inside the new list, since the old index may exceed its size.
        pos = 0;

        if(bun == null) {
            bun = new ArrayList<>();
        }
        if(bun.size() > 0)
            bun.clear();
        if(listBundleHolder != null) {
            Log.e("bun","fetch");
            for(int i = 0; i < listBundleHolder.size(); i++) {
                bun.add(listBundleHolder.get(i));
            }
        }
    }

    /**
     * Takes a View so it can serve as a layout click handler; each pick only switches the visible
     * panel through Bar2.
     */
    public void pickSTR(View view) {
        Bar2.checkBar(Bar2.STR);
    }

    public void pickPLPL(View view) {
        Bar2.checkBar(Bar2.PL);
        checkdownadd = 2;
    }
    public void pickPL(View view) {
        Bar2.checkBar(Bar2.MS);
        checkdownadd = 1;
        // mysub can gain entries from finishAL or lose them through long presses, so the list is
        // refreshed when its panel opens.
        adapterMS2.notifyDataSetChanged();
    }
    void initPL(){
        // mysub is loaded before the adapter is built over that same list object.
        MainActivity.loadDataMySub();
        adapterMS2 = new AdapterList(getApplicationContext(), R.layout.listitem, MainActivity.mysub);
        listMS2.setAdapter(adapterMS2);
        adapterMS2.notifyDataSetChanged();

    }

    /**
     * Runs from the polling runnable after onDone. It completes the bar, records the new file in
     * mysub, saves, and switches to the speech files panel so the result is visible.
     */
    void finishAL() {
        ALbar.setProgress(100);
        ALbar.setVisibility(View.GONE);
        Log.e("bun",Integer.toString(checkHand));
        MainActivity.mysub.add(new Item(ALname.getText().toString().trim(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/"
                        + ALname.getText().toString().trim() + ".mp3"));
        MainActivity.saveDataMySub();
        adapterMS2.notifyDataSetChanged();
        Bar2.checkBar(Bar2.MS);
        Toast.makeText(getApplicationContext(), getString(R.string.dialog33),Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        checkdelete = "off";
        // The handler is static and outlives this activity, so any pending poll is dropped here
        // before the TTS engine is shut down.
        handler.removeCallbacksAndMessages(null);
        tts.shutdown();
    }

    public void defSpeed(View view) {
        // Acts only when checkPlay equals "play". It resets the bar to 100, the model to 1.0 and
        // the player's speed while keeping its pitch, then saves.
        if (checkPlay == "play"){
            speedBar.setProgress(100);
            bun.get(pos).setSpeed(1f);
            bundle_service.ExoList.get(pos).setPlaybackParameters(new PlaybackParameters(1f,
                    bundle_service.ExoList.get(pos).getPlaybackParameters().pitch));
            saveDataBundle();
        }
    }

    public void defVol(View view) {
        // Default volume is 0.5, shown as 50 on the bar, written to both bun and the player.
        if (checkPlay == "play"){
            volBar.setProgress(50);
            bun.get(pos).setVol(0.5f);
            bundle_service.ExoList.get(pos).setVolume(0.5f);
            saveDataBundle();
        }
    }

    public void defPitch(View view) {
        // Resets pitch to 1.0 while keeping the player's current speed, then saves.
        if (checkPlay == "play"){
            pitchBar.setProgress(100);
            bun.get(pos).setPitch(1f);
            bundle_service.ExoList.get(pos).setPlaybackParameters(new PlaybackParameters(bundle_service.ExoList.get(pos).getPlaybackParameters().speed,1f));
            saveDataBundle();
        }
    }

    private boolean isEmpty(EditText etText) {
        // Whitespace-only text counts as empty, because it is trimmed before the length check.
        return etText.getText().toString().trim().length() <= 0;
    }

    static ImageView timer, br_str, br_main, br_pl, br_plpl;

    static ImageView add;
    public void pickAL(View view) {
        Bar2.checkBar(Bar2.AL);
    }

    public void pickMain(View view) {
        Bar2.checkBar(Bar2.OFF);
    }

    /**
     * The button stays disabled while the scan runs. The scan walks whole storage trees, so it runs
     * on a thread of its own and the list is rebuilt back on the main thread.
     */
    public void refresh(View view) {
        refresh.setEnabled(false);
        //loading data
        Constant.arrayList.clear();
        // Both lists are cleared and the adapter notified before the scan, so the storage list
        // shows empty while it runs.
        MainActivity.song.clear();
        adapterSTR.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
        //load the Constant Data for browse activity
        browse.allpath= StorageUtil.getStorageDirectories(getApplicationContext());
        for(String s:browse.allpath)
        {
            Method.load_Directory_Files(new File(s));
        }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
        //load the data for holding during the session
        for(int i=0;i<Constant.arrayList.size();++i)
        {
            // Each found entry becomes an Item with known audio extensions stripped from its name,
            // so "song.mp3" shows as "song". The entry's toString is used as the path.
            MainActivity.song.add(new Item(Constant.arrayList.get(i).getName().replaceAll("\\.mp3|\\.wav|\\.flac|\\.isub",""),Constant.arrayList.get(i).toString()));
            adapterSTR.notifyDataSetChanged();
        }
        //cache save
        MainActivity.saveList();
        Toast.makeText(getApplicationContext(),getString(R.string.dialog26),Toast.LENGTH_SHORT).show();
        refresh.setEnabled(true);
                    }
                });
            }
        }).start();
    }
}
