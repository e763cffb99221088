/*
 * Builds a title bar into a caller's RelativeLayout. The Builder collects a title plus optional
 * back and right actions, and build() adds one styled TextView per part to the container. The
 * returned Header holds no state; the views live only in the container.
 */
package com.syvero.toon.common.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The app's title bar: a back control on the left, the title in the middle and an optional button
 * on the right.
 */
public class Header {

    /**
     * Private, so a Header comes only from Builder.build.
     */
    private Header() {
    }

    public static class Builder {

        private final Activity activity;
        private final RelativeLayout container;
        private String title;
        private View.OnClickListener backListener;
        private String rightText;
        private View.OnClickListener rightListener;

        public Builder(Activity activity, RelativeLayout container) {
            this.activity = activity;
            this.container = container;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setBackButton(View.OnClickListener listener) {
            this.backListener = listener;
            return this;
        }

        public Builder setRightButton(String text, View.OnClickListener listener) {
            this.rightText = text;
            this.rightListener = listener;
            return this;
        }

        /**
         * Each call adds the views again, so calling build twice on one builder doubles the bar.
         */
        public Header build() {
            container.setBackgroundColor(0xFF2E86DE);
            // The title label is always added, even when title is null, which gives an empty
            // centred label.
            addText(title, null, RelativeLayout.CENTER_IN_PARENT);
            if (backListener != null) {
                addText("返回", backListener, RelativeLayout.ALIGN_PARENT_LEFT);
            }
            // The right text alone decides whether the button appears; a null listener leaves it
            // shown but not clickable.
            if (rightText != null) {
                addText(rightText, rightListener, RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            return new Header();
        }

        private void addText(String text, View.OnClickListener listener, int rule) {
            TextView view = new TextView(activity);
            view.setText(text);
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            view.setGravity(Gravity.CENTER);
            // Padding is in raw pixels, so its visible size varies with screen density.
            view.setPadding(30, 24, 30, 24);
            if (listener != null) {
                view.setOnClickListener(listener);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(rule);
            // Added next to the left, right or centre rule so that every label sits vertically
            // centred in the bar.
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            container.addView(view, params);
        }
    }
}
