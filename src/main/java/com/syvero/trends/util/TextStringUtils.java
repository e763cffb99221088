package com.syvero.trends.util;

import android.graphics.Paint;
import android.widget.TextView;

public class TextStringUtils {

    /**
     * Returns text with a line break wherever the next character would pass width in textView's
     * paint.
     */
    public static String autoSplitText(float width, TextView textView, String text) {
        Paint paint = textView.getPaint();
        StringBuilder sb = new StringBuilder();
        float lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            float charWidth = paint.measureText(text, i, i + 1);
            if (lineWidth + charWidth > width && lineWidth > 0) {
                sb.append('\n');
                lineWidth = 0;
            }
            sb.append(text.charAt(i));
            lineWidth += charWidth;
        }
        return sb.toString();
    }
}
