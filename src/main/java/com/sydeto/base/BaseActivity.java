/*
 * Abstract activity that, once the parent has set the content view, installs the toolbar view as
 * the support action bar and turns on its title and an up arrow that finishes the activity. It
 * also holds one ProgressDialog at a time. Both show methods cancel any held dialog before
 * creating a new one, updateProgressLoading adjusts the dialog in place, and cancelLoading
 * dismisses it. Dialog calls are skipped while the activity is finishing, and their exceptions are
 * swallowed.
 */
package com.sydeto.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calbenia.R;

public abstract class BaseActivity extends NoToolBarActivity {

    /**
     * Shared by the progress-bar and spinner variants; null when no dialog is held.
     */
    private ProgressDialog progressDialog;
    protected Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate has inflated getLayoutId(), so every subclass layout is
        // expected to contain R.id.toolbar.
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        showTitle(true);
        showNavigationIcon(true);
    }

    /**
     * The finishing click listener is set only when enabling; disabling hides the arrow but leaves
     * any earlier listener attached.
     */
    protected void showNavigationIcon(boolean b) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(b);
        if (b) {
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected abstract int getLayoutId();

    protected void showTitle(boolean b) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(b);
    }

    /**
     * 显示进度条
     */
    public void showProgressLoading(String title, int max) {
        // A finishing activity gets no new dialog, so the call does nothing in that state.
        if (this.isFinishing()) {
            return;
        }
        // Builds a non-cancelable horizontal bar running from 0 to max, replacing whatever dialog
        // was held.
        try {
            if (this.progressDialog != null) {
                this.progressDialog.cancel();
                this.progressDialog = null;
            }
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setTitle(title);
            this.progressDialog.setMax(max);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.show();
        } catch (Throwable e) {
        }
    }

    /**
     * 更新进度条
     */
    public void updateProgressLoading(int max, int progress) {
        if (this.isFinishing()) {
            return;
        }
        // max is set before progress, so the new value is measured against the new range. For
        // example, with max moving from 100 to 200, a progress of 150 is not capped at 100.
        if (this.progressDialog != null) {
            try {
                if (this.progressDialog.getMax() != max) {
                    this.progressDialog.setMax(max);
                }
                if (this.progressDialog.getProgress() != progress) {
                    this.progressDialog.setProgress(progress);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * The field is cleared only when the dialog was showing; a held dialog that is not showing
     * stays referenced until the next show call replaces it.
     */
    public void cancelLoading() {
        if (this.progressDialog != null) {
            try {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                }
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Replaces any held dialog with an untitled, indeterminate spinner showing the message;
     * cancelable decides whether the user can dismiss it.
     */
    public void showLoading(String message, boolean cancelable) {
        if (this.isFinishing()) {
            return;
        }
        try {
            if (this.progressDialog != null) {
                this.progressDialog.cancel();
                this.progressDialog = null;
            }
            this.progressDialog = ProgressDialog
                    .show(this, null, message, true, cancelable);
        } catch (Throwable e) {

        }
    }

    /**
     * Resolves the resource before delegating, so the finishing check happens after the lookup.
     */
    public void showLoading(int resId, boolean cancelable) {
        String string = this.getResources().getString(resId);
        showLoading(string, cancelable);
    }
}
