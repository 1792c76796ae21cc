/*
 * Switches a ViewFlipper to a given child, sliding in from a side chosen by the target index, and
 * reports the start and end of the switch to an optional listener. With no activity, the child is
 * shown directly, with no animation or callbacks. When the child is already displayed, only
 * onSwitchDone fires.
 */
package com.sydeto.flipper;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.calbenia.R;

public class ViewFlipperHelper {

    public interface SwitchListener {
        void onSwitchStart();

        void onSwitchDone();
    }

    public static void showChild(Activity activity, ViewFlipper vf,
                                 int which, SwitchListener listener) {
        if (activity == null) {
            vf.setDisplayedChild(which);
            return;
        }

        if (vf != null) {
            // No animation runs for the current child, but callers still receive the completion
            // callback.
            if (which == vf.getDisplayedChild()) {
                if (listener != null) {
                    listener.onSwitchDone();
                }
            } else {
                vf.clearAnimation();
                animateSwitch(activity, vf, which, listener);
            }
        }
    }

    private static void animateSwitch(Activity activity, ViewFlipper vf,
                                      int which, final SwitchListener listener) {
        Animation inAni;
        Animation outAni;
        // Index 0 uses push_left_in with push_right_out, and any other index uses push_right_in
        // with push_left_out. Direction depends only on whether the target is the first child, not
        // on which child is showing now.
        if (which == 0) {
            inAni = AnimationUtils.loadAnimation(activity, R.anim.push_left_in);
            outAni = AnimationUtils.loadAnimation(activity, R.anim.push_right_out);
        } else {
            inAni = AnimationUtils.loadAnimation(activity, R.anim.push_right_in);
            outAni = AnimationUtils.loadAnimation(activity, R.anim.push_left_out);
        }
        // Both animations run for 400 ms, overriding the durations in the resource files.
        inAni.setDuration(400);
        outAni.setDuration(400);
        vf.setInAnimation(inAni);
        vf.setOutAnimation(outAni);

        // Callbacks are attached only to the out animation, so start and done follow the leaving
        // child.
        outAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                if (listener != null) {
                    listener.onSwitchStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (listener != null) {
                    listener.onSwitchDone();
                }
            }
        });

        // The child is changed after the animations are installed, so the flipper plays them for
        // this switch.
        vf.clearAnimation();
        vf.setDisplayedChild(which);
    }

}
