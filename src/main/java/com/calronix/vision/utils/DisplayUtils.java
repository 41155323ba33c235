package com.calronix.vision.utils;

import android.content.res.Resources;

public class DisplayUtils {

    /**
     * Converts density-independent pixels to pixels of this screen.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
