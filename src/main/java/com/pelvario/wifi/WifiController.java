package com.pelvario.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi控制器: the platform WifiManager calls that Wifi7GManager makes. SSIDs are given plain;
 * the platform keeps them in double quotes.
 */
public class WifiController {

    private WifiManager wifiManager;

    public WifiController(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public boolean startScan() {
        return wifiManager.startScan();
    }

    /**
     * Turns Wi-Fi on when it is off; false when that fails.
     */
    public boolean openWifi() {
        return wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true);
    }

    public void closeWifi() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    public boolean getWifiState() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Joins the open network SSID through its saved configuration, or a new open one, and returns
     * whether it was enabled.
     */
    public boolean connectWifi(String SSID) {
        WifiConfiguration config = findConfiguration(SSID);
        int networkId;
        if (config != null) {
            networkId = config.networkId;
        } else {
            config = new WifiConfiguration();
            config.SSID = "\"" + SSID + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            networkId = wifiManager.addNetwork(config);
        }
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }

    public void disconnectWifi() {
        wifiManager.disconnect();
    }

    /**
     * Removes the saved configuration of SSID, if there is one.
     */
    public void clearSSID(String SSID) {
        WifiConfiguration config = findConfiguration(SSID);
        if (config != null) {
            wifiManager.removeNetwork(config.networkId);
            wifiManager.saveConfiguration();
        }
    }

    private WifiConfiguration findConfiguration(String SSID) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (("\"" + SSID + "\"").equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }
}
