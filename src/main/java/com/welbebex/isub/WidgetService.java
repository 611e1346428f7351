/*
 * Runs a foreground service that shows a floating overlay window and watches the accelerometer for
 * shakes. The overlay holds ten text labels and an image, and can be dragged. Each start command
 * calls running.run(), then init: creatIconView builds the root view and its LayoutParams, and
 * showIcon adds them to the WindowManager, so the build must come before the add. The window
 * position is kept in the "service" preferences under xP and yP, which the drag listener and the
 * sensor callback both write through the shared editor. A tap, or a shake that passes the checks,
 * clicks sy_menu.btn2. onDestroy unregisters the sensor and removes the window.
 */
package com.welbebex.isub;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class WidgetService extends Service implements SensorEventListener {

    /**
     * These are static so other classes can reach the window manager, the window's params, the
     * root view and the image. Every start replaces them, so they describe the most recently built
     * overlay.
     */
    public static WindowManager windowManager;
    public static SharedPreferences sharedPreferences;
    public static WindowManager.LayoutParams params;
    public SharedPreferences.Editor editor;
    public static widget_class Rwidget;
    public static ImageView wb;

    /**
     * Stays false until the first reading has been stored as the last one, so no delta is ever
     * computed against the initial zero values.
     */
    boolean notFirst = false;
    float currentX, currentY, currentZ, lastX, lastY, lastZ;
    float deltaX, deltaY, deltaZ;
    /**
     * Per-axis change in m/s² between two consecutive accelerometer readings that counts toward a
     * shake.
     */
    public static float shake = 4;
    boolean avail;
    SensorManager sensorManager;
    Sensor sensor ;
    /**
     * When 1, the window is made untouchable and no drag listener is attached. It is read only
     * while creatIconView runs, so a change takes effect when the view is next built.
     */
    public static int lockP;

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O on, a foreground service must show a notification on a channel, which
        // startMyOwnForeground builds. Earlier versions accept a bare Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startMyOwnForeground();
        else startForeground(1,new Notification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command, including a sticky restart, runs running.run() and then builds and
        // adds an overlay through init.
        running.run();
        init();
        // If the system kills the service, it recreates it and calls this method again, possibly
        // with a null intent, which is never read here.
        return START_STICKY;
    }
    public void init()
    {
        // The WindowManager is fetched before the view is built because showIcon passes the
        // Rwidget and params built by creatIconView straight to it.
        windowManager=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
        creatIconView();
        showIcon();
    }

    public void showIcon()
    {
        // Adds the overlay with the params from creatIconView. Overlay window types need the app's
        // permission to draw over other apps.
        windowManager.addView(Rwidget, params);
    }
    
    public void creatIconView()
    {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // avail records whether an accelerometer was found. When none exists, only a short toast
        // reports it.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null){
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            avail = true;
        }else {
            Toast.makeText(this, "sensor not available", Toast.LENGTH_SHORT).show();
            avail = false;
        }
        // Each reading, delivered at the platform's normal rate, arrives in onSensorChanged below.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);




        // The layout is inflated straight into Rwidget, so inflate returns Rwidget itself and the
        // lookups that follow search its children.
        Rwidget = new widget_class(this);
        View view;
        LayoutInflater inflater = LayoutInflater.from(this);
        view=inflater.inflate(R.layout.widget,Rwidget);
        wb = view.findViewById(R.id.wb);
        ViewFlipper flipper = view.findViewById(R.id.widget);

        TextView l1 = view.findViewById(R.id.l1);
        // The ten labels copy their text from sy_menu.a1 to a10 as those fields stand when
        // creatIconView runs.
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


        // A btn5Code of 1 picks white text with the icon_shape background for wb. Any other value
        // picks black text with icon_shape2.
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


            Drawable newdrawable = getResources().getDrawable(R.drawable.icon_shape);
            wb.setBackground(newdrawable);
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
            Drawable newdrawable = getResources().getDrawable(R.drawable.icon_shape2);
            wb.setBackground(newdrawable);
            
        }        
        //shared preferences
        sharedPreferences = getSharedPreferences("service",MODE_PRIVATE);
        // The editor is kept in a field because both the drag listener and onSensorChanged save
        // the position through it.
        editor = sharedPreferences.edit();

        //widget params
        params = new WindowManager.LayoutParams();
        // WRAP_CONTENT sizes the window to the inflated layout. With Gravity.CENTER, x and y are
        // offsets from the screen centre, not from the top-left corner.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.TRANSLUCENT;
        // FLAG_NOT_FOCUSABLE leaves key input and focus with the app underneath while the overlay
        // still receives touches.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // A stored yP of 0 means no saved position, so x 0 and y 100 are used. A window left at
        // exactly y 0 also comes back at (0, 100). For example, a saved xP of -40 and yP of 250
        // give x -40 and y 250.
        if (sharedPreferences.getFloat("yP",0) == 0) {
            params.x = 0;
            params.y = 100;
        }else {
            // Positions are stored as floats but were written from int params, so casting them
            // back to int loses nothing.
            params.x = (int) sharedPreferences.getFloat("xP", 0);
            params.y = (int) sharedPreferences.getFloat("yP", 100);
        }
        // TYPE_PHONE is deprecated for overlays from Android O on, where TYPE_APPLICATION_OVERLAY
        // is required.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }


        // A tranCode of 1 hides wb with INVISIBLE, so it keeps its space in the layout.
        if (sy_menu.tranCode ==1){
            wb.setVisibility(View.INVISIBLE);
        }else wb.setVisibility(ImageView.VISIBLE);

        // In lock mode the flags are replaced, so touches pass through to the apps below and the
        // window can be neither dragged nor tapped.
        if (lockP==1 ){
            params.flags  =  WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }else {
            flipper.setOnTouchListener(new View.OnTouchListener() {
                // Across one gesture, these fields keep the window position and the raw touch
                // point taken at ACTION_DOWN, plus the last action seen.
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;
                private int lastAction;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            initialX = params.x;
                            initialY = params.y;
                            // Raw coordinates are relative to the screen, so they stay steady
                            // while the window moves under the finger.
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            lastAction = event.getAction();
                            return true;
                        case MotionEvent.ACTION_UP:
                            // Only a DOWN followed directly by an UP counts as a tap. Any MOVE in
                            // between sets lastAction to MOVE, so a drag ends without clicking
                            // btn2.
                            if (lastAction == MotionEvent.ACTION_DOWN) sy_menu.btn2.performClick();
                            lastAction = event.getAction();
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // The new position is the start position plus the finger's travel. For
                            // example, a window at (0, 100), a finger down at raw (500, 900) and
                            // now at (530, 860) give (30, 60).
                            params.x = initialX + (int)(event.getRawX() - initialTouchX);
                            params.y = initialY + (int)(event.getRawY() - initialTouchY);
                            // Every move event saves the position, so the next build restores it.
                            // apply writes in the background without blocking the touch thread.
                            editor.putFloat("xP",params.x);
                            editor.putFloat("yP",params.y);
                            editor.apply();
                            // Pushes the changed params to the window that showIcon added.
                            windowManager.updateViewLayout(Rwidget, params);
                            lastAction = event.getAction();
                            return true;
                    }
                    // Other actions, such as ACTION_CANCEL, are not consumed and leave lastAction
                    // as it was.
                    return false;
                }
            });
        }
        }

/**
 * Creates a minimum-importance channel and promotes the service with an ongoing notification under
 * id 2. Creating the same channel id again does not add a second channel.
 */
@RequiresApi(Build.VERSION_CODES.O)
private void  startMyOwnForeground(){
    String NOTIFICATION_CHANNEL_ID = "example.permanence";
    String channelName = "Background Service";
    NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);

    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    manager.createNotificationChannel(chan);

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
    Notification notification = notificationBuilder.setOngoing(true)
            .setContentTitle("AFFLIPPER")
            .setContentText("Đang hiển thị trên các ứng dụng khác")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setPriority(NotificationManager.IMPORTANCE_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build();
    startForeground(2, notification);
}

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so the service can only be started.
        return null;
    }

    /**
     * Asks the system to stop the service and then removes the overlay. If the view is not
     * attached, removeView throws, and the exception is only logged. onDestroy also calls this.
     */
    public void stop(){
    stopSelf();
        try {
            windowManager.removeView(Rwidget);
            }catch (Exception e){
                e.printStackTrace();
            }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0], values[1] and values[2] are the acceleration along the device's x, y and z
        // axes.
        currentX = event.values[0];
        currentY = event.values[1];
        currentZ = event.values[2];

        if (notFirst){
            deltaX = Math.abs(lastX - currentX);
            deltaY = Math.abs(lastY - currentY);
            deltaZ = Math.abs(lastZ-currentZ);

            // At least two of the three axes must change by more than shake since the last
            // reading. With shake at 4, deltas of 5, 4.5 and 1 pass on x and y, but 5, 1 and 1 do
            // not.
            if ( ( deltaX > shake && deltaY > shake ) || ( deltaX > shake && deltaZ > shake ) || ( deltaZ > shake && deltaY > shake ) ) {
                // The shake acts only while btn2 is checked and btn4Code is not 1. It saves the
                // default position (0, 100) before clicking btn2.
                if (sy_menu.btn2.isChecked())
                    if (sy_menu.btn4Code!=1 ) {
                            editor.putFloat("xP",0);
                            editor.putFloat("yP",100);
                            editor.apply();
                            sy_menu.btn2.performClick();
                    }

            }
        }
        // The last reading is updated on every event, so each comparison is between consecutive
        // samples, not against a resting baseline.
        lastX = currentX;
        lastY = currentY;
        lastZ = currentZ;
        notFirst = true;

    }

    /**
     * Accuracy changes are ignored. The method exists only because SensorEventListener requires
     * it.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

        }


    @Override
    public void onDestroy() {
        // Stops running, unregisters the accelerometer listener and removes the overlay, all
        // before the framework teardown in super.onDestroy().
        running.stop();
        sensorManager.unregisterListener(this);
        stop();
        super.onDestroy();
    }
    
}
