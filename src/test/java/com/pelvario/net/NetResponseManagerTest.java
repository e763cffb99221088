package com.pelvario.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Harness;

@RunWith(RobolectricTestRunner.class)
public class NetResponseManagerTest {

    private final List<Integer> codes = new ArrayList<>();
    private final List<AuthenticationItem> items = new ArrayList<>();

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
        manager.onResponseData(Collections.<String, List<String>>emptyMap(), "<html><body>online</body></html>", 200);
        manager.onResponseData(null, null, 500);
        assertEquals(List.of(200, ResponseCodeBase.FAILED), codes);
        assertNull(items.get(0));
        assertNull(items.get(1));
    }
}
