package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pelvario.auth.AuthClient;
import com.pelvario.net.NetConstant;
import com.pelvario.wifi.Wifi7GManager;
import com.syvero.bjt.biz.wifibeijing.engine.MBJGlobalManager;
import com.syvero.bjt.biz.wifibeijing.model.WifiBeijingModelBak;

import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the start and the tests: the stand-in server with the settings pointed at
 * it, and the device (radio, GPS) through Robolectric's shadows.
 */
public final class Harness {

    /**
     * Starts a stand-in server, points the app's addresses at it and drops the singletons that
     * an earlier test's Application and Handler are kept in. Animators jump to their end, so that
     * the ripple's endless animation does not move the clock.
     */
    public static WlanStandInServer start() throws IOException {
        WlanStandInServer server = new WlanStandInServer(0);
        ValueAnimator.setDurationScale(0f);
        NetConstant.DETECT_URL = server.url("/detect");
        NetConstant.WIFI_AUTH_URL = server.url("/auth/");
        NetConstant.WEB_URL = server.url("/portal");
        WifiBeijingModelBak.TEMP_TOKEN_URL = server.url("/token");
        ReflectionHelpers.setStaticField(Wifi7GManager.class, "wifi7GManager", null);
        ReflectionHelpers.setStaticField(AuthClient.class, "instance", null);
        ReflectionHelpers.setStaticField(MBJGlobalManager.class, "instance", null);
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    public static void gps(boolean on) {
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Puts these networks in range and sends the broadcast of a finished scan. */
    public static ArrayList<ScanResult> inRange(String... ssids) {
        ArrayList<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < ssids.length; i++) {
            results.add(ShadowScanResult.newInstance(ssids[i], "02:00:00:00:01:0" + i, "[ESS]", -50, 2412));
        }
        shadowOf(wifi()).setScanResults(results);
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        return results;
    }

    /** Joins ssid as the radio would, and sends the broadcast of the connected network state. */
    public static void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setBSSID("02:00:00:00:01:00");
        shadowOf(info).setRssi(-55);
        for (WifiConfiguration config : wifi().getConfiguredNetworks()) {
            if (config.SSID.equals("\"" + ssid + "\"")) {
                shadowOf(info).setNetworkId(config.networkId);
            }
        }
        shadowOf(wifi()).setConnectionInfo(info);
        networkState(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
    }

    public static void networkState(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    public static void wifiState(int state) {
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
    }

    public static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, for work that other threads post to it. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
