/*
 * Performs a single GET without following redirects and passes the response headers, body text and
 * status code to an OnNetDelegate, so a 3xx reply reaches the delegate instead of its target.
 * excute picks the transport: HttpURLConnection on API level 19 (KITKAT) and below, and OkHttp
 * above it. Both paths request urlStr, which excute replaces only when given a non-empty argument.
 * Both read the body through getHtmlStr. The requests block the calling thread, so excute has to
 * run off the Android main thread; because it is synchronized, one instance runs one request at a
 * time.
 */
package com.pelvario.net;

import android.os.Build;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求类
 */
@NBSInstrumented
public class Net {

    public OnNetDelegate delegate;
    private HttpURLConnection httpConnection;
    private URL url = null;

    /**
     * The target that both request paths use; it keeps its value across calls until excute
     * receives another non-empty URL.
     */
    private String urlStr = "http://www.baidu.com";
    /**
     * Last status read by excuteWithSys; it starts at -1, is never reset, and is what the error
     * path reports.
     */
    private int code = -1;

    private void excuteOkHttp(String url) {
        Log.e("zll", "response  excuteOkHttp :  " + url);

        // A new client is built on each call, with a 30 second connect timeout. Redirects are
        // disabled for http and https alike, so a 3xx status and its Location header come back as
        // is.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
        // Requests urlStr; the url parameter appears only in the log line above.
        Request request = new Request.Builder()
                .url(urlStr)
                .get()//默认就是GET请求，可以不写
                .build();
        Call call = client.newCall(request);
        try {
            // execute blocks until the response headers arrive or an IOException is thrown.
            Response response = call.execute();
            int responseCode = response.code();
            Log.e("zll", "excuteOkHttp code  " + responseCode);
            Log.e("zll", "excuteOkHttp headers  " + response.headers() + responseCode);
            InputStream stream = response.body().byteStream();
            if (delegate != null) {
                delegate.onNetResponseData(response.headers().toMultimap(), getHtmlStr(stream), response.code());
            }

            stream.close();

        } catch (IOException e) {
            // On failure this path only logs, so the delegate receives no call; excuteWithSys
            // reports failures to it instead.
            e.printStackTrace();
            Log.e("zll", "excuteOkHttp e  " + e);
        }

    }

    private void excuteWithSys(String url) {
        try {
            Log.e("zll", "response excuteWithSys :  " + url);
            this.url = new URL(urlStr);
            httpConnection = (HttpURLConnection) NBSInstrumentation.openConnection(this.url.openConnection());
            httpConnection.setRequestMethod("GET");
            httpConnection.setReadTimeout(5000);
            httpConnection.setConnectTimeout(5000);
            httpConnection.setInstanceFollowRedirects(false);
            // getResponseCode opens the connection and sends the request; code is stored before
            // the body is read, so the error path can report it.
            code = httpConnection.getResponseCode();

            Log.e("zll", "requsetData redirect :  " + httpConnection.getURL().toString() + " " + code);
            // For a status of 400 or above, getInputStream throws IOException, so such replies
            // reach the delegate as null headers, a null body and the status.
            InputStream inputStream = httpConnection.getInputStream();
            headerMap(httpConnection.getHeaderFields());
            if (delegate != null) {
                delegate.onNetResponseData(httpConnection.getHeaderFields(), getHtmlStr(inputStream), httpConnection.getResponseCode());
            }
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            if (delegate != null) {
                delegate.onNetResponseData(null, null, code);
            }
        } finally {
            // Runs on success and on failure, so the connection is always released.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
    }

    private String getHtmlStr(InputStream inputStream) {
        try {
            // Decodes with the platform default charset.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer sb = new StringBuffer();
            String str;
            // readLine strips line endings, so the lines are joined without separators; for
            // example "a\nb" becomes "ab".
            while ((str = bufferedReader.readLine()) != null) {
                sb.append(str);
            }
            inputStreamReader.close();
            Log.e("zll", "body : " + sb.toString());
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returned only when reading fails, in which case the delegate gets a null body.
        return null;
    }

    /**
     * Debug output: prints every header to standard output, then the values of the "Server"
     * header.
     */
    private void headerMap(Map<String, List<String>> map) {
        System.out.println("显示响应Header信息...\n");
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            System.out.println("Key : " + entry.getKey() + " ,Value : " + entry.getValue());
        }

        System.out.println("\n使用key获得响应Header信息 \n");
        List<String> values = map.get("Server");
        if (values == null) {
            System.out.println("Key 'Server' is not found!");
        } else {
            for (String str : values)
                System.out.println(str);
        }
    }

    /**
     * excute request network data
     *
     * @param url : target url
     */
    public synchronized void excute(String url) {
        // A null or empty argument keeps the previous urlStr; for example excute("") fetches the
        // last URL again.
        if (url != null && !url.equals(""))
            this.urlStr = url;
        final int currentapiVersion = Build.VERSION.SDK_INT;
        Log.e("zll", "currentapiVersion : " + currentapiVersion);
        if (currentapiVersion <= Build.VERSION_CODES.KITKAT) {
            excuteWithSys(url);
        } else {
            excuteOkHttp(url);
        }
    }

    public interface OnNetDelegate {
        void onNetResponseData(Map<String, List<String>> headMap, String body, int respCode);
    }
}
