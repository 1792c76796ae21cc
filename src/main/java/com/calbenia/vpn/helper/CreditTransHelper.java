/*
 * Slides a view onto another view's window position over 800 ms. When the slide ends, it hides the
 * moved view, resets its translation and then calls the optional callback.
 */
package com.calbenia.vpn.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.calbenia.vpn.helper.callback.TransDoneCallback;

public class CreditTransHelper {

    public static void startTrans(final View startView, View endView, final TransDoneCallback callback) {
        int[] start = new int[2];
        int[] end = new int[2];
        startView.getLocationInWindow(start);
        endView.getLocationInWindow(end);
        // The offset is the difference of the window positions, so start (100,400) and end
        // (300,50) move the view by (200,-350); the By methods add to any existing translation.
        startView.animate()
                .translationXBy(end[0] - start[0])
                .translationYBy(end[1] - start[1])
                .setDuration(800)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears the listener so later animations of this view do not rerun this
                        // end logic.
                        startView.animate().setListener(null);
                        startView.setVisibility(View.INVISIBLE);
                        // The translation is reset after hiding, so the view returns to its layout
                        // position while invisible.
                        startView.setTranslationX(0);
                        startView.setTranslationY(0);
                        if (callback != null) {
                            callback.onTransDone();
                        }
                    }
                });
    }
}
