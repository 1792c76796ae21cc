// Stand-in for the AppLovin SDK's AppLovinInterstitialAd factory (ad service, not rebuilt here).
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        // sdk and context are ignored here, unlike the AppLovin SDK, which builds the dialog from
        // them.
        return new AppLovinInterstitialAdDialog();
    }
}
