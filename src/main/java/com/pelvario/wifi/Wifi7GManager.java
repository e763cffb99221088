/*
 * Keeps one shared, process-wide object that tracks the device's wifi connection and scans, and
 * passes what it sees to a single WifiManagerInterface delegate. WifiReceiver turns system
 * broadcasts into app-local actions, and the wifiBroadcast receiver here turns those actions back
 * into delegate callbacks. Scan results are split against the substrings from setFreeSSIDs into
 * matches and the rest, which is otherSSID. The results are reported after a one-off scan, on a
 * repeating 10-second handler loop, or directly, while a Timer polls RSSI every 2 seconds. Login
 * and logout go through AuthClient using the item that NetResponseManager last returned.
 * setFreeSSIDs must run before any filtering or isExist7G call, because filterSSIDList is null
 * until then.
 */
package com.pelvario.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pelvario.auth.AuthClient;
import com.pelvario.net.AuthenticationItem;
import com.pelvario.net.NetConstant;
import com.pelvario.net.NetResponseManager;
import com.pelvario.net.ResponseCodeBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wifi管理器
 */

public class Wifi7GManager implements WifiManagerInterface {

    private static final String TAG = "Wifi7GManager";
    private Context context;
    private static volatile Wifi7GManager wifi7GManager;
    private WifiController wifiController;
    private WifiManagerInterface delegate = null;
    private WifiInfo currentInfo;
    /**
     * Set by connectWifi from WifiController's return value and cleared on each disconnect event;
     * nothing here sets it true from a broadcast.
     */
    private boolean isConncted;
    /**
     * 是否需要通知栏通知
     **/
    private boolean needNotify;
    private boolean isShowRegisteActivity;
    /**
     * Callbacks for login results; the response delegate calls onSuccess on it directly, so it
     * must be set before netConnect runs.
     */
    private NetWorkStatus loginNetWorkStatus;
    private NetWorkStatus logoutNetWorkStatus;
    private String appId;
    private String appKey;
    private String phone;
    /**
     * The last non-null item from NetResponseManager; login, logout and the FAILED branch all use
     * it, so it must be set before any of them runs.
     */
    private AuthenticationItem authenticationItem;
    private NetResponseManager netResponseManager;
    /**
     * 需要过滤的SSID列表
     **/
    private List<String> filterSSIDList;
    /**
     * The no-argument Handler binds to the Looper of the thread that first builds the singleton,
     * so that thread needs a Looper; all delayed scan reports run on it.
     */
    private Handler handler = new Handler();
    /**
     * The timer and task for RSSI polling; startReadRssi replaces both, and stopReadRssi cancels
     * them and sets them to null.
     */
    private Timer timer = null;
    private TimerTask task = null;
    /**
     * Scan results that match no filter substring. The same list object goes to the delegate and
     * is cleared and refilled by each filterSSID call, so a delegate that keeps it sees it change.
     */
    private List<ScanResult> otherSSID;
    /**
     * Holds the newest scan list, from a "wifiResult" broadcast or from a direct system read in
     * startScanWifiTimer; while it is null, filterSSID returns empty lists.
     */
    private ArrayList<ScanResult> scanResultsArray;

    /**
     * 定时扫描wifi的任务
     **/
    private Runnable wifiResultRunnable = new Runnable() {
        @Override
        public void run() {
            // Reports the list from the previous scan and then asks for a new one; those results
            // arrive later by broadcast, so each tick shows the scan started one tick earlier.
            wifiScanResult(filterSSID(scanResultsArray), otherSSID);
            wifiController.startScan();
            handler.postDelayed(wifiResultRunnable, 10000);
        }
    };

    private Wifi7GManager(Context context) {
        this.context = context;
        wifiController = new WifiController(this.context);
        otherSSID = new ArrayList<>();
        currentInfo = wifiController.getConnectionInfo();
        netResponseManager = new NetResponseManager(context.getApplicationContext());
        // The response code arrives here after netConnect. A null item does not replace the stored
        // one, so the FAILED branch can still log in with an item from an earlier response.
        netResponseManager.delegate = new ResponseCodeBase.ResponseCodeDelegate() {
            @Override
            public void onNetResponseCode(int code, AuthenticationItem item) {
                Log.i(TAG, "onNetResponseCode: code = " + code + ", item = " + item);
                if (item != null) {
                    authenticationItem = item;
                }
                // SUCCESS and 200 log in only when the item's URL has no "baidu" in it;
                // otherwise login is reported as done.
                switch (code) {
                    case ResponseCodeBase.SUCCESS:
                    case 200:
                        if (item != null) {
                                if (!authenticationItem.getUrl().contains("baidu")) {
                                    NetConstant.WEB_URL = item.getUrl();
                                    login();
                                } else {
                                    loginNetWorkStatus.onSuccess("authok");
                                }

                        } else {
                            loginNetWorkStatus.onSuccess("authok");
                        }
                        break;
                    case ResponseCodeBase.FAILED:
                        // 不能上网，但是有认证信息返回,调登录接口
                        if (authenticationItem != null) {
                            Log.i(TAG, "不能上网，但是有认证信息返回");
                            // The portal URL from the stored item becomes the global WEB_URL
                            // before login, so AuthClient works against that address.
                            NetConstant.WEB_URL = authenticationItem.getUrl();
                            login();
                        } else {
                            Log.e(TAG, this.getClass().getSimpleName() + " 查询ap返回的 认证信息为空  ");
                        }
                        break;
                    default:
                }
            }
        };
    }

    /**
     * A one-argument call to Log("...") resolves to this method, while Log.i and Log.w still
     * resolve to android.util.Log.
     */
    private void Log(String msg) {
        android.util.Log.e("zllkevin", this.getClass().getSimpleName() + "   " + msg);
    }

    /**
     * Synchronized because it rewrites the shared otherSSID list. A result is added once, at the
     * first pattern it contains. A null input gives an empty list and an empty otherSSID.
     */
    private synchronized List<ScanResult> filterSSID(ArrayList<ScanResult> scanResults) {
        List<ScanResult> arrayList = new ArrayList<>();
        otherSSID.clear();
        if (scanResults != null) {
            // tmpArray starts as a full copy of the input; the entries that match a filter are
            // then removed from it, and what is left becomes otherSSID.
            ArrayList<ScanResult> tmpArray = new ArrayList<>();
            for (ScanResult scanResult : scanResults) {
                for (String filterSSID : filterSSIDList) {
                    if (scanResult.SSID.contains(filterSSID)) {
                        arrayList.add(scanResult);
                        break;
                    }
                }
                tmpArray.add(scanResult);
            }
            int scanResultSize = scanResults.size();
            // Collects every index in tmpArray whose BSSID equals that of a matched result, so the
            // matching is by BSSID and not by SSID.
            ArrayList<Integer> arrayIndex = new ArrayList<>();
            for (int i = 0;i < arrayList.size();i ++) {
                ScanResult tmp7g = arrayList.get(i);
                int index = 0;
                for (ScanResult scanResult : tmpArray) {
                    if (scanResult.BSSID.equals(tmp7g.BSSID)) {
                        Log("tmp index remove : " + index + "  " + tmp7g.SSID);
                        arrayIndex.add(index);
                    }
                    index++;
                }
            }
            // Removing from the highest index down keeps the lower indices in place. For example,
            // with [X, P, Y] where X and Y match, the indices [0, 2] become [2, 0], and the two
            // removals leave [P]. The size check skips any index that is already past the end of
            // the shrunk list.
            Collections.reverse(arrayIndex);
            Log("arrayIndex size : " + arrayIndex.size());
            for (Integer index : arrayIndex) {
                if(index < tmpArray.size()) {
                    ScanResult result = tmpArray.remove((int) index);
                    Log(" remove index : " + index + "  remove state ： " + result);
                }
            }
            Log("tmpArray size :" + tmpArray.size());
            // 计算出 其他非7g热点
            for (ScanResult scanResult : tmpArray) {
                otherSSID.add(scanResult);
            }
            Log.i("zll", "other ssid : " + tmpArray.size());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < scanResults.size(); i++) {
                sb.append("\n").append(i).append(".");
                sb.append(scanResults.get(i).SSID);
            }
            StringBuilder sbOther = new StringBuilder();
            for (int i = 0; i < otherSSID.size(); i++) {
                sbOther.append("\n").append(i).append(".");
                sbOther.append(otherSSID.get(i).SSID + "  " + otherSSID.get(i).BSSID);
            }
        }
        return arrayList;
    }

    /**
     * Double-checked locking on the volatile field builds the object once. It keeps only the
     * application context, so the context argument of any later call is ignored.
     */
    public static Wifi7GManager getInstance(Context context) {
        if (wifi7GManager == null) {
            synchronized (Wifi7GManager.class) {
                if (wifi7GManager == null) {
                    wifi7GManager = new Wifi7GManager(context.getApplicationContext());
                }
            }
        }
        return wifi7GManager;
    }

    /**
     * 读取连接上wifi的rssi
     **/
    private void readRssi() {
        if (null != delegate) {
            // Runs on the Timer thread and asks the system for the current RSSI each time.
            delegate.wifiReadRssi(wifiController.getConnectionInfo().getRssi());
        }
    }

    /**
     * 停止读取连接上wifi的rssi
     **/
    private void stopReadRssi() {
        // Cancels the task and then the timer, and nulls both so that startReadRssi can build new
        // ones; if nothing is running, it does nothing.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    public void clearSSID(String SSID) {
        wifiController.clearSSID(SSID);
    }

    public void closeWifi() {
        wifiController.closeWifi();
    }

    public void connectWifi(String SSID) {
        this.setConncted(wifiController.connectWifi(SSID));
    }

    public void disconnectWifi() {
        wifiController.disconnectWifi();
    }

    public String getBSSID() {
        // Reads the cached currentInfo, which only getWifiName and the connected and connecting
        // broadcasts refresh, so the value may be older than the live connection. Returns null
        // when the SSID text contains "unknown".
        if (currentInfo.getSSID().contains("unknown")) {
            return null;
        }
        return currentInfo.getBSSID();
    }

    /***
     * 获取当前链接的ssid
     */
    public String getCurrentSSIDname() {
        // Returns an empty string, not null, when there is no usable SSID, and drops the quote
        // marks the system wraps around names: "\"Home\"" becomes Home.
        String SSIDname = "";
        String temp = wifi7GManager.getWifiName();
        if (!TextUtils.isEmpty(temp)) {
            SSIDname = temp.replace("\"", "");
        }
        Log.i(TAG, "getCurrentSSIDname: " + SSIDname);
        return SSIDname;
    }

    public String getWifiName() {
        // Refreshes the cached info from the system on each call, so getBSSID sees this read too.
        // The name it returns still has its surrounding quotes.
        currentInfo = wifiController.getConnectionInfo();
        if (currentInfo.getSSID().contains("unknown") || currentInfo.getSSID().contains("0x")) {
            return null;
        }
        return currentInfo.getSSID();
    }

    public boolean getWifiState() {
        return wifiController.getWifiState();
    }

    public boolean isConncted() {
        return isConncted;
    }

    public boolean isExist7G(String ssid) {
        // Substring test against the filter list: with the list ["Free"], "MyFree_1" gives true
        // and "Home" gives false. A null or empty ssid gives false.
        if (!TextUtils.isEmpty(ssid)) {
            boolean filterState = false;
            for (String filterSSID : filterSSIDList) {
                if (ssid.contains(filterSSID)) {
                    filterState = true;
                    break;
                }
            }
            return filterState;
        } else
            return false;
    }

    public boolean isNeedNotify() {
        return needNotify;
    }

    public boolean isShowRegisteActivity() {
        return isShowRegisteActivity;
    }

    public void login() {
        // Sends the stored item, app id, app key and phone, so the matching setters and a response
        // from netConnect must come first. AuthClient gets this object's handler.
        AuthClient.getInstance(handler).login(authenticationItem, loginNetWorkStatus, appId, appKey, phone);
    }

    public void logout() {
        AuthClient.getInstance(handler).logout(authenticationItem, logoutNetWorkStatus, appId, appKey, phone);
    }

    public void netConnect() {
        // Starts the network check whose result comes back through the response delegate set in
        // the constructor.
        netResponseManager.excute();
    }

    public boolean openWifi() {
        return wifiController.openWifi();
    }

    public void registeWifiStateBroadcast() {
        // These are the actions WifiReceiver sends with this app's package set. On API 33 and
        // later the receiver is registered as not exported, so it takes only broadcasts from this
        // app.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wifi_connected");
        intentFilter.addAction("wifi_connecting");
        intentFilter.addAction("wifi_disconnected");
        intentFilter.addAction("wifi_close");
        intentFilter.addAction("wifi_open");
        intentFilter.addAction("wifi_rssi");
        intentFilter.addAction("wifiResult");
        intentFilter.addAction("supplicant_state_changed");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(wifiBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(wifiBroadcast, intentFilter);
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setConncted(boolean isOrNot) {
        isConncted = isOrNot;
    }

    public void setFreeSSIDs(String[] ssids) {
        // Arrays.asList returns a fixed-size view backed by the caller's array, so later writes to
        // that array change what the filters match.
        filterSSIDList = Arrays.asList(ssids);
    }

    public void setLoginNetWorkStatus(NetWorkStatus loginNetWorkStatus) {
        this.loginNetWorkStatus = loginNetWorkStatus;
    }

    public void setLogoutNetWorkStatus(NetWorkStatus logoutNetWorkStatus) {
        this.logoutNetWorkStatus = logoutNetWorkStatus;
    }

    /**
     * 是否需要通知栏通知(已连接上wifi)
     **/
    public void setNeedNotify(boolean needNotify) {
        this.needNotify = needNotify;
    }

    public void setOnWifiStateChangeListener(WifiManagerInterface delegate) {
        this.delegate = delegate;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 是否需要展示注册按钮(false:不展示)
     **/
    public void setShowRegisteActivity(boolean isShowRegisteActivity) {
        this.isShowRegisteActivity = isShowRegisteActivity;
    }

    /**
     * 开始每2秒读取连接上wifi的rssi
     **/
    public void startReadRssi() {
        // Stops any running timer first, so repeated calls never leave two pollers running.
        stopReadRssi();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                readRssi();
            }
        };
        // First read at once, then every 2000 ms; readRssi runs on the Timer's own thread, not on
        // the handler's thread.
        timer.schedule(task, 0, 2000);// 每2秒更新1次
    }

    /**
     * 扫描wifi
     **/
    public boolean startScanWifi() {
        // Gives false and skips the scan when WifiController cannot turn wifi on.
        if (!wifiController.openWifi()) { // 打开wifi
            Log.i("zll", "==========openWifi return false");
            return false;
        }
        // 开始扫描sid
        wifiController.startScan();
        // After 3 seconds it reports whatever scanResultsArray holds by then; if the new scan's
        // broadcast has not arrived, that is the previous list or null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<ScanResult> scanResults = filterSSID(scanResultsArray);
                wifiScanResult(scanResults, otherSSID);
            }
        }, 3 * 1000);
        return true;
    }

    /**
     * 定时扫描wifi (10秒扫描一次)
     **/
    public void startScanWifiTimer() {
        // 后台定时一直扫描sid
        handler.removeCallbacks(wifiResultRunnable);
        wifiController.startScan();
        // The first report would otherwise be empty, so the system's cached results are read
        // directly, and only while nothing has arrived by broadcast.
        if (scanResultsArray == null) {
            // 扫描结果为空时，立即获取1次扫描结果
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE);
            scanResultsArray = (ArrayList<ScanResult>) wifiManager.getScanResults();
        }
        // Reports once right away; wifiResultRunnable then takes over every 10 seconds.
        wifiScanResult(filterSSID(scanResultsArray), otherSSID);
        handler.postDelayed(wifiResultRunnable, 10 * 1000);
    }

    /**
     * 停止定时扫描wifi
     **/
    public void stopScanWifiTimer() {
        handler.removeCallbacks(wifiResultRunnable);
    }

    public void unRegisteWifiStateBroadcast() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is only logged here.
            context.unregisterReceiver(wifiBroadcast);
        } catch (Exception e) {
            Log.w("zll", e);
        }
    }

    @Override
    public void wifiConnected(String SSID, String BSSID) {
        // With no delegate the event is dropped; quote marks are stripped from the SSID before it
        // is passed on.
        if (null != delegate) {
            if (SSID.contains("\"")) {
                SSID = SSID.replace("\"", "");
            }
            delegate.wifiConnected(SSID, BSSID);
        }
    }

    @Override
    public void wifiConnecting() {
        if (null != delegate) {
            delegate.wifiConnecting();
        }
    }

    @Override
    public void wifiConnecting(String SSID, String BSSID) {
        if (null != delegate) {
            if (SSID.contains("\"")) {
                SSID = SSID.replace("\"", "");
            }
            delegate.wifiConnecting(SSID, BSSID);
        }
    }

    @Override
    public void wifiDisconnected() {
        // The connected flag is cleared even when no delegate is set.
        setConncted(false);
        if (null != delegate) {
            delegate.wifiDisconnected();
        }
    }

    @Override
    public void wifiReadRssi(int rssi) {
    }

    @Override
    public void wifiScanResult(List<ScanResult> arrayList, List<ScanResult> otherSid) {
        if (null != delegate) {
            delegate.wifiScanResult(arrayList, otherSid);
        } else {
            Log.i("zll", "delegate is null wifiScanResult");
        }
    }

    @Override
    public void wifiStateClose() {
        if (null != delegate) {
            delegate.wifiStateClose();
        }
    }

    @Override
    public void wifiStateOpen() {
        if (null != delegate) {
            delegate.wifiStateOpen();
        }
    }

    @Override
    public void wifiSupplicantStateChanged() {
        if (null != delegate) {
            delegate.wifiSupplicantStateChanged();
        }
    }

    private BroadcastReceiver wifiBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "wifi_connected": {// wifi已连接
                    if (intent.hasExtra("WIFI_VALUE")) {
                        // The connected and connecting events are handled only when they carry the
                        // WifiInfo extra, and each such event replaces the cached currentInfo.
                        currentInfo = intent.getParcelableExtra("WIFI_VALUE");
                        wifiConnected(currentInfo.getSSID(), currentInfo.getBSSID());
                    }
                }
                break;
                case "wifi_connecting": { // wifi连接接中
                    if (intent.hasExtra("WIFI_VALUE")) {
                        currentInfo = intent.getParcelableExtra("WIFI_VALUE");
                        wifiConnecting(currentInfo.getSSID(), currentInfo.getBSSID());
                    }
                }
                break;
                case "wifi_disconnected": { // wifi连接断开
                    wifiDisconnected();
                    // A disconnect also stops RSSI polling, so startReadRssi must be called again
                    // after the next connect.
                    stopReadRssi();
                }
                break;
                case "wifi_close": { // wifi关闭
                    wifiStateClose();

                }
                break;
                case "wifi_open": { // wifi打开
                    wifiStateOpen();
                }
                break;
                case "wifiResult": { // 扫描完毕
                    if (intent.hasExtra("WIFI_VALUE")) {
                        Log.i("zll", "wifi 7g  manager扫描到返回的数据");
                        // Only stores the list; the delegate sees it at the next timer tick or at
                        // the delayed report from startScanWifi.
                        scanResultsArray = (ArrayList<ScanResult>) intent.getSerializableExtra("WIFI_VALUE");
                    }
                }
                break;
                case "supplicant_state_changed": { // 与ap的连接状态变化
                    wifiSupplicantStateChanged();
                }
                break;
                default:
                    break;
            }
        }
    };

}
