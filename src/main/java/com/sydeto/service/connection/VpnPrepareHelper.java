/*
 * Single shared helper that binds VpnManager with the application context and then posts the
 * callback to the main thread, so onPrepared runs asynchronously, after prepare has returned.
 */
package com.sydeto.service.connection;

import android.content.Context;

import com.calbenia.util.MainThreadRunner;

public class VpnPrepareHelper {
    private static final VpnPrepareHelper INSTANCE = new VpnPrepareHelper();

    public interface VpnPrepareCallback {
        void onPrepared();
    }

    public static VpnPrepareHelper getInstance() {
        return INSTANCE;
    }

    public void prepare(Context context, final VpnPrepareCallback callback) {
        VpnManager.bind(context.getApplicationContext());
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                // A null callback is allowed and only skips the notification.
                if (callback != null) {
                    callback.onPrepared();
                }
            }
        });
    }
}
