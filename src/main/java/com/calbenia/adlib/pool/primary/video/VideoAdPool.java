/*
 * Pool stocked with AppLovin incentivized interstitials. Each request calls loadAd, creates an
 * instance for adUnitId and preloads it. On success the same instance is wrapped in an adapter and
 * added to ads before reportResult receives the elapsed time. On failure the numeric AppLovin
 * error code is reported.
 */
package com.calbenia.adlib.pool.primary.video;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.calbenia.adlib.AdContext;
import com.calbenia.adlib.adapter.AdAdapter;
import com.calbenia.adlib.adapter.AppLovinRewardedAdapter;
import com.calbenia.adlib.pool.AdPool;

public class VideoAdPool extends AdPool<AppLovinRewardedAdapter> {

    @Override
    public void requestAd(final AdAdapter.LoadListener listener) {
        loadAd(listener);

        final long start = System.currentTimeMillis();
        // adUnitId is passed to AppLovin as the zone id, and the SDK is obtained from the
        // AdContext context.
        final AppLovinIncentivizedInterstitial rewarded = AppLovinIncentivizedInterstitial.create(adUnitId,
                AppLovinSdk.getInstance(AdContext.getContext()));
        rewarded.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                AppLovinRewardedAdapter adapter = new AppLovinRewardedAdapter();
                // The preloaded instance is stored, not the AppLovinAd passed to this callback.
                adapter.setAd(rewarded, adUnitId, networkName, order);
                ads.add(adapter);
                reportResult(listener, null, System.currentTimeMillis() - start);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                // No cleanup runs on failure; the instance is simply not kept.
                reportResult(listener, "AppLovin error " + errorCode, System.currentTimeMillis() - start);
            }
        });
    }

    @Override
    public String getNetworkName() {
        return networkName;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }
}
