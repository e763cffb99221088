/*
 * Drives the Wifi7GManager from MBJGlobalManager through detection, login, logout, scanning,
 * system broadcasts, radio control and RSSI polling. A local server from Harness.start answers the
 * network requests. Every listener and status callback is logged in events as a short string, and
 * each test asserts the sequence. Asynchronous steps wait on events through Harness.until.
 * Main-looper timers are advanced with Robolectric's idleFor, which runs tasks that fall due
 * without waiting real time.
 */
package com.pelvario.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import com.pelvario.net.NetConstant;
import com.pelvario.net.NetResponseManager;
import com.syvero.bjt.biz.wifibeijing.engine.MBJGlobalManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.Harness;
import standin.WlanStandInServer;

@RunWith(RobolectricTestRunner.class)
public class Wifi7GManagerTest {

    /**
     * Synchronized because callbacks can arrive on other threads while the test thread polls the
     * list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private WlanStandInServer server;
    private Wifi7GManager manager;

    @Before
    public void setUp() throws Exception {
        server = Harness.start();
        // MBJGlobalManager sets the free SSID and registers the broadcast receiver, so broadcasts
        // sent in these tests reach the listener.
        manager = MBJGlobalManager.getInstance().getWifi7GManager();
        manager.setOnWifiStateChangeListener(new WifiManagerInterface() {
            public void wifiConnected(String SSID, String BSSID) {
                events.add("connected " + SSID + " " + BSSID);
            }

            // The no-argument form is not recorded, so only the SSID and BSSID form shows up as
            // connecting.
            public void wifiConnecting() {
            }

            public void wifiConnecting(String SSID, String BSSID) {
                events.add("connecting");
            }

            public void wifiDisconnected() {
                events.add("disconnected");
            }

            public void wifiReadRssi(int rssi) {
                events.add("rssi " + rssi);
            }

            public void wifiScanResult(List<ScanResult> arrayList, List<ScanResult> otherSid) {
                // Free and other SSIDs become two bracketed lists, for example "scan [a, b] [c]".
                events.add("scan " + ssids(arrayList) + " " + ssids(otherSid));
            }

            public void wifiStateClose() {
                events.add("close");
            }

            public void wifiStateOpen() {
                events.add("open");
            }

            public void wifiSupplicantStateChanged() {
                events.add("supplicant");
            }
        });
        // The name prefix separates login results from logout ones, for example "login authok".
        manager.setLoginNetWorkStatus(status("login"));
        manager.setLogoutNetWorkStatus(status("logout"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NetWorkStatus status(final String name) {
        return new NetWorkStatus() {
            public void onSuccess(String msg) {
                events.add(name + " " + msg);
            }

            public void onFail(int code, String msg) {
                events.add(name + " " + code + " " + msg);
            }
        };
    }

    private static List<String> ssids(List<ScanResult> results) {
        List<String> ssids = new ArrayList<>();
        for (ScanResult result : results) {
            ssids.add(result.SSID);
        }
        return ssids;
    }

    private void awaitEvents(int count) throws InterruptedException {
        Harness.until(() -> events.size() >= count);
    }

    private static void idleFor(long millis) {
        // Advances the main looper by millis and runs each task that falls due, with no real
        // sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private NetResponseManager detection() {
        // Reaches the manager's private detector so that tests can repoint its URL or feed it
        // responses.
        return ReflectionHelpers.getField(manager, "netResponseManager");
    }

    @Test
    public void detectionLogsInOnThePortalItRedirectsToThenSeesTheClientOnline() throws Exception {
        logsInThenSeesTheClientOnline();
    }

    @Test
    public void detectionLogsInOnThePortalThatA200PageNamesThenSeesTheClientOnline() throws Exception {
        // Same flow, but the server answers detection with a 200 page that names the portal
        // instead of a redirect.
        server.detectWithPage = true;
        logsInThenSeesTheClientOnline();
    }

    private void logsInThenSeesTheClientOnline() throws Exception {
        // The first detection leads to a login and leaves the portal root in WEB_URL.
        manager.netConnect();
        awaitEvents(1);
        assertEquals("login authok", events.get(0));
        assertEquals(server.url("/"), NetConstant.WEB_URL);

        // WEB_URL is cleared so the second round shows whether detection sets it again. It stays
        // empty, the online case, yet login success is still reported.
        NetConstant.WEB_URL = "";
        manager.netConnect();
        awaitEvents(2);
        assertEquals("login authok", events.get(1));
        assertEquals("", NetConstant.WEB_URL);
    }

    @Test
    public void detectionRunsOverHttpUrlConnectionAtApi19() throws Exception {
        // Forces SDK_INT to 19 for both detections; finally puts back 35 so that a failure cannot
        // leave 19 for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            manager.netConnect();
            awaitEvents(1);
            manager.netConnect();
            awaitEvents(2);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(Arrays.asList("login authok", "login authok"), events);
        // Logout runs after SDK_INT has been restored and is expected to succeed.
        manager.logout();
        awaitEvents(3);
        assertEquals("logout authok", events.get(2));
    }

    @Test
    public void failedDetectionLogsInWithTheKeptItemOrDoesNothingWithoutOne() throws Exception {
        // Detection fails and no earlier item is kept, so nothing should be reported.
        detection().setUrl(server.url("/missing"));
        manager.netConnect();
        // The real sleep lets the background request end, and Harness.idle runs what it posted, so
        // an empty list means no callback at all, not only a late one.
        Thread.sleep(1500);
        Harness.idle();
        assertTrue(events.isEmpty());

        detection().setUrl(server.url("/detect"));
        // A successful detection logs in, which leaves an item for the later failed detection to
        // reuse.
        manager.netConnect();
        awaitEvents(1);
        manager.logout();
        awaitEvents(2);
        detection().setUrl(server.url("/missing"));
        // Detection fails again, yet a login is expected with the item kept from before.
        manager.netConnect();
        awaitEvents(3);
        assertEquals(Arrays.asList("login authok", "logout authok", "login authok"), events);
    }

    @Test
    public void redirectThatStaysOnBaiduMeansOnline() {
        // A Location that stays on DETECT_URL's host counts as online. Success is reported at
        // once, since no wait comes before the assert.
        detection().onResponseData(Collections.singletonMap("Location",
                Collections.singletonList("http://www.baidu.com/?wlanacip=a")), null, 302);
        assertEquals(Arrays.asList("login authok"), events);
    }

    @Test
    public void scanReportsFreeSsidsApartFromTheOthersAfterThreeSeconds() {
        // A result is free when its SSID contains a free SSID, so the 5G name joins the free list.
        Harness.inRange("-MyBeijing-", "ChinaNet", "-MyBeijing-5G");
        assertTrue(manager.startScanWifi());
        // At 2900 ms nothing has arrived; the next 100 ms reaches 3000 ms and the report is
        // delivered.
        idleFor(2900);
        assertTrue(events.isEmpty());
        idleFor(100);
        assertEquals(Arrays.asList("scan [-MyBeijing-, -MyBeijing-5G] [ChinaNet]"), events);

        // Containment applies here too, and an empty name gives false.
        assertTrue(manager.isExist7G("-MyBeijing-5G"));
        assertFalse(manager.isExist7G("ChinaNet"));
        assertFalse(manager.isExist7G(""));
    }

    @Test
    public void scanTimerReportsAtOnceThenEveryTenSecondsUntilStopped() {
        Harness.inRange("ChinaNet");
        // The timer reports once at once, with no idling, and then every 10000 ms.
        manager.startScanWifiTimer();
        assertEquals(Arrays.asList("scan [] [ChinaNet]"), events);
        // Changing the range before the next tick shows that each report scans again.
        Harness.inRange("-MyBeijing-");
        idleFor(10000);
        assertEquals("scan [-MyBeijing-] []", events.get(1));
        manager.stopScanWifiTimer();
        // After stopping, 20 seconds of idling add no report.
        idleFor(20000);
        assertEquals(2, events.size());
    }

    @Test
    public void othersLeaveOutEveryResultWithAFreeSsidsBssid() {
        // The second result shares the free result's BSSID, so it is left out of the others
        // although its SSID is not free. The third result has its own BSSID and stays.
        ArrayList<ScanResult> results = new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("-MyBeijing-", "02:00:00:00:02:00", "[ESS]", -50, 2412),
                ShadowScanResult.newInstance("Hidden", "02:00:00:00:02:00", "[ESS]", -50, 2412),
                ShadowScanResult.newInstance("ChinaNet", "02:00:00:00:02:01", "[ESS]", -50, 2412)));
        shadowOf(Harness.wifi()).setScanResults(results);
        manager.startScanWifiTimer();
        assertEquals(Arrays.asList("scan [-MyBeijing-] [ChinaNet]"), events);

        // The new free SSIDs apply from the next report. Only the combined name contains a free
        // SSID, so the other two results land in the others list.
        manager.setFreeSSIDs(new String[]{"-MyBeijing-", "5G"});
        Harness.inRange("-MyBeijing-5G", "ChinaNet", "CMCC");
        manager.startScanWifiTimer();
        assertEquals("scan [-MyBeijing-5G] [ChinaNet, CMCC]", events.get(1));
    }

    @Test
    public void scanFailsWhenWifiCannotBeOpened() {
        // Wi-Fi is off and cannot be switched on, so startScanWifi returns false and no report
        // follows even after 3000 ms.
        Harness.wifi().setWifiEnabled(false);
        shadowOf(Harness.wifi()).setWifiModifiable(false);
        assertFalse(manager.startScanWifi());
        idleFor(3000);
        assertTrue(events.isEmpty());
    }

    @Test
    public void systemBroadcastsReachTheListenerThroughWifiReceiver() {
        // DISABLED gives close and ENABLED gives open; ENABLING adds no event, as the expected
        // list shows.
        Harness.wifiState(WifiManager.WIFI_STATE_DISABLED);
        Harness.wifiState(WifiManager.WIFI_STATE_ENABLING);
        Harness.wifiState(WifiManager.WIFI_STATE_ENABLED);
        Harness.networkState(NetworkInfo.DetailedState.CONNECTING, NetworkInfo.State.CONNECTING);
        // connectTo produces the connected event with the BSSID that the harness assigns.
        Harness.connectTo("-MyBeijing-");
        Harness.networkState(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        Harness.broadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        Harness.inRange("ChinaNet");
        shadowOf(Harness.wifi()).setScanResults(new ArrayList<ScanResult>());
        manager.startScanWifiTimer();
        assertEquals(Arrays.asList("close", "open", "connecting", "connected -MyBeijing- 02:00:00:00:01:00",
                "disconnected", "supplicant", "scan [] [ChinaNet]"), events);
    }

    @Test
    public void connectingToAFreeSsidNotifiesOnlyWhenAsked() {
        // This connection comes before setNeedNotify(true) and the next one is to a non-free SSID,
        // so only the last connection may notify.
        Harness.connectTo("-MyBeijing-");
        manager.setNeedNotify(true);
        Harness.connectTo("ChinaNet");
        Harness.connectTo("-MyBeijing-");
        int notifications = 0;
        // Counts broadcasts with the action notification_connect sent through the application.
        for (Intent intent : shadowOf(Harness.app()).getBroadcastIntents()) {
            notifications += "notification_connect".equals(intent.getAction()) ? 1 : 0;
        }
        assertEquals(1, notifications);
    }

    @Test
    public void controlsTheRadio() {
        // Closing and then opening checks both directions on the shadowed radio.
        manager.closeWifi();
        assertFalse(manager.getWifiState());
        assertTrue(manager.openWifi());
        assertTrue(manager.getWifiState());

        // Before any connection the SSID is empty and the BSSID is null.
        assertEquals("", manager.getCurrentSSIDname());
        assertNull(manager.getBSSID());
        manager.connectWifi("-MyBeijing-");
        // Connecting twice must reuse the saved configuration, which leaves exactly one.
        manager.connectWifi("-MyBeijing-");
        assertTrue(manager.isConncted());
        assertEquals(1, Harness.wifi().getConfiguredNetworks().size());
        int networkId = Harness.wifi().getConfiguredNetworks().get(0).networkId;
        assertTrue(shadowOf(Harness.wifi()).isNetworkEnabled(networkId));
        // connectWifi only enables the network; connectTo makes the harness report an actual
        // connection.
        Harness.connectTo("-MyBeijing-");
        assertEquals("-MyBeijing-", manager.getCurrentSSIDname());
        assertEquals("02:00:00:00:01:00", manager.getBSSID());

        manager.disconnectWifi();
        // clearSSID removes the saved configuration, so none remains.
        manager.clearSSID("-MyBeijing-");
        assertTrue(Harness.wifi().getConfiguredNetworks().isEmpty());
    }

    @Test
    public void rssiIsReadEveryTwoSecondsUntilDisconnected() throws Exception {
        Harness.connectTo("-MyBeijing-");
        // Drops the connection events so that only readings are compared.
        events.clear();
        manager.startReadRssi();
        awaitEvents(1);
        // Swapping the connection info shows that each reading queries it anew: -55 first, then
        // -70.
        WifiInfo weaker = ShadowWifiInfo.newInstance();
        shadowOf(weaker).setRssi(-70);
        shadowOf(Harness.wifi()).setConnectionInfo(weaker);
        awaitEvents(2);
        assertEquals(Arrays.asList("rssi -55", "rssi -70"), events);
        Harness.networkState(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        // The disconnect event is removed so that only readings are counted. A 2500 ms sleep,
        // longer than the 2000 ms period, must add none.
        events.remove("disconnected");
        int readings = events.size();
        Thread.sleep(2500);
        assertEquals(readings, events.size());
    }
}
