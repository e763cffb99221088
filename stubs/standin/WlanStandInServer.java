/*
 * Stand-in server on 127.0.0.1 for three servers that can't be had here: the -MyBeijing- WLAN's
 * access controller and portal (what portal detection probes), its authentication API (appLogin,
 * appLogout) and the app's temporary-token service. Every answer is worked out from the request;
 * a client is known by its address.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WlanStandInServer {

    /** The access controller's address, handed out as wlanacip. */
    public static String acIp = "127.0.0.1";
    /** Handed out as wlanusermac, because HTTP shows no MAC. */
    public static String userMac = "02:00:00:00:00:00";
    public static String apMac = "02:00:00:00:00:01";
    public static String acName = "MyBeijing-AC";

    /**
     * Off: /detect redirects a client that has not logged in to its portal. On: it answers 200 with
     * a WISPr page whose LoginURL names that portal.
     */
    public volatile boolean detectWithPage = false;

    private final HttpServer server;
    private final Set<String> loggedIn = ConcurrentHashMap.newKeySet();

    /** Listens on 127.0.0.1 at port, or at a free port when it is 0. */
    public WlanStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/detect", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String client = client(exchange);
                if (loggedIn.contains(client)) {
                    send(exchange, 200, "text/html", "<html><body>online</body></html>");
                    return;
                }
                String portal = url("/portal") + "?wlanacip=" + encode(acIp)
                        + "&wlanuserip=" + encode(client) + "&wlanusermac=" + encode(userMac)
                        + "&wlanapmac=" + encode(apMac) + "&ssid=-MyBeijing-&wlanacname=" + encode(acName);
                if (detectWithPage) {
                    send(exchange, 200, "text/html", "<html><body><WISPAccessGatewayParam><Redirect><LoginURL>"
                            + portal.replace("&", "&amp;") + "</LoginURL></Redirect></WISPAccessGatewayParam></body></html>");
                    return;
                }
                exchange.getResponseHeaders().add("Location", portal);
                send(exchange, 302, "text/html", "");
            }
        });
        server.createContext("/portal", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "text/html", "<html><body>-MyBeijing- WLAN</body></html>");
            }
        });
        server.createContext("/auth/appLogin", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(exchange);
                String client = client(exchange);
                if (isEmpty(form.get("appId")) || isEmpty(form.get("appKey"))) {
                    sendJson(exchange, 1, "缺少appId或appKey");
                } else if (!userMac.equals(form.get("userMac")) || !client.equals(form.get("userip"))
                        || !acIp.equals(form.get("acip"))) {
                    sendJson(exchange, 2, "用户信息与控制器下发的不符");
                } else {
                    loggedIn.add(client);
                    sendJson(exchange, 0, "认证成功");
                }
            }
        });
        server.createContext("/auth/appLogout", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (loggedIn.remove(client(exchange))) {
                    sendJson(exchange, 0, "已下线");
                } else {
                    sendJson(exchange, 3, "用户未登录");
                }
            }
        });
        server.createContext("/token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "application/json", "{\"code\":0,\"data\":\"" + UUID.randomUUID() + "\"}");
            }
        });
        server.start();
    }

    /** The address of path on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private static String client(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void sendJson(HttpExchange exchange, int code, String msg) throws IOException {
        send(exchange, 200, "application/json", "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
