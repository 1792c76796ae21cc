/*
 * Base for ad adapters: each holds one network ad object of type T with its placement, zone, load
 * time and priority, shows it to a listener of type E, and orders against other adapters by
 * priority.
 */
package com.calbenia.adlib.adapter;

public abstract class AdAdapter<E, T> implements Comparable {

    T ad;

    String placementId;

    String zoneId;

    long loadedAt;

    int priority;

    public abstract void show(E listener);
    public abstract boolean isReady();

    public interface InterstitialListener {
        void onDisplayed(String placementId, String zoneId);
        void onClicked(String placementId, String zoneId);
        void onClosed();
    }

    public interface RewardedListener extends InterstitialListener {
        void onVideoStarted(String placementId, String zoneId);
        void onRewardGranted();
    }

    public interface LoadListener {
        void onLoaded();
        void onRequested();
        void onFailed();
    }

    @Override
    public int compareTo(Object o) {
        return comparePriority((AdAdapter<E, T>) o);
    }

    public int comparePriority(AdAdapter<E, T> adAdapter) {
        // Higher priority sorts first: with this adapter at 5 and the other at 3, 3 - 5 = -2, so
        // this one comes before it.
        return adAdapter.getPriority() - getPriority();
    }

    public int getPriority() {
        return priority;
    }

}
