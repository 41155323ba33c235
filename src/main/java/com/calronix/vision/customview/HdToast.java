/*
 * Keeps a long toast on screen by showing it again every SHOW_MILLIS until the requested time runs
 * out. A single Handler queues the repeats, and cancel removes them.
 */
package com.calronix.vision.customview;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * A toast that can stay up longer than Toast allows: it is shown again until its time is over.
 */
public class HdToast {

    private static final int SHOW_MILLIS = 3500;

    private final Context context;
    private final Handler handler = new Handler();
    private Toast toast;

    public HdToast(Context context) {
        this.context = context;
    }

    public void setToast(String text) {
        // 3500 / 1000 is 3 in integer division, so the default asks for three seconds, which is a
        // single show.
        setToast(text, SHOW_MILLIS / 1000);
    }

    public void setToast(final String text, int seconds) {
        // Drops pending repeats and the visible toast first, so an earlier message cannot keep
        // coming back between shows of the new one.
        cancel();
        final long end = SystemClock.uptimeMillis() + seconds * 1000L;
        new Runnable() {
            @Override
            public void run() {
                toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                toast.show();
                // Posts again only if another full show fits. For 10 seconds it shows at 0, 3.5
                // and 7 s. At 7 s, 7 + 3.5 = 10.5 is not below 10, so it stops.
                if (SystemClock.uptimeMillis() + SHOW_MILLIS < end) {
                    handler.postDelayed(this, SHOW_MILLIS);
                }
            }
        }.run();
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
