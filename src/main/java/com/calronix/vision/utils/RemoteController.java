package com.calronix.vision.utils;

import android.view.KeyEvent;

public class RemoteController {

    /**
     * The digit of a number key of the remote ("0" to "9"), or an empty string for any other key.
     */
    public static String converToString(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return String.valueOf(keyCode - KeyEvent.KEYCODE_0);
        }
        return "";
    }
}
