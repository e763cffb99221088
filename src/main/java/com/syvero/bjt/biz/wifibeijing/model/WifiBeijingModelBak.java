/*
 * Fetches a temporary token over HTTP with OkHttp and exposes it as an RxJava Observable. Each
 * subscription sends one GET to TEMP_TOKEN_URL. OkHttp calls back on its own thread, and every
 * outcome is then posted to the main looper before the subscriber sees it.
 */
package com.syvero.bjt.biz.wifibeijing.model;

import android.os.Handler;
import android.os.Looper;

import com.syvero.bjt.biz.wifibeijing.bean.TokenInPut;
import com.syvero.bjt.biz.wifibeijing.bean.TokenOutPut;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Subscriber;

public class WifiBeijingModelBak {

    /** 反馈的H5页面 */
    public static final String MYWIFI_FEEDBACK_URL = "http://www.mybeijingwlan.com/feedback";
    /** The temporary-token service; a setting, so that a run can point it elsewhere. */
    public static String TEMP_TOKEN_URL = "http://www.mybeijingwlan.com/user/getTempToken";

    /**
     * One client serves every call of this model, so OkHttp's connection pool and dispatcher
     * threads are shared.
     */
    private OkHttpClient client = new OkHttpClient();

    /**
     * Emits the token from the answer's data on the main thread, or an error whose message tells
     * what went wrong.
     */
    public Observable<TokenInPut> getTempToken(TokenOutPut tokenOutPut) {
        // Nothing is sent until someone subscribes, and each subscriber starts its own request.
        return Observable.create(new Observable.OnSubscribe<TokenInPut>() {
            @Override
            public void call(final Subscriber<? super TokenInPut> subscriber) {
                // Created before enqueue so that both callbacks can move the subscriber's events
                // onto the main thread, whatever thread OkHttp uses.
                final Handler handler = new Handler(Looper.getMainLooper());
                Request request = new Request.Builder().url(TEMP_TOKEN_URL).get().build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                subscriber.onError(new IOException("网络异常:" + e.getMessage(), e));
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final int code = response.code();
                        // string() reads the whole body and closes it; doing that here keeps the
                        // network read off the main thread.
                        final String body = response.body().string();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Any status outside 200–299, such as 404, ends in an error that
                                // carries the code, and the body is ignored.
                                if (code < 200 || code >= 300) {
                                    subscriber.onError(new IOException("请求异常 code:" + code));
                                    return;
                                }
                                try {
                                    // Expects a JSON object with a data field; {"data":"abc"}
                                    // emits a TokenInPut holding abc. A body that is not JSON, or
                                    // that has no data field, throws JSONException.
                                    subscriber.onNext(new TokenInPut(new JSONObject(body).getString("data")));
                                    subscriber.onCompleted();
                                } catch (JSONException e) {
                                    // Parse failures also arrive as IOException, so a subscriber
                                    // handles a single error type for network, status and format
                                    // problems.
                                    subscriber.onError(new IOException("解析异常", e));
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
