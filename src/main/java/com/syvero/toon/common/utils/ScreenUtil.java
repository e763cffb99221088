package com.syvero.toon.common.utils;

import android.content.res.Resources;

/**
 * The screen's size.
 */
public class ScreenUtil {

    /** The screen's width in px. */
    public static int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
