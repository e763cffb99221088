package com.syvero.toon.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work later on the main thread, where views may be touched.
 */
public class ThreadPool {

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
