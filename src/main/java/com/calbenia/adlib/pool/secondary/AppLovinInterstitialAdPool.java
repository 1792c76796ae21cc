/*
 * Base for pools stocked with AppLovin interstitial ads. requestAd calls loadAd and then asks the
 * AppLovin ad service for the next ad in the zone named by adUnitId. A received ad object is
 * wrapped in an adapter and added to ads. Either outcome goes to reportResult with the elapsed
 * milliseconds.
 */
package com.calbenia.adlib.pool.secondary;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.calbenia.adlib.AdContext;
import com.calbenia.adlib.adapter.AdAdapter;
import com.calbenia.adlib.adapter.AppLovinInterstitialAdapter;
import com.calbenia.adlib.pool.AdPool;

public abstract class AppLovinInterstitialAdPool extends AdPool<AppLovinInterstitialAdapter> {

    @Override
    public void requestAd(final AdAdapter.LoadListener listener) {
        loadAd(listener);

        final long start = System.currentTimeMillis();
        // No SDK object is created per request; the shared SDK's ad service delivers the ad object
        // itself.
        AppLovinSdk.getInstance(AdContext.getContext()).getAdService().loadNextAdForZoneId(adUnitId,
                new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd ad) {
                        AppLovinInterstitialAdapter adapter = new AppLovinInterstitialAdapter();
                        // Stores the received ad object itself, unlike the video pool, which
                        // stores its preloaded instance.
                        adapter.setAd(ad, adUnitId, networkName, order);
                        ads.add(adapter);
                        reportResult(listener, null, System.currentTimeMillis() - start);
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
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
