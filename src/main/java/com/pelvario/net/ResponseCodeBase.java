/*
 * Base for controllers that fetch one URL through a Net instance and handle the reply on the
 * thread that created them. setUrl stores the target, and excute runs the request on a new thread
 * after a half-second pause. Net's delegate callback is then reposted through handler to the
 * subclass's onResponseData. Subclasses also get helpers that read the Location header from a
 * reply, take text from the first matching HTML tag, and turn a portal URL's query parameters into
 * an AuthenticationItem.
 */
package com.pelvario.net;

import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

/**
 * 所有的网络操作控制基类
 */
public abstract class ResponseCodeBase implements Net.OnNetDelegate {

    public static final int SUCCESS = 1000;
    public static final int FAILED = 10001;
    public ResponseCodeDelegate delegate = null;
    protected Context context;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the object must be built on
     * a thread that has one; onResponseData runs on that thread.
     */
    protected Handler handler = new Handler();
    private Net net = null;
    private String url = null;

    public ResponseCodeBase(Context context) {
        this.context = context;
        net = new Net();
        // Net reports its results back through onNetResponseData below.
        net.delegate = this;
    }

    /**
     * Returns the plain text of the first tag named tag that carries every attribute/value pair in
     * attributes. Returns null when there is no match or when parsing fails.
     */
    public String getTagContent(String str, String tag, Map<String, String> attributes) {
        Parser parser = Parser.createParser(str, "UTF-8");
        TagNameFilter tagNameFilter = new TagNameFilter(tag);
        List<NodeFilter> filters = new ArrayList<NodeFilter>();
        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                filters.add(new HasAttributeFilter(entry.getKey(), entry.getValue()));
            }
        }
        // The tag-name filter goes first, ahead of the attribute filters, and AndFilter accepts
        // only nodes that pass every filter.
        filters.add(0, tagNameFilter);

        AndFilter filter = new AndFilter(filters.toArray(new NodeFilter[filters.size()]));
        try {
            NodeList nodes = parser.parse(filter);
            if (nodes.size() == 0)
                return null;
            return nodes.elementAt(0).toPlainTextString();
        } catch (ParserException e) {

        }
        return null;

    }

    public void excute() {

        // Each call starts a new thread. If no URL has been accepted by setUrl, the thread ends
        // after the pause without sending anything.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    Log.i("zll", "excute : " + url);
                    if (url != null)
                        net.excute(url);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public abstract String getParserData(Object item);

    protected String headerMap(Map<String, List<String>> map) {
        if (map != null) {
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                String key = entry.getKey();
                List<String> vals = entry.getValue();
                if (key != null) {
                    if (key.equals("Location") || key.equals("location")) {
                        return vals.get(0).replace(" ", "");
                    }
                }

            }

            List<String> values = map.get("location");
            if (values == null) {
                Log.e("zll", "Key 'Server' is not found!");
            } else {
                for (String str : values)
                    Log.e("zll", str);
            }
        }

        // Null when the map is null or has no Location key in either of those two spellings.
        return null;
    }

    public abstract void onResponseData(Map<String, List<String>> headMap, String body, int respCode);

    @Override
    public void onNetResponseData(final Map<String, List<String>> headMap, final String body,
                                  final int respCode) {
        // Net calls this on the network thread, so the call is handed to handler and
        // onResponseData runs on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onResponseData(headMap, body, respCode);

            }
        });
    }

    /**
     * 解析登录URL 磁栅数据
     *
     * @param url : 原始信息
     * @return item
     */
    protected AuthenticationItem parserItem(String url) {

        Log.d("zll", "parserItem  url  :  " + url);
        if (url == null)
            return null;
        AuthenticationItem item = null;
        // Reads the query parameters of the portal URL by name.
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
        StringBuilder address = new StringBuilder();
        try {
            URL portalUrl = new URL(url);
            String protocol = portalUrl.getProtocol();
            String host = portalUrl.getHost();
            int port = portalUrl.getPort();
            if (host != null && protocol != null) {
                address.append(protocol);
                address.append("://");
                address.append(host);

                if (port != -1) {
                    address.append(":");
                    address.append(port);
                }

                address.append("/");
            }
            Log.i("zll","address : " + address.toString());
        } catch (MalformedURLException e) {
            // A malformed URL leaves address empty, but the item is still filled from the query
            // parameters.
            e.printStackTrace();
        }

        item = new AuthenticationItem();
        item.setUrl(address.toString());
        item.setWlanacip(sanitizer.getValue("wlanacip"));
        // Each field uses its "wlan" parameter name first and falls back to the alternative name,
        // for example user-ip, when the first one is absent or empty.
        item.setWlanuserip(TextUtils.isEmpty(sanitizer.getValue("wlanuserip")) ? sanitizer.getValue("user-ip") : sanitizer.getValue("wlanuserip"));
        item.setWlanapmac(TextUtils.isEmpty(sanitizer.getValue("wlanapmac")) ? sanitizer.getValue("ap-mac") : sanitizer.getValue("wlanapmac"));
        item.setWlanusermac(TextUtils.isEmpty(sanitizer.getValue("wlanusermac")) ? sanitizer.getValue("user-mac") : sanitizer.getValue("wlanusermac"));
        item.setSsid(sanitizer.getValue("ssid"));
        item.setWlanacname(TextUtils.isEmpty(sanitizer.getValue("wlanacname")) ? sanitizer.getValue("ac-serialno") : sanitizer.getValue("wlanacname"));

        return item;
    }

    public void setUrl(String url) {
        // url must be non-null. Any string containing "http" is accepted; other strings are
        // ignored and the previous URL is kept.
        if (url.contains("http") || url.contains("https"))
            this.url = url;
        Log.w("zll", "setUrl " + url);
    }

    public interface ResponseCodeDelegate {
        void onNetResponseCode(int code, AuthenticationItem item);
    }
}
