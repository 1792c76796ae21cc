package com.sydeto.label;

import android.content.Context;

import com.calbenia.R;

public class ActionLabelProvider {

    public static String getStateLabel(Context context, int state) {
        switch (state) {
            case 1:
                return context.getString(R.string.state_stopping);
            case 4:
                return context.getString(R.string.state_connecting);
            case 5:
                return context.getString(R.string.state_connected);
            default:
                return context.getString(R.string.state_stopped);
        }
    }
}
