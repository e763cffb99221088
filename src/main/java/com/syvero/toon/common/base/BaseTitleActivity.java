/*
 * Builds each screen's layout in code. A vertical root holds a header container on top and the
 * subclass's content below, and the content fills the rest. The subclass then attaches its
 * listeners.
 */
package com.syvero.toon.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvero.toon.common.ui.view.Header;

/**
 * A screen with the app's header above its content.
 */
public abstract class BaseTitleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout headerContainer = new RelativeLayout(this);
        // The container is filled before it is added to the root; the returned Header is not kept.
        onCreateHeader(headerContainer);
        root.addView(headerContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A height of 0 with weight 1 makes the content take all the height that the header
        // leaves.
        root.addView(onCreateContentView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Runs after setContentView, so overrides can find the content's views.
        setViewListener();
    }

    /**
     * Fills container with the screen's header.
     */
    public abstract Header onCreateHeader(RelativeLayout container);

    public abstract View onCreateContentView();

    /**
     * Wires the content's listeners, after the content view exists.
     */
    public void setViewListener() {
    }

    public void requestPermissions(String... permissions) {
        // Always passes request code 0, so results for these requests arrive with code 0.
        requestPermissions(permissions, 0);
    }
}
