/*
 * Listens for four system wifi broadcasts and re-sends each as one of the plain actions that
 * Wifi7GManager's receiver listens for. A finished scan is sent as "wifiResult" with the whole
 * result list, and connect and connecting events are sent with the current WifiInfo, both under
 * the WIFI_VALUE extra. On a connect it also asks the singleton whether to broadcast
 * "notification_connect". States that map to no action are dropped without sending anything.
 */
package com.pelvario.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WifiReceiver extends BroadcastReceiver {

    private static final String TAG = "WifiReceiver";
    private WifiInfo currentInfo;

    private void Log(String msg) {
        android.util.Log.e(TAG, this.getClass().getSimpleName() + "   " + msg);
    }

    private void sendIntent(Intent intent, Context context) {
    	// Setting the package limits delivery to this app's own receivers, which matches the
    	// not-exported registration in Wifi7GManager.
    	intent.setPackage(context.getPackageName());
    	context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    		Log.i(TAG, "onReceive: " + intent.getAction());
            switch (intent.getAction()) {
                // wifi扫描完成
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION: {
                    StringBuilder sb=new StringBuilder();
                    WifiManager wifiManager=(WifiManager) context.getApplicationContext().
                            getSystemService(Context.WIFI_SERVICE);
                    // Reads the system's cached results, which the broadcast has just reported as
                    // ready.
                    List<ScanResult> scanResultArray = wifiManager.getScanResults();
                    for (int i = 0; i < scanResultArray.size(); i++) {
                        sb.append("\n").append(i + 1).append(".");
                        sb.append(scanResultArray.get(i).SSID).append("  ").append(scanResultArray.get(i).BSSID);
                    }
                    Log("service 扫描结果 " + " " + sb.toString());
                    Intent wifiResult = new Intent();
                    wifiResult.setAction("wifiResult");
                    // The cast selects the Serializable overload of putExtra, and Wifi7GManager
                    // reads the list back with getSerializableExtra.
                    wifiResult.putExtra("WIFI_VALUE", (ArrayList<?>) scanResultArray);
                    sendIntent(wifiResult, context);
                }
                break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION: { // wifi总开关发生变化
                    // A missing extra defaults to DISABLED and so is sent as "wifi_close". The
                    // enabling, disabling and unknown states send nothing.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                    Log.i(TAG, "onReceive: wifistate = " + wifiState);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLED: { // 系统关闭wifi
                            Log("系统关闭wifi");
                            Intent mIntent = new Intent();
                            mIntent.setAction("wifi_close");
                            sendIntent(mIntent, context);
                        }
                        break;
                        case WifiManager.WIFI_STATE_ENABLED: { // 系统打开wifi
                            Intent mIntent = new Intent();
                            mIntent.setAction("wifi_open");
                            sendIntent(mIntent, context);
                            Log("系统开启wifi");
                        }
                        break;
                        default:
                            break;
                    }
                }
                break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION: { // 发送变化的wifi连接状态
                    // Only DISCONNECTED, CONNECTED and CONNECTING are sent on; every other
                    // NetworkInfo state is ignored.
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    Log.i(TAG, "============wifi onReceive state = : " + info.getState());
                    switch (info.getState()) {
                        case DISCONNECTED: { // 网络连接断开
                            Log("wifi service 网络连接断开");
                            Intent intent1 = new Intent();
                            intent1.setAction("wifi_disconnected");
                            sendIntent(intent1, context);
                        }
                        break;
                        case CONNECTED: { // 网络连接成功
                            WifiManager wifiManager = (WifiManager) context.getApplicationContext().
                                    getSystemService(Context.WIFI_SERVICE);
                            // The WifiInfo is read from the system, not from the intent, so it
                            // shows the connection as it is when this runs.
                            WifiInfo currentInfo = wifiManager.getConnectionInfo();
                            this.currentInfo = currentInfo;
                            Log("连接到网络 " + currentInfo.getSSID().replace("\"", ""));
                            Intent intent1 = new Intent();
                            intent1.setAction("wifi_connected");
                            intent1.putExtra("WIFI_VALUE", currentInfo);
                            sendIntent(intent1, context);
                            // getInstance builds the manager if it does not exist yet. needNotify
                            // is false until setNeedNotify(true), and isExist7G needs setFreeSSIDs
                            // to have run.
                            if (Wifi7GManager.getInstance(context.getApplicationContext()).isNeedNotify()) {
                                String currentSSID = currentInfo.getSSID().replace("\"", "");
                                if (Wifi7GManager.getInstance(context.getApplicationContext()).isExist7G(currentSSID)) {
                                    Intent notifyIntent = new Intent();
                                    notifyIntent.setAction("notification_connect");
                                    context.sendBroadcast(notifyIntent);
                                }
                            }
                        }
                        break;
                        case CONNECTING: { // 网络正在连接
                            Log("CONNECTING... ");
                            WifiManager wifiManager = (WifiManager) context.getApplicationContext().
                                    getSystemService(Context.WIFI_SERVICE);
                            WifiInfo currentInfo = wifiManager.getConnectionInfo();
                            Intent intent1 = new Intent();
                            intent1.setAction("wifi_connecting");
                            intent1.putExtra("WIFI_VALUE", currentInfo);
                            sendIntent(intent1, context);
                        }
                        break;
                        default:
                            break;
                    }
                }
                break;
                case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION: { // 与ap状态交换时需要做的
                    // Carries no extras; Wifi7GManager only forwards it as
                    // wifiSupplicantStateChanged.
                    Intent intent1 = new Intent();
                    intent1.setAction("supplicant_state_changed");
                    sendIntent(intent1, context);
                }
                break;
                default: {
                }
                break;
            }
    }
}
