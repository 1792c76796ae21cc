/*
 * Draws a vertical wheel of strings, by default the digits 0 to 9. The selected item is centred,
 * and the other items shrink and fade with their distance from the centre. startPickerAnimation
 * scrolls the wheel in 50 ms steps, and a later setSelectedStr makes it stop. The next step then
 * centres the matching item, notifies the listener and resets the scroll state. The list is
 * rotated in place instead of moving an index, so the centre item is kept at index size/2.
 */
package com.calbenia.vpn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 自定义双向滚动选择控件，
 */

public class AutoPickerView extends View {

    public static final String TAG = "PickerView";

    /**
     * 内部滑动间距
     */
    public static final float MARGIN_ALPHA = 2.8f;

    /**
     * 数据
     */
    private List<String> items;
    /**
     * 选中的索引
     */
    private int selectedIndex;

    /**
     * 绘制画笔
     */
    private Paint textPaint;

    private int viewWidth;

    private int viewHeight;

    private int selectedValue;

    private OnSelectListener selectListener;

    /**
     * 滚动次数
     */
    private int tickCount;
    /**
     * 已完成测量
     */
    private boolean ready = false;

    /**
     * 滚动速率的增量
     */
    private float accelJitter = 2f;

    /**
     * 文字的Color值
     */
    private int textColor = Color.parseColor("#FFFFFF");

    /**
     * 0x01 means spinning, 0x02 means a target is set and the next step stops there, and 0x03
     * means idle.
     */
    private int animState = 0x03;

    /**
     * 最大alpha, 选中文字的透明度
     */
    private float maxAlpha = 255f;
    /**
     * 选中文字的大小
     */
    private float maxTextSize = 80f;
    /**
     * 未选中文字的透明度
     */
    private float minAlpha = 120f;
    /**
     * 未选中文字的大小
     */
    private float minTextSize = 40f;
    /**
     * 滑动偏移量
     */
    private float scrollOffset = 0;
    /**
     * 滑动速率
     */
    private float scrollSpeed = 20;

    public AutoPickerView(Context context) {
        super(context);
        init();
    }

    public AutoPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animHandler != null) {
            animHandler.removeCallbacksAndMessages(null);
            animHandler = null;
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready) {
            drawItems(canvas);
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Sizes follow the height. A 320 px view gets 80 px selected text and 40 px for the
        // others, which gives a row spacing of 2.8 × 40 = 112 px.
        maxTextSize = viewHeight / 4.0f;
        minTextSize = maxTextSize / 2f;
        ready = true;
        invalidate();
    }

    public void setData(List<String> datas) {
        items = datas;
        selectedIndex = items.size() / 2;
        invalidate();
    }

    public void setDisplayNum(int selectedNumber) {
        this.selectedValue = selectedNumber;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public void setSelectedStr(String text) {
        // Integer.valueOf throws on non-numeric text. While spinning, only the value is stored and
        // the pending step does the stop; when idle, the wheel scrolls at once.
        selectedValue = Integer.valueOf(text);
        if (animState == 0x01) {
            animState = 0x02;
        }

        if (animState == 0x03) {
            scrollToValue(text);
        }

    }

    public void startPickerAnimation() {
        animState = 0x01;
        selectedValue = 0;
        animateStep();
    }

    private void drawItems(Canvas canvas) {
        if (items == null || selectedIndex > items.size() / 2) {
            fillDefaultData();
        }

        // Example: for a 320 px view, v0 is 80. An offset of 40 gives scale 0.75, a size of 40 ×
        // 0.75 + 40 = 70 and an alpha of about 221.
        float scale = computeCurve(viewHeight / 4.0f, scrollOffset);

        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        textPaint.setTextSize(size);
        textPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        // Subtracting the mean of the font's negative top and its bottom centres the glyphs
        // vertically on y.
        float baseLine = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        canvas.drawText(items.get(selectedIndex), x, baseLine, textPaint);

        // Every item is drawn each frame. Rows more than viewHeight/4 from the centre get scale 0,
        // and so the minimum size and alpha.
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }

        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    private void drawItem(Canvas canvas, int rowNumber, int type) {
        // The offset is added for rows below (type 1) and subtracted for rows above (type -1), so
        // a positive offset moves the whole column down.
        float d = MARGIN_ALPHA * minTextSize * rowNumber + type * scrollOffset;
        float scale = computeCurve(viewHeight / 4.0f, d);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        textPaint.setTextSize(size);
        textPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        //根据当前的 scale 应用不同的透明度和字体大小.
        float y = (float) (viewHeight / 2.0 + type * d);
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        float baseLine = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + type * rowNumber), (float) (viewWidth / 2.0), baseLine,
                textPaint);
    }

    private void init() {
        items = new ArrayList<>();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);

        if (items == null || items.isEmpty()) {
            fillDefaultData();
        }
        randomizeAccel();
    }

    private void fillDefaultData() {
        List<String> defaultData = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            defaultData.add("" + i);
        }
        setData(defaultData);
        setSelectedPosition(0);
    }

    private void randomizeAccel() {
        Random random = new Random();
        // nextFloat lies in [0, 1), so 3 to 6 is added and accelJitter ends in the range (5, 8].
        accelJitter += (6.0f - 6.0f * random.nextFloat() / 2.0f);
    }

    private void rotateForward() {
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    private void rotateBackward() {
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    private float computeCurve(float v0, float d) {
        // Falls off with the square of the distance: 1 at the centre, 0.75 at half of v0, and
        // clamped to 0 from v0 outward.
        float c = (float) ((1.0 - Math.pow(d / v0, 2.0)));
        if (c < 0.0f) {
            c = 0.0f;
        }
        return c;
    }

    private void notifySelected() {
        if (selectListener != null) {
            selectListener.onSelect(items.get(selectedIndex));
        }
    }

    private void resetState() {
        animState = 0x03;
        selectedValue = 0;
        scrollOffset = 0.0f;
        tickCount = 0;
        scrollSpeed = 20;
    }

    private void setSelectedPosition(int selectedPosition) {
        selectedIndex = selectedPosition;
        // Rotates until the chosen item sits at size/2. Example: with ten digits and "0" at index
        // 0, c is 5. Five backward rotations give 5,6,7,8,9,0,1,2,3,4, with selectedIndex 5.
        int c = items.size() / 2 - selectedIndex;
        if (c < 0) {
            for (int i = 0; i < -c; i++) {
                rotateForward();
                selectedIndex--;
            }
        }
        if (c > 0) {
            for (int i = 0; i < c; i++) {
                rotateBackward();
                selectedIndex++;
            }
        }
        invalidate();
    }

    /**
     * Posts the 50 ms steps. Clearing it on detach stops animateStep from scheduling any more.
     */
    Handler animHandler = new Handler() {

        @Override public void handleMessage(Message msg) {
            if (Math.abs(scrollOffset) < 6) {
                resetState();
            } else {
                float step = scrollOffset / Math.abs(scrollOffset);
                scrollOffset -= (step * 6f);
            }
            invalidate();
        }
    };

    private void animateStep() {
        tickCount++;

        // At 50 ms per tick, the speed grows over ticks 1 to 9. From 2.5 s to 3 s it shrinks, but
        // only while above 50.
        if (tickCount * 50 < 500) {
            scrollSpeed += accelJitter;
        } else if (tickCount * 50 >= 2500 && tickCount * 50 < 3000) {
            if (scrollSpeed > 50) {
                scrollSpeed -= accelJitter;
            }
        }

        scrollOffset += scrollSpeed;

        // When the offset passes half a row (56 px for minTextSize 40), the list rotates one item
        // and the offset moves back a full row, so the motion looks continuous. At most one
        // rotation happens per step.
        float d = MARGIN_ALPHA * minTextSize / 2.0f;
        if (scrollOffset > d) {
            rotateBackward();
            scrollOffset -= (MARGIN_ALPHA * minTextSize);
        } else if (scrollOffset < -d) {
            rotateForward();
            scrollOffset += (MARGIN_ALPHA * minTextSize);
        }

        if (animHandler != null) {
            animHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    // In state 0x03 neither branch runs, so the chain of steps ends.
                    if (animState == 0x01) {
                        animateStep();
                    }

                    if (animState == 0x02) {
                        scrollToValue(selectedValue + "");
                    }

                }
            }, 50);
        }

        invalidate();
    }

    private void scrollToValue(String number) {
        // Each matching item is centred in turn. With no match, the position is kept, but the
        // listener is still notified and the state reset.
        for (int k = 0; k < items.size(); k++) {
            if (items.get(k).equals(number)) {
                setSelectedPosition(k);//设置选中位置
            }
        }
        notifySelected();//通知监听者
        resetState();//重置控件内部状态
    }

    public interface OnSelectListener {
        void onSelect(String selectedStr);
    }
}
