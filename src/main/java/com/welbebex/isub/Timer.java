package com.welbebex.isub;

import android.os.Handler;
import android.util.Log;

//Khởi tạo Timer
public class Timer {
    /**
     * Static, so start and cancel act on the same handler and the latest runnable.
     */
    public static Handler handler = new Handler();
    public static Runnable runnable;
    /**
     * The delay is set1 hours, set2 minutes and set3 seconds, in milliseconds. For example, 1, 30,
     * 0 gives 5,400,000 ms. The int sum overflows above about 596 hours.
     */
    public static void start(int set1,int set2,int set3){
        //lập cụm lệnh timer thực hiện việc đóng VOICE
        runnable = new Runnable() {
            @Override
            public void run() {
                if (service.player != null && service.player.isPlaying()){
                    Musicplayer.play.performClick();
                }
                Musicplayer.time.performClick();
            }
        };
        Log.e("timer", "start");
        //bắt đầu timer
        handler.postDelayed(runnable, set1*3600000+set2*60000+set3*1000);
    }
    public static void cancel(){
        //huỷ timer
        Log.e("timer", "cancel");
        handler.removeCallbacks(runnable);
    }
}
