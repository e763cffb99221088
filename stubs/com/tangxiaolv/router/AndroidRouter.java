/*
 * Stand-in for the tangxiaolv module router, which no registry serves. Every route opens what the
 * app's one route, toon://viewProvider/dialogUtils, shows: an AlertDialog built from the params,
 * with only the buttons given (btnLeftContent, btnRightContent), or one `确定` when none is given,
 * resolved with the index of the button tapped, counting the buttons shown from the left.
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
                final String left = (String) params.get("btnLeftContent");
                String right = (String) params.get("btnRightContent");
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onClick(DialogInterface dialog, int which) {
                        boolean second = which == DialogInterface.BUTTON_POSITIVE && left != null;
                        resolve.call((T) Integer.valueOf(second ? 1 : 0));
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder((Context) params.get("context"))
                        .setTitle((String) params.get("title"))
                        .setMessage((String) params.get("message"));
                if (left != null) {
                    builder.setNegativeButton(left, listener);
                }
                if (right != null || left == null) {
                    builder.setPositiveButton(right != null ? right : "确定", listener);
                }
                builder.show();
            }
        };
    }
}
