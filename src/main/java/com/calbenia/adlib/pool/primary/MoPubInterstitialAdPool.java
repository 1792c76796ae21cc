/*
 * Base for pools stocked with MoPub interstitials. requestAd calls loadAd with the listener and
 * then creates an interstitial for the pool's adUnitId. A loaded ad is wrapped in a new adapter
 * and added to ads, while a failed one is destroyed. Both outcomes go to reportResult with the
 * elapsed milliseconds.
 */
package com.calbenia.adlib.pool.primary;

import com.calbenia.adlib.AdContext;
import com.calbenia.adlib.adapter.AdAdapter;
import com.calbenia.adlib.adapter.MoPubInterstitialAdapter;
import com.calbenia.adlib.pool.AdPool;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public abstract class MoPubInterstitialAdPool extends AdPool<MoPubInterstitialAdapter> {

    @Override
    public void requestAd(final AdAdapter.LoadListener listener) {
        loadAd(listener);

        // Taken after loadAd, so the reported time covers only the SDK load.
        final long start = System.currentTimeMillis();
        final MoPubInterstitial interstitial = new MoPubInterstitial(AdContext.getContext(), adUnitId);
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial loaded) {
                MoPubInterstitialAdapter adapter = new MoPubInterstitialAdapter();
                adapter.setAd(loaded, adUnitId, networkName, order);
                // The adapter joins the stock before the result is reported, so a listener
                // reacting to success can already find it.
                ads.add(adapter);
                reportResult(listener, null, System.currentTimeMillis() - start);
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial failed, MoPubErrorCode errorCode) {
                // Only the failed instance is destroyed; a loaded one lives on inside its adapter.
                failed.destroy();
                reportResult(listener, "MoPub: " + errorCode, System.currentTimeMillis() - start);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial shown) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial clicked) {
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial dismissed) {
            }
        });
        // The callbacks above fire later, once the load finishes.
        interstitial.load();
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
