/*
 * Turns an affirmation text into a mixed audio track: the text is synthesized three times at
 * different speech rates and the recordings are mixed in parallel with optional music and an
 * optional booster. The mix button checks the name and text, saves the text under Documents,
 * resets the shared counters and calls speak. Speech completions raise the static doneCount and
 * progress through Utter, while a Handler poll on the main thread waits for three of them before
 * calling startMixing. When the mix ends, the .wav output is renamed to .isub and recorded in
 * MainActivity.mysub, and the screen named by the "from" extra is refreshed. affHolder and
 * musicFile are read here but never assigned in this class.
 */
package com.welbebex.isub;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.xw.repo.BubbleSeekBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import zeroonezero.android.audio_mixer.AudioMixer;
import zeroonezero.android.audio_mixer.input.GeneralAudioInput;

// chức năng trộn âm
public class TTS extends AppCompatActivity {
    /**
     * Static so the static Utter listener can dismiss it when synthesis fails.
     */
    static Dialog loading;
    /**
     * A new mixer is built on each startMixing call; it stays null until the first mix.
     */
    private AudioMixer audioMixer = null;
    private String outputPath;
    /**
     * Set to 1 only when a picked booster file exists on disk, reset to 0 when a mix ends, and
     * checked by startMixing before adding the booster input.
     */
    int checkBooster = 0;
    String boosterPath,boosterName;
    BubbleSeekBar affBar,musicBar;
    /**
     * Gains passed to setVolume; musicVol starts at 0, so chosen music is mixed in silent until
     * the music bar is moved to step 2 or 3.
     */
    float musicVol = 0,affVol = 0.04f,boosVol=0;
    public static File musicFile;
    /**
     * Only the value "on" adds musicFile to the mix; onEnd sets it back to "off".
     */
    public static String checkMusic = "off";
    private ImageView mix, store;
    /**
     * Its trimmed text must be non-empty and names both the saved text file and the output, so
     * "calm" gives calm.txt, calm.wav and then calm.isub.
     */
    public static EditText name;
    public static TextView pickBooster, pickMusic, pickAff;
    ProgressBar mixbar;
    TextView done,close,progtxt,note;
    ListView boosterlv;
    static TextToSpeech tts;
    boosterAdapter boosterAdap;
    /**
     * Caller tag from the intent; onEnd refreshes a list only for "BD" or "MP", and any other
     * value refreshes nothing.
     */
    String from;
    /**
     * Text to synthesize; while it is null the mix button only shows the dialog9 toast.
     */
    public static String affHolder;
    /**
     * Static because the nested Utter class has no activity reference; progress grows by 2 per
     * finished file (0, 2, 4, 6) and the bar later shows 7, 9 and 10.
     */
    static int progress = 0, doneCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_generator);
        // full Screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 content is laid out behind the system bars and the status bar stays
            // hidden until a swipe shows it briefly; older versions use the fullscreen window
            // flag.
            getWindow().setDecorFitsSystemWindows(false);
            final WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        //Khởi tạo loading to mix
        loading = new Dialog(TTS.this);
        loading.setContentView(R.layout.mix_loading);
        loading.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        loading.getWindow().getAttributes().windowAnimations = R.style.animationDialog;
        // Not cancelable, so Back cannot close it mid-mix; only the done button, a speech error or
        // mixFailed dismiss it.
        loading.setCancelable(false);
        loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mixbar = loading.findViewById(R.id.mixprog);
        progtxt = loading.findViewById(R.id.txtprog);
        note = loading.findViewById(R.id.note);
        done = loading.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is reset before finishing; onDestroy then clears the counters and shuts
                // the engine down.
                mixbar.setProgress(0);
                loading.dismiss();
                TTS.this.finish();
            }
        });
        //Ánh xạ
        boosterlv = findViewById(R.id.boosterlist);
        close = findViewById(R.id.closetts);
        pickAff = findViewById(R.id.affpick);
        pickMusic = findViewById(R.id.musicpick);
        pickBooster = findViewById(R.id.boospick);
        name = findViewById(R.id.filename);
        mix = findViewById(R.id.mix);
        store = findViewById(R.id.store);
        affBar = findViewById(R.id.alayvol);
        musicBar = findViewById(R.id.mlayvol);
        //khởi tạo listbooster
        boosterAdap = new boosterAdapter(getApplicationContext(), R.layout.listitem, MainActivity.boosterlist);
        boosterlv.setAdapter(boosterAdap);
        //lấy giá trị từ màn hình gọi tới
        from = getIntent().getStringExtra("from");
        Log.e("bun", from);
        //khởi tạo tts
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                Log.e("tts", "2");
                if (status!=TextToSpeech.ERROR) {
                    Log.e("tts", "3");
                    //Chọn ngôn ngữ mặc định của điện thoại
                    tts.setLanguage(Locale.getDefault());
                    tts.setOnUtteranceProgressListener(new Utter());
                    Log.e("tts", "4");
                }
            }
        });
        //Đóng cửa sổ tts
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    doneCount = 0;
                    progress = 0;
                    finish();

            }
        });
        //Mix
        mix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request returns at once, so the checks and the mix below run in
                // the same click without waiting for the user's answer.
                ActivityCompat.requestPermissions(TTS.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},119);
                // Whitespace-only names count as empty because isEmpty trims first.
                if (isEmpty(name)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.dialog8), Toast.LENGTH_SHORT).show();
                }else {
                            if (affHolder == null) {
                                Toast.makeText(getApplicationContext(), getString(R.string.dialog9), Toast.LENGTH_SHORT).show();
                            } else {
                                //Quá trình mix bắt đầu
                                loading.show();
                                //Chuẩn bị thư mục Documents và tạo
                                File docu = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                                // The mkdir result is ignored, and a failed text write is only
                                // logged, so the mix still proceeds.
                                docu.mkdir();
                                File DocuContentFile = new File(docu, name.getText() + ".txt");
                                //lưu file văn bản vào Documents tránh mất affirmation
                                try {
                                    // Opening the stream replaces any earlier file with the same
                                    // name; getBytes uses the platform default charset.
                                    FileOutputStream stream = new FileOutputStream(DocuContentFile);
                                    stream.write(affHolder.getBytes());
                                    stream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                //Toast thông báo
                                Toast.makeText(getApplicationContext(), getString(R.string.dialog4), Toast.LENGTH_LONG).show();
                                //Set đường dẫn tới file mix
                                outputPath =  MainActivity.dataDir + "/" + name.getText().toString() + ".wav";
                                // Counts left by a mix that failed would start this one early.
                                doneCount = 0;
                                progress = 0;
                                //từ văn bản tạo thành 3 file audio
                                speak(affHolder);
                                //Khởi tạo hàm trễ để nằm giữa quá trình
                                Handler h = new Handler();
                                // This is a poll: the first check runs after 500 ms. Until three
                                // files are done it reposts itself with no delay, showing progress
                                // (0, 2, 4). At three it shows progress + 1 (7), starts mixing and
                                // does not repost. It also stops once a speech error has dismissed
                                // the loading dialog.
                                h.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //xét nếu 3 file audio đã xong thì bắt đầu mix, nếu chưa thì để trễ lại
                                        if (doneCount >= 3){
                                            mixbar.setProgress(progress + 1);
                                            progtxt.setText(getString(R.string.dialog5));
                                            Log.e("tts", "t >= 3");
                                            startMixing();
                                            h.removeCallbacks(this :: run);
                                        }else if (loading.isShowing()) {
                                            mixbar.setProgress(progress);
                                            h.postDelayed(this :: run ,0);
                                        }
                                    }
                                },500);
                            }
                        }
                    }
        });

        //Cửa tiệm
        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), StoreSub.class));
            }
        });

        //Quản lí âm lượng
        musicBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                    // Music bar steps map to 1 → 0, 2 → 0.4 and 3 → 1; any other value keeps the
                    // previous gain.
                    if (progress == 1){
                        musicVol = 0f;
                    } else if (progress == 2){
                        musicVol = 0.4f;
                    }else if (progress == 3){
                        musicVol = 1f;
                    }
            }
            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
            }
            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
        // Maps the three bar steps to speech gain: 1 → 0.04, 2 → 0.08, 3 → 0.8. affVol starts at
        // step 1's value, where the bar starts.
        affBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                if (progress == 1){
                    affVol = 0.04f;
                } else if (progress == 2){
                    affVol = 0.08f;
                }else if (progress == 3){
                    affVol = 0.8f;
                }
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
        //Chọn affirmations
        pickAff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), PickAff.class));
            }
        });

        //chọn âm nhạc
        pickMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), browse.class);
                // The "locate" extra tells the browse screen which caller opened it.
                in.putExtra("locate","fromTTS");
                startActivity(in);
            }
        });

        //chọn booster
        pickBooster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the booster label toggles the list between shown and hidden.
                if (boosterlv.getVisibility() == View.GONE) {
                    boosterlv.setVisibility(View.VISIBLE);
                }
                else{
                    boosterlv.setVisibility(View.GONE);
                }
            }
        });
        boosterlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row whose file still exists becomes the booster; a row whose file is gone is
                // removed from the shared list, the list is saved and the user is told.
                File selected = new File(MainActivity.boosterlist.get(position).getPath());
                if (selected.exists()){
                    boosterPath = MainActivity.boosterlist.get(position).getPath();
                    boosterName = MainActivity.boosterlist.get(position).getName();
                    boosterlv.setVisibility(View.GONE);
                    pickBooster.setText(boosterName);
                    checkBooster = 1;
                }else {
                    MainActivity.boosterlist.remove(position);
                    MainActivity.saveBoosterList();
                    boosterAdap.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), getString(R.string.dialog10), Toast.LENGTH_SHORT).show();
                }
            }
        });
        boosterlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press removes the entry, saves the list and deletes the file if it is
                // present; returning true marks the event handled, so no click follows.
                File b = new File(MainActivity.boosterlist.get(position).getPath());
                MainActivity.boosterlist.remove(position);
                MainActivity.saveBoosterList();
                boosterAdap.notifyDataSetChanged();
                if (b.exists()) {
                    b.delete();
                }
                    return true;
            }
        });
    }

    //Chuyển văn bản thành âm thanh
    public void speak(String pha){
            // All three files hold the same text, and all share the utterance id "tts", so Utter
            // counts them by number rather than by id; the first file uses whatever rate the
            // engine holds at the moment.
            File filett = new File(MainActivity.dataDir,"alarm_ringtone1.wav");
            // An engine that failed to start refuses the request and reports nothing to Utter.
            if (tts.synthesizeToFile(pha,null,filett,"tts") == TextToSpeech.ERROR) {
                loading.dismiss();
            }
            Log.e("tts", "5");
            File filett2 = new File(MainActivity.dataDir,"alarm_ringtone2.wav");
            // The second file is spoken at twice the normal rate and the third, below, at four
            // times.
            tts.setSpeechRate(2.0f);
            tts.synthesizeToFile(pha,null,filett2,"tts");
            Log.e("tts", "6");
            tts.setSpeechRate(4.0f);
            File filett3 = new File(MainActivity.dataDir,"alarm_ringtone3.wav");
            tts.synthesizeToFile(pha,null,filett3,"tts");
            Log.e("tts", "7");

    }

    //Hàm mix
    private void startMixing() {
            try {
                // Building the mixer and every input sits in one try, so any failure calls
                // mixFailed and returns before listeners are set or mixing starts.
                audioMixer = new AudioMixer(outputPath);
                Log.e("tts", "bắt đầu mix");
                //Thêm từng kênh file audio
                //kênh 1
                GeneralAudioInput speech1Input = new GeneralAudioInput(MainActivity.dataDir + "/alarm_ringtone1.wav");
                // All three speech inputs take the same affVol gain.
                speech1Input.setVolume(affVol);
                //kênh 2
                GeneralAudioInput speech2Input = new GeneralAudioInput(MainActivity.dataDir + "/alarm_ringtone2.wav");
                speech2Input.setVolume(affVol);
                //kênh 3
                GeneralAudioInput speech3Input = new GeneralAudioInput(MainActivity.dataDir + "/alarm_ringtone3.wav");
                speech3Input.setVolume(affVol);
                audioMixer.addDataSource(speech1Input);
                audioMixer.addDataSource(speech2Input);
                audioMixer.addDataSource(speech3Input);
                //các kênh sau là music và booster
                if(checkMusic == "on") {
                    GeneralAudioInput musicInput = new GeneralAudioInput(musicFile.getPath());
                    musicInput.setVolume(musicVol);
                    Log.e("tts", "có music");
                    audioMixer.addDataSource(musicInput);
                }
                if(checkBooster == 1){
                    // The booster gets no setVolume call, so it is mixed at the input's default
                    // gain.
                    GeneralAudioInput boosterInput = new GeneralAudioInput(boosterPath);
                    Log.e("tts", "có booster");
                    audioMixer.addDataSource(boosterInput);
                }

                Log.e("tts", "đã thêm DATASOURCE");

            } catch (Exception e) {
                e.printStackTrace();
                mixFailed();
                return;
            }

        // The inputs are mixed in parallel, overlapping one another, with looping enabled on the
        // mixer.
        audioMixer.setMixingType(AudioMixer.MixingType.PARALLEL);
        audioMixer.setLoopingEnabled(true);
        Log.e("tts", "vào progress");
        audioMixer.setProcessingListener(new AudioMixer.ProcessingListener() {
            @Override
            public void onProgress(double v) {
                    // Progress only logs; the bar stays at 9 until onEnd sets it to 10.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("tts", "run");
                        }
                    });
            }

            @Override
            public void onEnd() {
                // The end callback moves to the UI thread because it shows toasts and changes
                // views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Xoá 3 file audio tạm
                        File speech1 = new File(MainActivity.dataDir + "/alarm_ringtone1.wav");
                        File speech2 = new File(MainActivity.dataDir + "/alarm_ringtone2.wav");
                        File speech3 = new File(MainActivity.dataDir + "/alarm_ringtone3.wav");
                        speech1.delete();
                        speech2.delete();
                        speech3.delete();
                        //Toast thông báo đã xong
                        Toast.makeText(getApplicationContext(), getString(R.string.dialog3), Toast.LENGTH_LONG).show();
                        mixbar.setProgress(10);
                        //đổi tên từ .wav thành .isub
                        final File audioFile = new File(MainActivity.dataDir + "/" + name.getText().toString() + ".wav");
                        final File renFile = new File(MainActivity.dataDir + "/" + name.getText().toString() + ".isub");
                        // The renameTo result is not checked; the list entry below records the
                        // .isub path in either case.
                        audioFile.renameTo(renFile);
                        //Đưa vào list cho ứng dụng nhận diện
                        MainActivity.loadDataMySub();
                        MainActivity.mysub.add(new Item(name.getText().toString(), renFile.toString()));
                        //Lưu list mysub
                        MainActivity.saveDataMySub();
                        //Phân luồng để cập nhật lại màn hình khác đang mở
                        switch (from) {
                            case "BD":
                                // Null checks cover the case where that screen's adapter has not
                                // been created.
                                if(bundle_player.adapterMS2 != null) {
                                    bundle_player.adapterMS2.notifyDataSetChanged();
                                }
                                break;
                            case "MP":
                                if(Musicplayer.adapterMySub != null) {
                                    Musicplayer.adapterMySub.notifyDataSetChanged();
                                }
                                break;
                        }
                        //kết thúc việc mix, hiển thị mục done và xác nhận việc đã xong
                        progtxt.setText(getString(R.string.dialog6));
                        note.setVisibility(View.GONE);
                        // With the dialog not cancelable, the done button is now the way out, and
                        // it finishes the activity.
                        done.setVisibility(View.VISIBLE);

                        //Reset các giá trị bổ trợ
                        checkBooster = 0; checkMusic = "off";
                    }
                });
                }
        });
        // processAsync returns at once; onEnd signals completion. If start fails with IOException,
        // the mixer is released, no onEnd follows and the user is told.
        try {
            progtxt.setText(getString(R.string.dialog7));
            // Bar value 9 marks the start of mixing, between the poll's 7 and onEnd's 10.
            mixbar.setProgress(9);
            audioMixer.start();
            audioMixer.processAsync();

        } catch (IOException e) {
            audioMixer.release();
            mixFailed();
        }
    }
    // An input that can't be read ends the mix: the loading dialog goes and the user is told.
    private void mixFailed() {
        loading.dismiss();
        Toast.makeText(getApplicationContext(), getString(R.string.dialog51), Toast.LENGTH_LONG).show();
    }
    //xét rỗng cho edittext
    private boolean isEmpty(EditText etText) {
        // A length of 0 after trimming counts as empty, the same as no text at all.
        return etText.getText().toString().trim().length() <= 0;
    }
    //Copy file từ resource đến destination mong muốn
    private void copyFiletoExternalStorage(int resourceId, String resourceName) {
        // Copies a raw resource into dataDir in 1 KB chunks until read returns no more bytes; the
        // streams close in finally and errors are only logged.
        String pathSDCard = MainActivity.dataDir + "/" +resourceName;
        try {
            InputStream in = getResources().openRawResource(resourceId);
            FileOutputStream out = new FileOutputStream(pathSDCard);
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

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //Watch cho tiến độ quá trình nói bằng chữ từ 3 file
    public static class Utter extends UtteranceProgressListener{
        /**
         * Engine callbacks update the static counters that the Handler poll on the main thread
         * reads.
         */
        @Override
        public void onStart(String s) {
            Log.e("tts", "start");
        }

        @Override
        public void onDone(String s) {
            // One increment per finished file, so three speak requests bring doneCount to 3 and
            // progress to 6.
            doneCount++;
            progress = progress + 2;
            Log.e("tts", "Done " + Integer.toString(doneCount));
        }

        @Override
        public void onError(String s) {

            Log.e("tts", "error");
            // Once the dialog is dismissed the poll stops reposting, so mixing never starts after
            // a speech error.
            loading.dismiss();
        }

        @Override
        public void onBeginSynthesis(String utteranceId, int sampleRateInHz, int audioFormat, int channelCount) {
            super.onBeginSynthesis(utteranceId, sampleRateInHz, audioFormat, channelCount);
            Log.e("tts", "beginSyn");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The counters are static and outlive the activity, so they are cleared here along with
        // shutting down the engine.
        doneCount = 0;
        progress = 0;
        tts.shutdown();
    }
}
