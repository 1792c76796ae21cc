/*
 * Wraps an AppLovin incentivized interstitial. setAd stores it with its zone, placement, priority
 * and load time. show hands the ad four callback objects, each built once per adapter. Those
 * callbacks report display, click, close and video start to whichever listener came with the
 * latest show call. They grant the reward when playback ends fully watched and tell the shared
 * VideoAdLoader when the ad is hidden.
 */
package com.calbenia.adlib.adapter;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.calbenia.adlib.AdContext;
import com.calbenia.adlib.loader.VideoAdLoader;

import java.util.Map;

public class AppLovinRewardedAdapter extends AdAdapter<AdAdapter.RewardedListener, AppLovinIncentivizedInterstitial> {

    /**
     * Set on each show and read by all the callbacks; it stays set after the ad closes, so any
     * later callback goes to the last listener given.
     */
    private RewardedListener listener;

    private AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            if (listener != null) {
                listener.onClicked(placementId, zoneId);
            }

        }
    };

    private AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {

        @Override
        public void adDisplayed(AppLovinAd ad) {
            if (listener != null) {
                listener.onDisplayed(placementId, zoneId);
            }
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            if (listener != null) {
                listener.onClosed();
            }

            // Runs even when listener is null, so the loader hears about every hide.
            VideoAdLoader.getInstance().onAdHidden();
        }
    };

    /**
     * All reward-validation callbacks do nothing; the reward is granted from playback instead.
     */
    private AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userDeclinedToViewAd(AppLovinAd ad) {
        }

        @Override
        public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
        }

        @Override
        public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
        }

        @Override
        public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
        }

        @Override
        public void validationRequestFailed(AppLovinAd ad, int errorCode) {

        }
    };

    private AppLovinAdVideoPlaybackListener playbackListener = new AppLovinAdVideoPlaybackListener() {

        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
            if (listener != null) {
                listener.onVideoStarted(placementId, zoneId);
            }
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            // A partial view, such as fullyWatched false after 80 percent, grants nothing.
            if (listener != null && fullyWatched) {
                listener.onRewardGranted();
            }
        }
    };

    @Override
    public boolean isReady() {
        // Ready only when the SDK object exists and reports an ad loaded for display.
        return ad != null && ad.isAdReadyToDisplay();
    }

    @Override
    public void show(RewardedListener listener) {
        showAd(listener);
    }

    private void showAd(RewardedListener listener) {
        // Checks only that an object is stored, not isAdReadyToDisplay.
        if (ad != null) {
            // Stored before show so that the callbacks fired by it find the new listener.
            this.listener = listener;
            ad.show(AdContext.getContext(), zoneId, rewardListener, playbackListener, displayListener, clickListener);

        }
    }

    public void setAd(AppLovinIncentivizedInterstitial ad, String zoneId, String placementId, int priority) {
        this.zoneId = zoneId;
        this.placementId = placementId;
        this.priority = priority;
        this.loadedAt = System.currentTimeMillis();
        this.ad = ad;
    }
}
