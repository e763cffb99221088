/*
 * Draws one circle behind the children that grows and fades from the centre. An endlessly
 * repeating animator drives it, and its updates only trigger redraws.
 */
package com.syvero.bjt.biz.wifibeijing.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A container with a ripple that spreads behind its children, from its centre, until
 * stopRippleAnimation is called.
 */
public class RippleBackground extends RelativeLayout {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A layout skips onDraw by default, so without this the ripple would never paint.
        setWillNotDraw(false);
        paint.setColor(0xFF2E86DE);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        // Starts in the constructor, so the ripple runs from creation on.
        animator.start();
    }

    public void stopRippleAnimation() {
        animator.cancel();
        // Redraws once after cancel so that onDraw sees the animator stopped and leaves the circle
        // out.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator.isRunning()) {
            float fraction = animator.getAnimatedFraction();
            // Alpha falls from 100 to 0 as the fraction goes from 0 to 1; at 0.5 it is 50.
            paint.setAlpha((int) (100 * (1 - fraction)));
            // The radius grows to half the shorter side; a 400 by 300 view at 0.5 gets 300 / 2 ×
            // 0.5 = 75.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f * fraction, paint);
        }
    }
}
