/*
 * Draws concentric rings that grow from the view's center and fade with size. init stores the
 * start position and width given by the caller. start derives the ring spacing and alpha step, and
 * on its first call runs an endless one-second linear animation of offset. Each repeat adds a
 * ring, up to five. Attaching and detaching restart and cancel the animator. init must be called
 * before start, or the spacing stays 0.
 */
package com.sydeto.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveView extends View {
    private Paint paint;
    private int offset;
    private int waveWidth;
    private int startX;
    private int baseOffset;
    private int width;
    private int alphaStep;
    /**
     * Number of rings drawn, from 1 to 5.
     */
    private int ringCount = 1;
    private int alphaShift;
    private boolean animating;
    private ObjectAnimator animator;

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }


    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#3AAFFD"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
    }

    private void startAnimation() {
        animating = true;
        // Drives setOffset through the "offset" property
        animator = ObjectAnimator.ofInt(this, "offset", baseOffset, baseOffset + waveWidth);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Adds one ring per completed cycle, stopping at 5.
                if (ringCount < 5) {
                    ringCount++;
                }
            }
        });
        animator.setDuration(1000);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A reattached view restarts the animator from its first value; animating stays true
        // across detach.
        if (animating) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animating) {
            animator.cancel();
        }
    }

    @Keep
    public void setOffset(int offset) {
        this.offset = offset;
        // Skips the division when waveWidth is 0, which happens when startX is below 9.
        if (waveWidth > 0) {
            // Goes from 0 to alphaStep over one cycle; for example, waveWidth 20, alphaStep 21 and
            // offset 10 past base give 10 * 21 / 20 = 10.
            alphaShift = (offset - baseOffset) * alphaStep / waveWidth;
        }
        invalidate();
    }

    public void start() {
        // Spacing is one ninth of startX, for example 180 gives 20. The alpha step is 64 / 3 = 21
        // by integer division. Both are recomputed on every call, but baseOffset only before the
        // first animation.
        waveWidth = startX / 9;
        alphaStep = 64 / 3;
        if (!animating) {
            // The innermost ring starts at half the width passed to init, so it begins at that
            // radius.
            baseOffset = width / 2;
            startAnimation();
        }
    }

    public void init(int startX, int width) {
        this.startX = startX;
        this.width = width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Outer rings fade out as they grow
        for (int i = 0; i < ringCount; i++) {
            // Each ring is 21 dimmer than the one inside it; with a shift of 10, ring 2 gets 64 -
            // 42 - 10 = 12, and ring 3 goes negative and is clamped to 0.
            int alpha = 64 - alphaStep * i - alphaShift;
            if (alpha < 0) {
                alpha = 0;
            }
            paint.setAlpha(alpha);
            // Radius grows by one spacing per ring index, centred on the measured size using
            // integer halves.
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, offset + waveWidth * i, paint);
        }
    }
}
