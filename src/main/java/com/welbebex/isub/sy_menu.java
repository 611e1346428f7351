package com.welbebex.isub;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AFFLIPPER extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_afflipper);

    }
}
