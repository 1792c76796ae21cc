/*
 * Wraps a MoPub interstitial. setAd stores it with its zone, placement and priority. show displays
 * it when ready and attaches a listener that forwards shown, click and dismiss events. On dismiss
 * the interstitial is destroyed and dropped, so the adapter reports not ready from then on.
 */
package com.calbenia.adlib.adapter;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubInterstitialAdapter extends AdAdapter<AdAdapter.InterstitialListener, MoPubInterstitial>{


    @Override
    public boolean isReady() {
        return ad != null && ad.isReady();
    }

    /**
     * loadedAt is not assigned here, so it keeps its previous value, zero for a new adapter.
     */
    public void setAd(MoPubInterstitial ad, String zoneId, String placementId, int priority) {
        this.ad = ad;
        this.zoneId = zoneId;
        this.placementId = placementId;
        this.priority = priority;
    }

    @Override
    public void show(InterstitialListener listener) {
        showAd(listener);
    }

    private void showAd(final InterstitialListener listener) {
        if (isReady()) {
            ad.show();
            // The listener is installed after show is called; load and fail events are ignored.
            ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {

                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {

                    if(listener != null) {
                        listener.onDisplayed(placementId, zoneId);
                    }
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {

                    if(listener != null) {
                        listener.onClicked(placementId, zoneId);
                    }
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {

                    if(listener != null) {
                        listener.onClosed();
                    }

                    // Clearing ad makes isReady false; a Throwable from destroy skips the null
                    // assignment and leaves ad set.
                    try {
                        ad.destroy();
                        ad = null;
                    } catch (Throwable e) {
                        // errors while destroying are ignored
                    }

                }
            });
        }
    }
}
