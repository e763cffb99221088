/*
 * Stand-in for the tangxiaolv module router, which no registry serves. Every route opens what the
 * app's one route, toon://viewProvider/dialogUtils, shows: an AlertDialog built from the params,
 * resolved with the index of the button tapped (0 left, 1 right).
 */
package com.tangxiaolv.router;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tangxiaolv.router.operators.CPromise;

import java.util.HashMap;

public class AndroidRouter {

    public static CPromise open(String scheme, String host, String path, final HashMap<String, Object> params) {
        return new CPromise() {
            @Override
            public <T> void call(final Resolve<T> resolve) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onClick(DialogInterface dialog, int which) {
                        resolve.call((T) Integer.valueOf(which == DialogInterface.BUTTON_POSITIVE ? 1 : 0));
                    }
                };
                new AlertDialog.Builder((Context) params.get("context"))
                        .setTitle((String) params.get("title"))
                        .setMessage((String) params.get("message"))
                        .setNegativeButton(word(params.get("btnLeftContent"), "取消"), listener)
                        .setPositiveButton(word(params.get("btnRightContent"), "确定"), listener)
                        .show();
            }
        };
    }

    private static String word(Object content, String fallback) {
        return content != null ? (String) content : fallback;
    }
}
