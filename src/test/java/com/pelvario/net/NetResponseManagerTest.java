/*
 * Feeds NetResponseManager responses directly through onResponseData and records what reaches its
 * delegate. It also checks that Net.excute returns within a bound against a socket that never
 * answers, and that it reports -1 for a URL without a scheme.
 */
package com.pelvario.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.Harness;

@RunWith(RobolectricTestRunner.class)
public class NetResponseManagerTest {

    private final List<Integer> codes = new ArrayList<>();
    private final List<AuthenticationItem> items = new ArrayList<>();

    /**
     * Each call makes a fresh manager, but all of them share codes and items, so entries appear in
     * call order.
     */
    private NetResponseManager manager() {
        NetResponseManager manager = new NetResponseManager(Harness.app());
        manager.delegate = new ResponseCodeBase.ResponseCodeDelegate() {
            public void onNetResponseCode(int code, AuthenticationItem item) {
                codes.add(code);
                items.add(item);
            }
        };
        return manager;
    }

    @Test
    public void redirectIsParsedWithTheAlternateParameterNames() {
        // The redirect uses user-ip, ap-mac and user-mac. The test expects these on the matching
        // fields, the space removed from the IP, and the URL cut to scheme, host and port.
        manager().onResponseData(Collections.singletonMap("location", Collections.singletonList(
                "http://portal.example:8080/login?wlanacip=ac&user-ip=10 .1&ap-mac=ap&user-mac=um&ac-serialno=sn")),
                null, 302);
        AuthenticationItem item = items.get(0);
        assertEquals(ResponseCodeBase.SUCCESS, (int) codes.get(0));
        assertEquals("http://portal.example:8080/", item.getUrl());
        assertEquals("ac", item.getWlanacip());
        assertEquals("10.1", item.getWlanuserip());
        assertEquals("ap", item.getWlanapmac());
        assertEquals("um", item.getWlanusermac());
    }

    @Test
    public void pagesWithoutARedirectAreOnlineOrFailed() {
        NetResponseManager manager = manager();
        // A 200 page without a LoginURL tag gives 200 with a null item, the online case. A 500
        // with null headers and body gives FAILED.
        manager.onResponseData(Collections.<String, List<String>>emptyMap(), "<html><body>online</body></html>", 200);
        manager.onResponseData(null, null, 500);
        assertEquals(List.of(200, ResponseCodeBase.FAILED), codes);
        assertNull(items.get(0));
        assertNull(items.get(1));
    }

    @Test
    public void netReturnsWhenTheHostDoesNotAnswerOrTheUrlHasNoScheme() throws Exception {
        // Its backlog is full after two connections, so a third one is never answered.
        try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket first = new Socket("127.0.0.1", full.getLocalPort());
             Socket second = new Socket("127.0.0.1", full.getLocalPort())) {
            // The request would be the third connection, so it is never accepted.
            String url = "http://127.0.0.1:" + full.getLocalPort() + "/detect";
            long start = System.currentTimeMillis();
            new Net().excute(url);
            // Passes only if excute gives up within 40 seconds.
            assertTrue(System.currentTimeMillis() - start < 40000);

            List<Integer> netCodes = new ArrayList<>();
            Net net = new Net();
            // Net's delegate receives headers, body and code; only the code is kept.
            net.delegate = (headers, body, code) -> netCodes.add(code);
            // The scheme-less URL is tried with SDK_INT forced to 19, and exactly one callback
            // with -1 is expected.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
            try {
                net.excute(url.substring("http://".length()));
            } finally {
                // Restored in finally so that a failure does not leave the changed SDK_INT for
                // other tests.
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            }
            assertEquals(List.of(-1), netCodes);
        }
    }
}
