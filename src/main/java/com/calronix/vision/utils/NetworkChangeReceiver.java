/*
 * Declares an Android broadcast receiver whose handler takes no action on any delivered intent.
 */
package com.calronix.vision.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Android calls this on the main thread for each matching broadcast.
     */
    @Override
    public void onReceive(final Context context,final Intent intent) {
    }
}
