/*
 * AlertDialog that keeps its owning Activity and ignores show, dismiss and cancel once that
 * activity is null or finishing. Any exception thrown by those calls is swallowed, so callers can
 * invoke them late in the activity lifecycle. The one-argument constructor takes its theme from
 * the context's alertDialogTheme attribute.
 */
package com.sydeto.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;

import com.calbenia.R;

public class CommonBaseSafeAlertDialog extends AlertDialog {
	protected Activity activity;

	public CommonBaseSafeAlertDialog(Activity context) {
		super(context, resolveDialogTheme(context));
        this.activity = context;
	}

	public CommonBaseSafeAlertDialog(Activity context, int theme) {
        super(context, theme);
        this.activity = context;
	}

	/**
	 * Resolves alertDialogTheme in the context's theme, following references, and returns the
	 * resource id it points to.
	 */
	private static int resolveDialogTheme(Context context) {
		final TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outValue, true);
		return outValue.resourceId;
	}

    @Override
    public void cancel() {
        try {
            // Returns silently, so a call made after the activity starts finishing has no effect.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            super.cancel();
        } catch (Exception e) {}
    }

    @Override
    public void dismiss() {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            super.dismiss();
        } catch (Exception e) {}
    }

    @Override
    public void show() {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            super.show();
        } catch (Exception e) {}
    }
}
