/*
 * Shows a short toast through the application context, so no Activity is needed.
 */
package com.syvero.toon.common.utils;

import android.widget.Toast;

import com.syvero.toon.common.base.ToonApplication;

public class ToastUtil {

    public static void showOkToast(String msg) {
        Toast.makeText(ToonApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
