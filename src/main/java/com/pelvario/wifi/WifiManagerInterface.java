package com.pelvario.wifi;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Wi-Fi events that Wifi7GManager forwards to the listener set with setOnWifiStateChangeListener.
 */
public interface WifiManagerInterface {

    void wifiConnected(String SSID, String BSSID);

    void wifiConnecting();

    void wifiConnecting(String SSID, String BSSID);

    void wifiDisconnected();

    void wifiReadRssi(int rssi);

    /**
     * @param arrayList results whose SSID contains a free SSID
     * @param otherSid  the other results
     */
    void wifiScanResult(List<ScanResult> arrayList, List<ScanResult> otherSid);

    void wifiStateClose();

    void wifiStateOpen();

    void wifiSupplicantStateChanged();
}
