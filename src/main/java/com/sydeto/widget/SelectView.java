/*
 * View that strokes a check mark. onMeasure sets up a 2 dp round-capped stroke paint and rebuilds
 * the path from the measured size on every measure pass, and onDraw draws that path.
 */
package com.sydeto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.calbenia.util.DimenUtil;

public class SelectView extends View {
    public SelectView(Context context) {
        super(context);
    }

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        paint.setStrokeWidth(DimenUtil.dpToPx(2.0F));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Check mark: a short stroke down to the bottom, then a long one up to the right
        path.reset();
        // With 2 dp taken as 6 px on a 100 by 60 view, the first stroke runs from (6, 24) to (40,
        // 54) and the second from (42, 54) to (94, 6).
        path.moveTo(DimenUtil.dpToPx(2.0F), (float) (height * 0.4));
        path.lineTo((float) (width * 0.4), height - DimenUtil.dpToPx(2.0F));
        path.moveTo((float) (width * 0.4 + DimenUtil.dpToPx(2.0F) / 3.0F), height - DimenUtil.dpToPx(2.0F));
        path.lineTo(width - DimenUtil.dpToPx(2.0F), DimenUtil.dpToPx(2.0F));

    }

    /**
     * These fields are initialised when the object is constructed, before any onMeasure call uses
     * them.
     */
    Path path = new Path();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}
