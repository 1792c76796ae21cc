/*
 * Linear layout that reveals its children from left to right. The first draw renders the children
 * and captures them in the drawing cache. Each later draw copies the left progress percent of that
 * cache into a new bitmap and paints it. start animates progress from 1 to 100 over three seconds,
 * invalidating on each step, and isFinish reports reaching 100. Because the cache is captured
 * once, later changes to the children do not appear.
 */
package com.sydeto.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ProgressLayout extends LinearLayout {
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Bitmap sourceCache;
  private Bitmap clippedBitmap;
  private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Percentage from 1 to 100 of the cached width to show.
   */
  private int progress = 1;
  private ValueAnimator progressAnimator;
  private Animator.AnimatorListener listener;

  public ProgressLayout(Context context) {
    this(context, null);
  }

  public ProgressLayout(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }


  public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
  }

  public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
  }

  /**
   * Works before or after start: before, start attaches the stored listener; after, it is added to
   * the running animator at once.
   */
  public void setListener( Animator.AnimatorListener listener) {
    this.listener = listener;
    if (progressAnimator != null) {
      progressAnimator.addListener(listener);
    }
  }

  public void start() {
    progressAnimator = ValueAnimator.ofInt(1, 100);
    progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // Each animated value is stored and followed by invalidate, so dispatchDraw redraws with
        // the new width.
        progress = (Integer) animation.getAnimatedValue();
        invalidate();
      }
    });
    if (listener != null) {
      progressAnimator.addListener(listener);
    }
    progressAnimator.setDuration(3000);
    progressAnimator.start();
  }

  public boolean isFinish() {
    return progress == 100;
  }


  @Override
  protected void dispatchDraw(Canvas canvas) {
    // The children are drawn once into a cache, then revealed by progress
    if (sourceCache == null) {
      // On this first pass the children are drawn directly to the canvas, and the clipped copy
      // below is painted over them as well.
      super.dispatchDraw(canvas);
      buildDrawingCache();
      sourceCache = getDrawingCache();
    }
    // A new bitmap is allocated on every draw.
    clippedBitmap = clipBitmap(sourceCache.getWidth(), sourceCache.getHeight());
    canvas.drawBitmap(clippedBitmap, 0, 0, paint);
  }

  private Bitmap clipBitmap(int scaleBitmapWidth, int scaleBitmapHeight) {
    // The width is scaled by progress with integer math; for example, 300 px at 37 gives 111 px.
    // Math.max keeps it at least 1, since createBitmap rejects a width of 0, which 50 px at
    // progress 1 would give.
    int w = Math.max(1, scaleBitmapWidth * progress / 100);
    Bitmap bitmap = Bitmap.createBitmap(w, scaleBitmapHeight, Bitmap.Config.ARGB_8888);
    Canvas localCanvas = new Canvas(bitmap);
    // The full cache is drawn at the origin, and anything past the bitmap's width falls outside it
    // and is dropped.
    localCanvas.drawBitmap(sourceCache, 0, 0, null);
    return bitmap;
  }

}
