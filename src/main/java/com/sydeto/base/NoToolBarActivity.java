/*
 * Abstract base activity that reports each lifecycle step (create, resume, pause, stop and
 * destroy) to Analytics after the framework call. It inflates the layout returned by getLayoutId
 * unless that id is 0. BaseActivity depends on the view already being set when its own onCreate
 * continues.
 */
package com.sydeto.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calbenia.plugin.Analytics;

public abstract class NoToolBarActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs on every activity creation, before the create event is reported.
        Analytics.init(this);
        Analytics.onCreate(this);
        int layoutId = getLayoutId();
        // A subclass can return 0 to skip inflation and set its view itself.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
    }

    /**
     * False here; subclasses can override it.
     */
    protected boolean hasUserSystem() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.onStop(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Analytics.onDestroy(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    protected void setAccount(String id, String name) {
        Analytics.setAccount(id, name);
    }

    protected void chargeRequest(String orderId,
                                 String goodsId,
                                 long amount) {
        Analytics.chargeRequest(orderId, goodsId, amount);
    }

    protected void onChargeSuccess(String orderId) {
        Analytics.onChargeSuccess(orderId);
    }

    protected abstract int getLayoutId();
}
