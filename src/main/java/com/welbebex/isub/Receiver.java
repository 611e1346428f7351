package com.welbebex.isub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra reads as 0 and takes the else branch.
        int x = intent.getIntExtra("music", 0);

        Intent intent1 = new Intent(context, service.class);

        intent1.putExtra("music2", x);

        // PAUSE and PLAY store switchbtn 1, and anything else stores 2. The raw value is forwarded
        // as music2 either way.
        if (x == service.PAUSE || x == service.PLAY) {
            Musicplayer.editor.putInt("switchbtn", 1);
            Musicplayer.editor.apply();
            Log.e("sb", "rec 1");
        } else {
            Musicplayer.editor.putInt("switchbtn", 2);
            Musicplayer.editor.apply();
            Log.e("sb", "rec 2");
        }
        context.startService(intent1);
    }
}
