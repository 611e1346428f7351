/*
 * The about screen, which shows the build's version name from BuildConfig in the version TextView.
 */
package com.welbebex.isub;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class classAboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView version = findViewById(R.id.version);
        // VERSION_NAME is the versionName fixed at build time.
        version.setText(BuildConfig.VERSION_NAME);
    }
}
