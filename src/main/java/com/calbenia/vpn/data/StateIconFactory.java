/*
 * Draws 48 dp circular icons filled with a fixed blue. getRegionIcon draws the region text
 * centered in white on a freshly made default icon, and a null region leaves the plain circle.
 */
package com.calbenia.vpn.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.calbenia.util.DimenUtil;

public class StateIconFactory {

    public static Bitmap getRegionIcon(Context context, String region) {
        Bitmap bitmap = getDefaultIcon(context);
        if (region != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            // Text size is half the icon height.
            paint.setTextSize(bitmap.getHeight() / 2f);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // The baseline y = (h - ascent - descent) / 2 centers the glyphs vertically, with
            // ascent negative. For example, h=144, ascent=-67 and descent=18 give 96.5.
            new Canvas(bitmap).drawText(region, bitmap.getWidth() / 2f,
                    (bitmap.getHeight() - metrics.ascent - metrics.descent) / 2f, paint);
        }
        return bitmap;
    }

    public static Bitmap getDefaultIcon(Context context) {
        int size = DimenUtil.dpToPx(48);
        // A new mutable bitmap on each call, so drawing region text never alters another icon.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#3AAFFD"));
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }
}
