/*
 * Single-method listener interface whose implementers react in onTransDone.
 */
package com.calbenia.vpn.helper.callback;

public interface TransDoneCallback {
    void onTransDone();
}
