package com.syvero.bjt.biz.wifibeijing.engine;

import com.pelvario.wifi.Wifi7GManager;
import com.syvero.toon.common.base.ToonApplication;

/**
 * Hands out the one Wifi7GManager, set up once for the -MyBeijing- WLAN.
 */
public class MBJGlobalManager {

    private static MBJGlobalManager instance;
    private Wifi7GManager wifi7GManager;

    public static synchronized MBJGlobalManager getInstance() {
        if (instance == null) {
            instance = new MBJGlobalManager();
        }
        return instance;
    }

    public synchronized Wifi7GManager getWifi7GManager() {
        if (wifi7GManager == null) {
            wifi7GManager = Wifi7GManager.getInstance(ToonApplication.getInstance());
            wifi7GManager.setFreeSSIDs(new String[]{"-MyBeijing-"});
            // Placeholders: the WLAN operator issues the real values.
            wifi7GManager.setAppId("YOUR_APP_ID");
            wifi7GManager.setAppKey("YOUR_APP_KEY");
            wifi7GManager.registeWifiStateBroadcast();
        }
        return wifi7GManager;
    }
}
