// Stand-in for the AppLovin SDK's AppLovinAdService (ad service, not rebuilt here): a load fills unless the zone id is empty.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinAdService {

    private static final int NO_FILL = 204;

    private final Handler handler = new Handler(Looper.getMainLooper());

    AppLovinAdService() {
    }

    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(zoneId)) {
                    listener.failedToReceiveAd(NO_FILL);
                } else {
                    listener.adReceived(new AppLovinAd());
                }
            }
        });
    }
}
