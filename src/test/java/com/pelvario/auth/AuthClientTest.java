/*
 * Exercises AuthClient login and logout against the local server that Harness.start runs, and
 * records every callback as text in results. Callbacks can arrive off the test thread, so results
 * is synchronized. Each step waits with Harness.until for the expected count before the next call.
 */
package com.pelvario.auth;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.pelvario.net.AuthenticationItem;
import com.pelvario.net.NetConstant;
import com.pelvario.wifi.NetWorkStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Harness;
import standin.WlanStandInServer;

@RunWith(RobolectricTestRunner.class)
public class AuthClientTest {

    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private final NetWorkStatus status = new NetWorkStatus() {
        public void onSuccess(String msg) {
            results.add(msg);
        }

        public void onFail(int code, String msg) {
            results.add(code + " " + msg);
        }
    };
    private WlanStandInServer server;
    private AuthClient client;

    @Before
    public void setUp() throws Exception {
        server = Harness.start();
        client = AuthClient.getInstance(new Handler(Looper.getMainLooper()));
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so it is stopped after each one.
        server.stop();
    }

    /** The item that the stand-in's controller hands this machine. */
    private static AuthenticationItem item(String userMac) {
        // Only the AC IP, user IP and user MAC are set; url and the AP MAC stay null.
        AuthenticationItem item = new AuthenticationItem();
        item.setWlanacip(WlanStandInServer.acIp);
        item.setWlanuserip("127.0.0.1");
        item.setWlanusermac(userMac);
        return item;
    }

    private void await(int count) throws InterruptedException {
        // Polls until count callbacks have arrived, which keeps each call's result in order.
        Harness.until(() -> results.size() >= count);
    }

    @Test
    public void logsInAndOutOnThePortal() throws Exception {
        client.login(item(WlanStandInServer.userMac), status, "app", "key", "");
        await(1);
        // A login, then a logout with a mobile number, both expected to give authok. A second
        // logout with an empty number is expected to fail with server code 3.
        client.logout(item(WlanStandInServer.userMac), status, "app", "key", "13800000000");
        await(2);
        client.logout(item(WlanStandInServer.userMac), status, "app", "key", "");
        await(3);
        assertEquals(Arrays.asList("authok", "authok", "3 用户未登录"), results);
    }

    @Test
    public void loginReportsServerAndLocalFailures() throws Exception {
        // An empty appKey is expected to get server code 1.
        client.login(item(WlanStandInServer.userMac), status, "app", "", "");
        await(1);
        // A user MAC that the controller did not hand out is expected to get code 2.
        client.login(item("02:00:00:00:00:09"), status, "app", "key", "");
        await(2);
        // A null item is expected to fail locally with -2. No await follows it, so the next await
        // counts to 4.
        client.login(null, status, "app", "key", "");
        // A base ending in "/portal?" leads to an answer that the test expects to give -1, a parse
        // error.
        NetConstant.WIFI_AUTH_URL = server.url("/portal?");
        client.login(item(WlanStandInServer.userMac), status, "app", "key", "");
        await(4);
        // An unknown path is expected as -3 with the HTTP code 404 in the message.
        NetConstant.WIFI_AUTH_URL = server.url("/missing/");
        client.login(item(WlanStandInServer.userMac), status, "app", "key", "");
        await(5);
        // Port 1 on loopback does not accept the connection, so -4 is expected; its message
        // varies, which is why only its prefix is checked.
        NetConstant.WIFI_AUTH_URL = "http://127.0.0.1:1/";
        client.login(item(WlanStandInServer.userMac), status, "app", "key", "");
        await(6);
        assertEquals(Arrays.asList("1 缺少appId或appKey", "2 用户信息与控制器下发的不符", "-2 无法获取wifi信息",
                "-1 解析异常", "-3 请求异常 code:404"), results.subList(0, 5));
        assertEquals(true, results.get(5).startsWith("-4 网络异常:"));
    }
}
