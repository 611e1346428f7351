/*
 * Keeps a static running flag for the app: run() starts a self-reposting main-thread tick that
 * sets handrun to 1, stop() sets 2 and removes it, and isRunning() checks for 1.
 */
package com.welbebex.isub;

import android.os.Handler;

public class running {
    /*
     * handrun ==> 1 : run
     * handrun ==> 2 : stop
     *
     */

    public static int handrun;
    public static Handler handler = new Handler();
    public static Runnable runnable;
    /**
     * handrun becomes 1 only when the first post executes, after the current main-thread work
     * ends, and is then rewritten every 100 ms.
     */
    public static void run(){
        runnable = new Runnable() {
            @Override
            public void run() {
                handrun = 1;
                handler.postDelayed(this,100);
            }
        };
        handler.postDelayed(runnable,0);
    }

    public static void stop(){
        handrun = 2;
        handler.removeCallbacks(runnable);
    }

    public static boolean isRunning(){
        if (handrun == 1){
            return true;
        }else{
            return false;
        }
    }
}
