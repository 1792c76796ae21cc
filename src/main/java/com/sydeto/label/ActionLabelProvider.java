/*
 * Maps a VpnManager state code to its localized label.
 */
package com.sydeto.label;

import android.content.Context;

import com.calbenia.R;
import com.sydeto.service.connection.VpnManager;

public class ActionLabelProvider {

    public static String getStateLabel(Context context, int state) {
        switch (state) {
            case VpnManager.STATE_STOPPING:
                return context.getString(R.string.state_stopping);
            case VpnManager.STATE_CONNECTING:
                return context.getString(R.string.state_connecting);
            case VpnManager.STATE_CONNECTED:
                return context.getString(R.string.state_connected);
            // STATE_STOPPED (2) and any code not listed above, such as 0 or 3, fall back to the
            // stopped label.
            default:
                return context.getString(R.string.state_stopped);
        }
    }
}
