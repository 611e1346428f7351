package com.welbebex.isub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Menu of the floating widget: its on/off switch, the lock, the looks and the four phrase sets.
 */
public class sy_menu extends AppCompatActivity {

    /**
     * The ten phrases the widget flips through. They start as preset 1.
     */
    public static String a1,a2,a3,a4,a5,a6,a7,a8,a9,a10;
    public static CompoundButton btn,btn2;
    CompoundButton btn4,btn5,tran;
    public static SharedPreferences.Editor editor;
    /*
     * btn4Code ==> 1 : shake turned off
     * btn5Code ==> 1 : white text on icon_shape, else black text on icon_shape2
     * tranCode ==> 1 : no background
     */
    public static int btn4Code,btn5Code,tranCode;

    static {
        flip_viewer.pickFl1();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_afflipper);

        SharedPreferences sharedPreferences = getSharedPreferences("service", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        btn = findViewById(R.id.btn);
        btn2 = findViewById(R.id.btn2);
        btn4 = findViewById(R.id.btn4);
        btn5 = findViewById(R.id.btn5);
        tran = findViewById(R.id.tran);

        // The switches show the kept state before their listeners are set, so this starts nothing.
        btn.setChecked(sharedPreferences.getBoolean("switch", false));
        btn2.setChecked(WidgetService.lockP == 1);
        btn4.setChecked(btn4Code == 1);
        btn5.setChecked(btn5Code == 1);
        tran.setChecked(tranCode == 1);

        // A click listener, not a change listener: WidgetServiceforM.onDestroy unticks btn itself.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn.isChecked()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Settings.canDrawOverlays(getApplicationContext())) {
                        // The user grants drawing over other apps there and then turns it on again.
                        btn.setChecked(false);
                        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                    } else startWidget();
                } else stopWidget();
                editor.putBoolean("switch", btn.isChecked());
                editor.apply();
            }
        });

        CompoundButton.OnCheckedChangeListener change = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WidgetService.lockP = btn2.isChecked() ? 1 : 0;
                WidgetServiceforM.lockPW = WidgetService.lockP;
                btn4Code = btn4.isChecked() ? 1 : 0;
                btn5Code = btn5.isChecked() ? 1 : 0;
                tranCode = tran.isChecked() ? 1 : 0;
                // The widget reads these only while it is built, so a running one is built again.
                if (btn.isChecked() && running.isRunning()) {
                    stopWidget();
                    startWidget();
                }
            }
        };
        btn2.setOnCheckedChangeListener(change);
        btn4.setOnCheckedChangeListener(change);
        btn5.setOnCheckedChangeListener(change);
        tran.setOnCheckedChangeListener(change);

        // The entries open flip_viewer on preset 1, 2, 3 or the custom set (4).
        int[] ids = {R.id.fl1, R.id.fl2, R.id.fl3, R.id.flcustom};
        for (int i = 0; i < ids.length; i++) {
            final int n = i + 1;
            findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flip_viewer.num = n;
                    startActivity(new Intent(getApplicationContext(), flip_viewer.class));
                }
            });
        }
    }

    void startWidget() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getApplicationContext().startService(new Intent(getApplicationContext(), WidgetService.class));
        else getApplicationContext().startService(new Intent(getApplicationContext(), WidgetServiceforM.class));
    }

    /**
     * The services remove their window only when the system destroys them, later, so it is
     * removed here at once. It may not be attached; that exception is printed and ignored.
     */
    void stopWidget() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().stopService(new Intent(getApplicationContext(), WidgetService.class));
            try {
                WidgetService.windowManager.removeView(WidgetService.Rwidget);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getApplicationContext().stopService(new Intent(getApplicationContext(), WidgetServiceforM.class));
            try {
                WidgetServiceforM.windowManager.removeView(WidgetServiceforM.Rwidget);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
