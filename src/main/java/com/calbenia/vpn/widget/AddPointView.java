/*
 * Combines three AutoPickerView digit wheels with a button into a slot-style reward. Pressing the
 * button, or calling startPickerAnim from outside, spins all wheels. After PointStore's delay a
 * random amount is shown digit by digit, credited and announced on EventBus. A 90-second cooldown,
 * stored as the last pick time in PointPrefs, keeps the button disabled with a seconds countdown
 * and survives rebuilding the view.
 */
package com.calbenia.vpn.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydeto.util.PointStore;
import com.sydeto.util.TimeFormatter;
import com.calbenia.R;
import com.calbenia.vpn.event.PointAddedEvent;
import com.calbenia.vpn.prefs.PointPrefs;

import org.greenrobot.eventbus.EventBus;

public class AddPointView extends LinearLayout {

    private AutoPickerView hundredsPicker;
    private AutoPickerView tensPicker;
    private AutoPickerView unitsPicker;
    private TextView addPointButton;
    private CountDownTimer countDownTimer;

    public AddPointView(Context context) {
        this(context, null);
    }

    public AddPointView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AddPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public AddPointView(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.add_point_view, this);
        hundredsPicker = findViewById(R.id.pickView1);
        tensPicker = findViewById(R.id.pickView2);
        unitsPicker = findViewById(R.id.pickView3);

        addPointButton = findViewById(R.id.add_point);

        // Resumes a cooldown left from an earlier pick. For example, a pick 30 s ago gives deltas
        // 60000, so the button stays disabled for 60 s. A zero lastTime, or 90 s or more elapsed,
        // leaves the button enabled.
        long lastTime = PointPrefs.getLastPickTime();
        long deltas = 90 * 1000 - (System.currentTimeMillis() - lastTime);

        if (lastTime > 0 && (deltas < (90 * 1000)) && deltas > 0) {
            startCountDown(deltas);
        }

        addPointButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                startPickerAnim();
            }
        });
    }

    public void startPickerAnim() {
        // The enabled flag doubles as a busy guard: it is false during a spin and the cooldown, so
        // repeated clicks or external triggers are ignored.
        if (addPointButton.isEnabled()) {
            spinPickers();
            addPointButton.setEnabled(false);
        }
    }

    private void spinPickers() {
        hundredsPicker.startPickerAnimation();
        tensPicker.startPickerAnimation();
        unitsPicker.startPickerAnimation();

        postDelayed(new Runnable() {
            @Override public void run() {

                // Splits the amount into decimal digits for the three wheels, fitting amounts 0 to
                // 999; for example, 257 gives 2, 5 and 7.
                int amount = PointStore.randomPoints();

                int hundreds = amount / 100;
                int tens = (amount - hundreds * 100) / 10;
                int units = amount - hundreds * 100 - tens * 10;
                // The wheels are still spinning here, so setting a value makes each stop at that
                // digit on its next 50 ms step.
                hundredsPicker.setSelectedStr(hundreds + "");
                tensPicker.setSelectedStr(tens + "");
                unitsPicker.setSelectedStr(units + "");

                PointStore.addPoints(amount);
                // The time is saved before the timer starts, so initViews can resume the same
                // cooldown if the view is rebuilt.
                PointPrefs.saveLastPickTime();
                startCountDown(90 * 1000);
                PointAddedEvent addedEvent = new PointAddedEvent();
                addedEvent.points = amount;
                addedEvent.showAd = true;
                EventBus.getDefault().post(addedEvent);

            }
        }, PointStore.getPickerDelay());
    }

    private void startCountDown(long deltas) {
        addPointButton.setEnabled(false);

        // Cancelling any earlier timer keeps a single countdown writing to the button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(deltas, 1000) {
            @Override public void onTick(long millisUntilFinished) {
                addPointButton.setText(TimeFormatter.formatSeconds(millisUntilFinished / 1000));
            }

            // Re-enables picking and returns all three wheels to 0.
            @Override public void onFinish() {
                addPointButton.setEnabled(true);
                addPointButton.setText(R.string.point_tips);
                hundredsPicker.setSelectedStr("0");
                tensPicker.setSelectedStr("0");
                unitsPicker.setSelectedStr("0");
            }
        };
        countDownTimer.start();
    }
}
