/*
 * Sends form-encoded login and logout requests to an authentication endpoint, using the AC IP,
 * user IP and MAC taken from an AuthenticationItem, and reports the outcome to a NetWorkStatus
 * callback. getInstance creates one shared instance that holds a single OkHttpClient and the
 * Handler on whose thread results are delivered. Both requests build their body with buildFormBody
 * and run asynchronously. They parse the JSON reply's "code" and "msg" into shared fields, then
 * call onSuccess when code is 0 and onFail otherwise. login and logout each store their callback
 * in a field before sending, so a later call of the same kind replaces the callback that an
 * earlier pending reply will use.
 */
package com.pelvario.auth;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pelvario.net.AuthenticationItem;
import com.pelvario.net.NetConstant;
import com.pelvario.wifi.NetWorkStatus;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http认证客户端
 */
public class AuthClient {

    /**
     * Created on the first getInstance call, and keeps the Handler passed on that call.
     */
    private static AuthClient instance;
    private final OkHttpClient client;
    /**
     * These three fields are written on OkHttp's callback thread and read inside runnables posted
     * to handler, so a runnable sees whatever value the field holds when it runs.
     */
    private Response response;
    private int responseCode;
    private String responseMessage;
    private NetWorkStatus loginCallback;
    private NetWorkStatus logoutCallback;
    private Handler handler;

    private AuthClient(Handler handler) {
        this.handler = handler;
        client = new OkHttpClient();
    }

    /**
     * Only the first call's handler is kept; later calls return the existing instance and ignore
     * the handler they pass.
     */
    public static AuthClient getInstance(Handler handler) {
        if (instance == null) {
            instance = new AuthClient(handler);
        }
        return instance;
    }

    /**
     * userPhone falls back to appId when phone is null or empty; for example phone "" and appId
     * "A1" send userPhone "A1".
     */
    public FormBody buildFormBody(String phone, String appId, String signKey, String userMac, String userIp, String acIp) {
        return new FormBody.Builder()
                .add("userPhone", TextUtils.isEmpty(phone) ? appId : phone)//手机号
                .add("appId", appId)//配置AppId
                .add("appKey", signKey)//配置签名key
                .add("userMac", userMac)//用户设备Mac
                .add("userip", userIp)//用户IP
                .add("acip", acIp)//AC IP
                .add("token", "YOUR_TOKEN")
                .build();
    }

    public void login(AuthenticationItem item, NetWorkStatus callback, String appId, String signKey, String phone) {
        this.loginCallback = callback;
        // The three network fields must all be present; otherwise no request is sent and
        // onFail(-2) is called at once on the calling thread rather than through handler.
        if (item != null && item.getWlanacip() != null && item.getWlanuserip() != null && item.getWlanusermac() != null) {
            String acIp = item.getWlanacip();
            String userIp = item.getWlanuserip();
            String userMac = item.getWlanusermac();

            FormBody formBody = buildFormBody(phone, appId, signKey, userMac, userIp, acIp);

            Log.i("OkHttpUtil", "login: " + formBody.toString());
            Request request = new Request.Builder()
                    .url(NetConstant.WIFI_AUTH_URL + "appLogin")
                    .post(formBody)
                    .build();
            // enqueue returns immediately and OkHttp calls the Callback on its own worker thread,
            // so every result is posted to handler before reaching loginCallback.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    e.printStackTrace();
                    Log.i("OkHttpUtil", "onFailure: " + e.getMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // -4 marks a transport failure such as no connection or a timeout.
                            loginCallback.onFail(-4, "网络异常:" + e.getMessage());
                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    AuthClient.this.response = response;

                    // string() consumes the whole body, so it is read once and kept in result for
                    // both logging and parsing.
                    String result = AuthClient.this.response.body().string();
                    Log.i("OkHttpUtil", "onResponse: " + AuthClient.this.response.code());
                    Log.i("OkHttpUtil", "onResponse: " + result);
                    // isSuccessful covers statuses 200 to 299; any other status takes the -3
                    // branch below.
                    if (AuthClient.this.response.isSuccessful()) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = NBSJSONObjectInstrumentation.init(result);
                            // optInt returns 0 when "code" is missing or not numeric, and a reply
                            // without a code is therefore treated as success.
                            AuthClient.this.responseCode = jsonObject.optInt("code");
                            AuthClient.this.responseMessage = jsonObject.optString("msg");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (AuthClient.this.responseCode == 0) {
                                        loginCallback.onSuccess("authok");
                                    } else {
                                        loginCallback.onFail(AuthClient.this.responseCode, AuthClient.this.responseMessage);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // -1 marks a reply body that is not a valid JSON object.
                                    loginCallback.onFail(-1, "解析异常");
                                }
                            });
                        }

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reports the HTTP status; for example a 502 reply gives "请求异常
                                // code:502".
                                loginCallback.onFail(-3, "请求异常 code:" + AuthClient.this.response.code());
                            }
                        });

                    }
                }
            });
        } else {
            loginCallback.onFail(-2, "无法获取wifi信息");
        }
    }

    /**
     * Sends the same fields as login to the "appLogout" path. logoutCallback is called only for
     * 200 to 299 replies; transport failures and other statuses are only logged.
     */
    public void logout(AuthenticationItem item, NetWorkStatus callback, String appId, String signKey, String phone) {
        this.logoutCallback = callback;
        String acIp = item.getWlanacip();
        String userIp = item.getWlanuserip();
        String userMac = item.getWlanusermac();


        FormBody formBody = buildFormBody(phone, appId, signKey, userMac, userIp, acIp);

        Request request = new Request.Builder()
                .url(NetConstant.WIFI_AUTH_URL + "appLogout")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("OkHttpUtil", "onFailure: ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("OkHttpUtil", "onResponse: " + response.code());
                Log.i("OkHttpUtil", "onResponse: " + result);
                if (response.isSuccessful()) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = NBSJSONObjectInstrumentation.init(result);
                        // These are the same responseCode and responseMessage fields that login
                        // writes.
                        AuthClient.this.responseCode = jsonObject.optInt("code");
                        AuthClient.this.responseMessage = jsonObject.optString("msg");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (AuthClient.this.responseCode == 0) {
                                    logoutCallback.onSuccess("authok");
                                } else {
                                    logoutCallback.onFail(AuthClient.this.responseCode, AuthClient.this.responseMessage);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                logoutCallback.onFail(-1, "解析异常");
                            }
                        });
                    }

                }
            }
        });
    }

}
