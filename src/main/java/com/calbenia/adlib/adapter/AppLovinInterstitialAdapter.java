/*
 * Wraps a loaded AppLovin interstitial ad. setAd stores the ad with its zone, placement, priority
 * and load time. show builds a fresh interstitial dialog from the shared context, forwards
 * display, hide and click events to the caller's listener, then renders the stored ad.
 */
package com.calbenia.adlib.adapter;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.calbenia.adlib.AdContext;

public class AppLovinInterstitialAdapter extends AdAdapter<AdAdapter.InterstitialListener, AppLovinAd> {

    private void showAd(final InterstitialListener listener) {

        // Without a stored ad, nothing is shown and the listener gets no callback at all.
        if (isReady()) {

            AppLovinInterstitialAdDialog interstitial = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(AdContext.getContext()),
                    AdContext.getContext());

            interstitial.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd ad) {
                    if(listener != null) {
                        listener.onDisplayed(placementId, zoneId);
                    }
                }

                @Override
                public void adHidden(AppLovinAd ad) {
                    if (listener != null) {
                        listener.onClosed();
                    }
                }
            });

            interstitial.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd ad) {
                    if(listener != null) {
                        listener.onClicked(placementId, zoneId);
                    }
                }
            });

            // Both listeners are set before this call, so they are in place when rendering begins.
            interstitial.showAndRender(ad);

        }
    }

    @Override
    public boolean isReady() {
        return ad != null;
    }

    @Override
    public void show(InterstitialListener listener) {
        showAd(listener);
    }

    public void setAd(AppLovinAd ad, String zoneId, String placementId, int priority) {
        this.zoneId = zoneId;
        this.placementId = placementId;
        this.priority = priority;
        // loadedAt records the wall-clock time in milliseconds of this call; ad is assigned last,
        // so isReady turns true only after the other fields are filled.
        this.loadedAt = System.currentTimeMillis();
        this.ad = ad;
    }

}
