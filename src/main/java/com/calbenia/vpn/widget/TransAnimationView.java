/*
 * Builds, in code, a horizontal row with a star image and a small grey count label on a
 * transparent background. startStarTwinkle sets the count, plays the star_twinkle animation on the
 * whole view and calls back when it ends.
 */
package com.calbenia.vpn.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenia.R;
import com.calbenia.ShadowSocksApplication;
import com.calbenia.vpn.helper.callback.AnimationEndCallback;

import java.util.Locale;

public class TransAnimationView extends LinearLayout {
    private float density;
    private TextView countText;

    public TransAnimationView(Context context) {
        super(context);
        setupViews(context);
    }

    public TransAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public TransAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        // The pixel sizes below are dp values scaled by density; at density 3 the star is 99 × 87
        // px with a 30 px gap.
        density = context.getResources().getDisplayMetrics().density;

        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.bg_transparent);

        ImageView starView = new ImageView(context);
        LayoutParams starParams = new LayoutParams((int) (33 * density), (int) (29 * density));
        starParams.rightMargin = (int) (10 * density);
        starView.setLayoutParams(starParams);
        starView.setImageResource(R.drawable.ic_credit_yellow_48);
        addView(starView);

        countText = new TextView(context);
        // The unit is raw pixels, so 6 × density follows screen density but not the user's font
        // scale; density 3 gives 18 px.
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6 * density);

        countText.setTextColor(Color.parseColor("#ff949494"));
        addView(countText);
    }

    public void startStarTwinkle(long count, final AnimationEndCallback callback) {
        // Formatting with the default locale may render the number in that locale's digit
        // characters.
        countText.setText(String.format(Locale.getDefault(), "%d", count));

        Animation animation =
                AnimationUtils.loadAnimation(ShadowSocksApplication.getInstance(), R.anim.star_twinkle);
        // When loadAnimation returns null, nothing plays and the callback is never invoked.
        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {

                }

                @Override public void onAnimationEnd(Animation animation) {
                    if (callback != null) {
                        callback.onAnimationEnd();
                    }
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }
            });
            // Runs on the whole layout, so the star and the count animate together.
            startAnimation(animation);
        }
    }
}
