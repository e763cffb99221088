package com.syvero.toon.common.utils;

import android.content.Context;

import com.syvero.toon.common.base.ToonApplication;

/**
 * The app's preferences.
 */
public class SharedPreferencesUtil {

    private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    /**
     * The user's mobile number, or empty when there is none.
     */
    public String getMobile() {
        return ToonApplication.getInstance().getSharedPreferences("toon", Context.MODE_PRIVATE)
                .getString("mobile", "");
    }
}
