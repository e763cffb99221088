package com.syvero.toon.common.base;

import android.app.Application;

/**
 * The app's Application; getInstance gives the running one.
 */
public class ToonApplication extends Application {

    private static ToonApplication instance;

    public static ToonApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
