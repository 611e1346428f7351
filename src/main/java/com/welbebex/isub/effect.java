/*
 * Pans sound between the two channels of service.player by stepping l and r, in hundredths of full
 * volume, with three self-rescheduling runnables on handler8d. Go, Res and Mid each post one step;
 * a runnable reposts itself until its bound is reached and then hands over, so the levels cycle
 * from (80,20) to (80,80) to (20,80) and back to (80,20) until stopEffect removes every pending
 * step.
 */
package com.welbebex.isub;

import android.os.Handler;
import android.util.Log;

public class effect {

    /**
     * checkD is 1 while the cycle runs and 2 after stopEffect.
     */
    public static int l=50,r=50,checkD;

    public static Handler handler8d = new Handler();

    public static Runnable runnable1 = new Runnable() {

        @Override
        public void run() {
            // From the starting 50/50 this takes 30 steps of 60 ms to reach l=80, r=20; later
            // passes start at l=20, r=80 and take 60 steps.
            if (l<80) {
                l++;
                r--;
                Log.e("8d", Integer.toString(r) + "  //  " + Integer.toString(l));
                service.player.setVolume((float) l / 100, (float) r / 100);
                checkD=1;
                Go();
            }else Res();
        }

    };

    public static Runnable runnable2= new Runnable() {

        @Override
        public void run() {
            if (r<80) {
                r++;
                Log.e("8d", Integer.toString(r) + "  //  " + Integer.toString(l));
                service.player.setVolume((float) l / 100, (float) r / 100);
                checkD=1;
                Res();
            }else Mid();
        }

    };
    public static Runnable runnable3= new Runnable() {

        @Override
        public void run() {
            if (l>20) {
                l--;
                Log.e("8d", Integer.toString(r) + "  //  " + Integer.toString(l));
                service.player.setVolume((float) l / 100, (float) r / 100);
                checkD=1;
                Mid();
            }else Go();
        }

    };

    public static void Go() {
        handler8d.postDelayed(runnable1, 60);
    }
    public static void Res() {
        handler8d.postDelayed(runnable2, 40);
    }
    public static void Mid() {
        handler8d.postDelayed(runnable3, 40);
    }

    /**
     * Stops the cycle wherever it is and gives both channels the saved "vol" again. l and r are
     * not reset, so a later Go() resumes from them.
     */
    public static void stopEffect(){
        handler8d.removeCallbacks(runnable1);
        handler8d.removeCallbacks(runnable2);
        handler8d.removeCallbacks(runnable3);
        float vol = Musicplayer.sharedPreferences.getFloat("vol", 1f);
        service.player.setVolume(vol,vol);
        checkD=2;
    }
}
