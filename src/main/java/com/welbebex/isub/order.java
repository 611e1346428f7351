/*
 * An activity that only shows the activity_order layout, with no code of its own behind it.
 */
package com.welbebex.isub;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class order extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
    }
}
