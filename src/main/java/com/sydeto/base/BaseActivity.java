package com.sydeto.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calbenia.R;

public abstract class BaseActivity extends NoToolBarActivity {

    private ProgressDialog progressDialog;
    protected Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        showTitle(true);
        showNavigationIcon(true);
    }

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
    public void showProgressLoading(String titlRes, int memax) {
        if (this.isFinishing()) {
            return;
        }
        try {
            if (this.progressDialog != null) {
                this.progressDialog.cancel();
                this.progressDialog = null;
            }
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setTitle(titlRes);
            this.progressDialog.setMax(memax);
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
    public void updateProgressLoading(int memax, int me) {
        if (this.isFinishing()) {
            return;
        }
        if (this.progressDialog != null) {
            try {
                if (this.progressDialog.getMax() != memax) {
                    this.progressDialog.setMax(memax);
                }
                if (this.progressDialog.getProgress() != me) {
                    this.progressDialog.setProgress(me);
                }
            } catch (Throwable e) {
            }
        }
    }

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

    public void showLoading(String showstr, boolean br) {
        if (this.isFinishing()) {
            return;
        }
        try {
            if (this.progressDialog != null) {
                this.progressDialog.cancel();
                this.progressDialog = null;
            }
            this.progressDialog = ProgressDialog
                    .show(this, null, showstr, true, br);
        } catch (Throwable e) {

        }
    }

    public void showLoading(int resId, boolean br) {
        String string = this.getResources().getString(resId);
        showLoading(string, br);
    }
}
