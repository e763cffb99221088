/*
 * Opens a URL with an ACTION_VIEW intent, so whichever app handles that address shows it.
 */
package com.syvero.toon.citycore.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppDisplayHelper {

    /**
     * Opens the page url.
     */
    public static void openWebView(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
