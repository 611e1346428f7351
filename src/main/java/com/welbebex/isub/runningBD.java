/*
 * Keeps a separate running flag with its own handler, independent of running and runningMP: a 100
 * ms self-reposting tick holds handrun at 1 until stop() sets 2.
 */
package com.welbebex.isub;

import android.os.Handler;

public class runningBD {
    /*
     * handrun ==> 1 : run
     * handrun ==> 2 : stop
     *
     */

    public static int handrun;
    public static Handler handler = new Handler();
    public static Runnable runnable;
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

    /**
     * True only for 1; the initial 0 and the stopped value 2 both give false.
     */
    public static boolean isRunning(){
        if (handrun == 1){
            return true;
        }else{
            return false;
        }
    }
}
