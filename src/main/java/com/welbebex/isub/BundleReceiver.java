/*
 * Relays a broadcast to bundle_service. It reads the int extra action_key, which is 0 when absent,
 * and starts the service with that value under br_action_key.
 */
package com.welbebex.isub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BundleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int action_key = intent.getIntExtra("action_key", 0);
        Intent serviceIntent = new Intent(context, bundle_service.class);
        serviceIntent.putExtra("br_action_key", action_key);
        context.startService(serviceIntent);
    }
}
