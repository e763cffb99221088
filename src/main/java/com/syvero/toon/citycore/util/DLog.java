/*
 * Passes debug and info messages straight to Android's Log under the given tag.
 */
package com.syvero.toon.citycore.util;

import android.util.Log;

public class DLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
