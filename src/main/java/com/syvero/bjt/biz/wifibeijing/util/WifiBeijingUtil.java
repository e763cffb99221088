package com.syvero.bjt.biz.wifibeijing.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

public class WifiBeijingUtil {

    /**
     * Opens url with params as its query; options are the platform's start options, or null.
     */
    public static void jumpApp(Context context, String url, Bundle options, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()), options);
    }
}
