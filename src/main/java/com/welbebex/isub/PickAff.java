/*
 * Provides a full-screen screen for writing an affirmation, with a live length counter out of
 * 4000, a button that reads the text aloud through text-to-speech, and a confirm button. On
 * confirm, the text is pushed into the static fields TTS.affHolder and TTS.pickAff. It is also
 * kept in the static field now, so the next opening of this screen starts with the last confirmed
 * text. The speech engine is created in onCreate and released in onDestroy.
 */
package com.welbebex.isub;

import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class PickAff extends AppCompatActivity {

    TextToSpeech tts;
    ImageView speak;
    static String now;

    TextView close,ok;
    TextView stringCount;
    EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aff_write);

        // API 30 and later hide only the status bar through the insets controller, and a swipe
        // shows it briefly; older versions fall back to the fullscreen window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController ins = getWindow().getInsetsController();
            if (ins != null) {
                ins.hide(WindowInsets.Type.statusBars());
                ins.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // The engine initializes asynchronously; if init reports ERROR, no language or utterance
        // listener is set.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.getDefault());
                    tts.setOnUtteranceProgressListener(new TTS.Utter());
                }

            }
        });

        close = findViewById(R.id.closeaff);
        ok = findViewById(R.id.ok);

        speak = findViewById(R.id.speak);
        stringCount = findViewById(R.id.string_count);
        input = findViewById(R.id.inputaff);
        stringCount.setText(String.valueOf(input.length()) + "/4000");


        // Because now is static, it outlives this activity, and it is only assigned on a
        // successful confirm.
        if (now != null)
            input.setText(now);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes from the whole field rather than from the change counts, so pastes
                // and deletions both give the right total, e.g. "12/4000".
                stringCount.setText(String.valueOf(input.length()) + "/4000");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isEmpty trims first, so whitespace-only input is rejected with the toast just
                // like empty input.
                if (isEmpty(input)) {
                    Toast.makeText(getApplicationContext(), "Vui lòng nhập khẳng định", Toast.LENGTH_LONG).show();
                } else {
                    // affHolder gets a lowercase copy, while the target view and now keep the text
                    // as typed.
                    TTS.affHolder = input.getText().toString().toLowerCase();
                    TTS.pickAff.setText(input.getText());
                    now = input.getText().toString();
                    finish();
                }
            }
        });

        speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button toggles: a tap while speaking stops, otherwise QUEUE_FLUSH drops
                // anything still queued and speaks the trimmed text.
                if (tts.isSpeaking())
                    tts.stop();
                else
                    tts.speak(input.getText().toString().trim(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });
    }


    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() <= 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine instance that this activity created in onCreate.
        tts.shutdown();
    }
}
