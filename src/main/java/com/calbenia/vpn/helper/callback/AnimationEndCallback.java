/*
 * Single-method listener interface whose implementers react in onAnimationEnd.
 */
package com.calbenia.vpn.helper.callback;

public interface AnimationEndCallback {
    void onAnimationEnd();
}
