/*
 * Schedules one delayed action on a static Handler that long-presses the bundle player's play
 * button if running, then clicks its timer button; cancel removes the pending action.
 */
package com.welbebex.isub;

import android.os.Handler;
import android.util.Log;

public class TimerBun {
    public static Handler handler = new Handler();
    public static Runnable runnable;

    /**
     * Arguments are hours, minutes and seconds, so (1, 30, 0) gives 3600000 + 1800000 = 5400000
     * ms.
     */
    public static void start(int set1, int set2, int set3) {
        //lập cụm lệnh timer thực hiện việc đóng Nhạc đang chơi
        runnable = new Runnable() {
            @Override
            public void run() {
                if (runningBD.isRunning()) {
                    bundle_player.play.performLongClick();
                }
                bundle_player.timer.performClick();
            }
        };
        Log.e("timer", "start");
        //bắt đầu time
        handler.postDelayed(runnable, set1 * 3600000 + set2 * 60000 + set3 * 1000);
    }

    public static void cancel() {
        //huỷ timer
        Log.e("timer", "cancel");
        handler.removeCallbacks(runnable);
    }
}
