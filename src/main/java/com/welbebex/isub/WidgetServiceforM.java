/*
 * Shows the same draggable overlay of ten labels and an image, with the same shake handling, as a
 * plain started service that never moves itself to the foreground. Each start runs running.run(),
 * then builds the view and LayoutParams in creatIconView and adds the window in showIcon. Position
 * lives in the "service" preferences under xP and yP, the same file WidgetService uses, so either
 * overlay starts where the last drag in either one left it. On destroy it also unchecks
 * sy_menu.btn and saves "switch" as false.
 */
package com.welbebex.isub;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

public class WidgetServiceforM extends Service implements SensorEventListener {

    /**
     * These are static so other classes can reach the current window's params, its WindowManager,
     * the root view and the image. Each start overwrites them.
     */
    public static LayoutParams params;
    public static WindowManager windowManager;
    public static widget_class Rwidget;
    public static ImageView wb;

    public static SharedPreferences sharedPreferences2;
    public SharedPreferences.Editor editor;

    /**
     * Marks that a previous reading exists, so the first event only stores values and computes no
     * deltas.
     */
    boolean notFirst = false;
    float currentX, currentY, currentZ, lastX, lastY, lastZ;
    float deltaX, deltaY, deltaZ;
    /**
     * Per-axis change between consecutive readings that counts toward a shake. At least two axes
     * must exceed it in the same event.
     */
    public static float shake = 4;
    boolean avail;
    SensorManager sensorManager;
    Sensor sensor ;
    /**
     * When 1, the overlay ignores touches and no drag listener is set. It is read only while the
     * view is built.
     */
    public static int lockPW;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered, so clients can only start and stop this service.
        return null;
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Unlike WidgetService, this class never calls startForeground.
        running.run();
        init();
        // A sticky service is recreated after being killed, and this method then runs again,
        // building and adding a new overlay.
        return START_STICKY;
    }
    public void init()
    {
        // The WindowManager must be set before showIcon, which adds the Rwidget and params that
        // creatIconView produces.
        windowManager=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
        creatIconView();
        showIcon();

    }
    public void showIcon()
    {
        // Adding an overlay window needs the draw-over-other-apps permission.
        windowManager.addView(Rwidget, params);

    }
    public void creatIconView()
    {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // The default accelerometer is looked up, and a toast shows when the device has none.
        // avail records the outcome.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null){
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            avail = true;
        }else {
            Toast.makeText(this, "sensor not available", Toast.LENGTH_SHORT).show();
            avail = false;
        }
        // Each reading, at the normal sensor rate, is delivered to onSensorChanged.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);




        Rwidget = new widget_class(this);
        View view;
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with Rwidget as root attaches the layout to it and returns Rwidget, so the
        // lookups below find its children.
        view=inflater.inflate(R.layout.widget,Rwidget);
        ViewFlipper flipper = view.findViewById(R.id.widget);
        wb = view.findViewById(R.id.wb);

        TextView l1 = view.findViewById(R.id.l1);
        // Each label copies the matching sy_menu.a1 to a10 value at the moment the overlay is
        // built.
        l1.setText(sy_menu.a1);

        TextView l2 = view.findViewById(R.id.l2);
        l2.setText(sy_menu.a2);

        TextView l3 = view.findViewById(R.id.l3);
        l3.setText(sy_menu.a3);

        TextView l4 = view.findViewById(R.id.l4);
        l4.setText(sy_menu.a4);

        TextView l5 = view.findViewById(R.id.l5);
        l5.setText(sy_menu.a5);

        TextView l6 = view.findViewById(R.id.l6);
        l6.setText(sy_menu.a6);

        TextView l7 = view.findViewById(R.id.l7);
        l7.setText(sy_menu.a7);

        TextView l8 = view.findViewById(R.id.l8);
        l8.setText(sy_menu.a8);

        TextView l9 = view.findViewById(R.id.l9);
        l9.setText(sy_menu.a9);

        TextView l10 = view.findViewById(R.id.l10);
        l10.setText(sy_menu.a10);




        // If btn5Code is 1, white text with icon_shape is used. Anything else gives black text
        // with icon_shape2.
        if (sy_menu.btn5Code == 1 ){
            l1.setTextColor(Color.parseColor("#FFFFFF"));
            l2.setTextColor(Color.parseColor("#FFFFFF"));
            l3.setTextColor(Color.parseColor("#FFFFFF"));
            l4.setTextColor(Color.parseColor("#FFFFFF"));
            l5.setTextColor(Color.parseColor("#FFFFFF"));
            l6.setTextColor(Color.parseColor("#FFFFFF"));
            l7.setTextColor(Color.parseColor("#FFFFFF"));
            l8.setTextColor(Color.parseColor("#FFFFFF"));
            l9.setTextColor(Color.parseColor("#FFFFFF"));
            l10.setTextColor(Color.parseColor("#FFFFFF"));

            wb.setBackground(getResources().getDrawable(R.drawable.icon_shape));
        }else {
            l1.setTextColor(Color.parseColor("#000000"));
            l2.setTextColor(Color.parseColor("#000000"));
            l3.setTextColor(Color.parseColor("#000000"));
            l4.setTextColor(Color.parseColor("#000000"));
            l5.setTextColor(Color.parseColor("#000000"));
            l6.setTextColor(Color.parseColor("#000000"));
            l7.setTextColor(Color.parseColor("#000000"));
            l8.setTextColor(Color.parseColor("#000000"));
            l9.setTextColor(Color.parseColor("#000000"));
            l10.setTextColor(Color.parseColor("#000000"));
            wb.setBackground(getResources().getDrawable(R.drawable.icon_shape2));
        }


        //shared preferences
        sharedPreferences2 = this.getSharedPreferences("service",MODE_PRIVATE);
        // The drag listener and the shake handler both save the position through this editor.
        editor = sharedPreferences2.edit();

        //widget params
        params = new LayoutParams();
        // The window wraps its content. With Gravity.CENTER, x and y shift it from the screen
        // centre.
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        // A saved yP of 0 is read as no saved position, and (0, 100) is used. For example, a saved
        // xP of 120 and yP of -300 place the window at x 120, y -300.
        if (sharedPreferences2.getFloat("yP",0) == 0) {
            params.x = 0;
            params.y = 100;
        }else {
            // The floats were written from ints, so the casts return the same numbers.
            params.x = (int) sharedPreferences2.getFloat("xP", 0);
            params.y = (int) sharedPreferences2.getFloat("yP", 100);
        }
        // When tranCode is 1, wb is hidden but still takes up its space.
        if (sy_menu.tranCode ==1){
            wb.setVisibility(View.INVISIBLE);
        }else wb.setVisibility(ImageView.VISIBLE);


        // From Android O on, only TYPE_APPLICATION_OVERLAY is accepted for app overlays. Older
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            params.type = LayoutParams.TYPE_PHONE;
        }


        // Replacing the flags with NOT_TOUCHABLE lets every touch fall through to the apps behind,
        // so the window cannot be moved or tapped.
        if (lockPW==1 ){
            params.flags =  LayoutParams.FLAG_NOT_TOUCHABLE |
                            LayoutParams.FLAG_NOT_FOCUSABLE;
        }else {

            flipper.setOnTouchListener(new View.OnTouchListener() {
                // These listener fields carry the window position, the touch point and the
                // previous action from one event of a gesture to the next.
                public int initialX;
                public int initialY;
                private float initialTouchX;
                private float initialTouchY;
                private int lastAction;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            initialX = params.x;
                            initialY = params.y;
                            // Screen-relative raw coordinates keep the finger's travel correct
                            // even though the window moves under it.
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            lastAction = event.getAction();
                            return true;
                        case MotionEvent.ACTION_UP:
                            // Only an UP that directly follows a DOWN counts as a tap and clicks
                            // btn2. Any MOVE in between turns the gesture into a drag.
                            if (lastAction == MotionEvent.ACTION_DOWN){
                                sy_menu.btn2.performClick();
                                }
                            lastAction = event.getAction();
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // The finger's travel is added to the position at ACTION_DOWN. For
                            // example, starting at (0, 100) and moving from raw (200, 400) to
                            // (150, 480) gives (-50, 180).
                            params.x = initialX + (int)(event.getRawX() - initialTouchX);
                            params.y = initialY + (int)(event.getRawY() - initialTouchY);
                            // The position is saved on every move, so a rebuilt overlay reappears
                            // there.
                            editor.putFloat("xP",params.x);
                            editor.putFloat("yP",params.y);
                            editor.apply();
                            // Pushes the new offsets to the window already on screen.
                            windowManager.updateViewLayout(Rwidget, params);
                            lastAction = event.getAction();
                            return true;
                    }
                    // Any other action, for example ACTION_CANCEL, is not consumed.
                    return false;
                }
            });
        }
    }

    /**
     * This only removes the window; the service keeps running. onDestroy calls it too. Removing a
     * view that is not attached throws, and that exception is caught and logged.
     */
    public void stop(){
        try {
            windowManager.removeView(Rwidget);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The three values are the acceleration along the device's x, y and z axes.
        currentX = event.values[0];
        currentY = event.values[1];
        currentZ = event.values[2];

        if (notFirst){
            deltaX = Math.abs(lastX - currentX);
            deltaY = Math.abs(lastY - currentY);
            deltaZ = Math.abs(lastZ-currentZ);

            // Two of the three axis changes must exceed shake together. With shake at 4, deltas of
            // 1, 6 and 5 pass through y and z, while 6, 2 and 3 fail.
            if ( ( deltaX > shake && deltaY > shake ) || ( deltaX > shake && deltaZ > shake ) || ( deltaZ > shake && deltaY > shake ) ) {
                // btn2 must be checked and btn4Code not 1. The default position is saved before
                // the click, so the next build starts at (0, 100).
                if (sy_menu.btn2.isChecked())
                    if (sy_menu.btn4Code!=1 ) {
                        editor.putFloat("xP",0);
                        editor.putFloat("yP",100);
                        editor.apply();
                        sy_menu.btn2.performClick();
                    }

            }
        }
        // Storing the current reading after every event makes each comparison one between
        // neighbouring samples.
        lastX = currentX;
        lastY = currentY;
        lastZ = currentZ;
        notFirst = true;

    }

    /**
     * Accuracy updates are ignored. The override exists only to satisfy SensorEventListener.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onDestroy() {
        // The order is running.stop(), then unregistering the listener, then removing the window,
        // and only then the framework teardown.
        running.stop();
        sensorManager.unregisterListener(this);
        stop();
        // Besides removing its own window, this service unchecks sy_menu.btn and saves "switch" as
        // false through sy_menu.editor. WidgetService's onDestroy does not do this.
        sy_menu.btn.setChecked(false);
        sy_menu.editor.putBoolean("switch",false);
        sy_menu.editor.apply();
        super.onDestroy();
    }
}
