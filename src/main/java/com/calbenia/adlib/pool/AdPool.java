/*
 * Holds the loaded ads of one network ad unit in a synchronized list and tracks the outcome of a
 * load attempt. loadAd notifies the listener, starts a 10-second main-thread timeout keyed on that
 * listener and logs the request. reportResult cancels that timeout and reports success or failure
 * to both the listener and the event log. Readiness checks prune ads that are no longer ready. The
 * pool's priority is that of its first ad, and it decides how pools are ordered against each
 * other.
 */
package com.calbenia.adlib.pool;

import android.os.SystemClock;
import android.text.TextUtils;

import com.calbenia.util.MainThreadRunner;
import com.calbenia.adlib.AdList;
import com.calbenia.adlib.adapter.AdAdapter;
import com.calbenia.adlib.stats.AdEventLogger;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AdPool<T extends AdAdapter> implements Comparable {

    protected final List<T> ads = Collections.synchronizedList(new AdList<T>());

    protected String adUnitId;
    protected String networkName;
    protected int weight;
    protected int order;

    @Override
    public int compareTo(Object another) {
        return compareByPriority((AdPool) another);
    }


    public int compareByPriority(AdPool adPool) {
        // Descending: a pool whose first ad has priority 8 sorts before one at 3.
        return adPool.getPriority() - getPriority();
    }

    public abstract void requestAd(final AdAdapter.LoadListener listener);
    public abstract String getNetworkName();
    public abstract String getAdUnitId();

    public void loadAd(final AdAdapter.LoadListener listener) {
        listener.onRequested();

        final long TIME_OUT_THRESHOLD_MS = 10000L;

        // The listener is the message token, so removeCallbacksAndMessages(listener) in
        // reportResult cancels this timeout.
        MainThreadRunner.getHandler().postAtTime(new Runnable() {
            @Override
            public void run() {
                // After 10000 ms with no ready ad, the attempt is reported as failed with 10000 as
                // the time spent.
                if (!hasReadyAd()) {
                    reportResult(listener, "Request AD time out.", TIME_OUT_THRESHOLD_MS);
                }
            }
        }, listener, SystemClock.uptimeMillis() + TIME_OUT_THRESHOLD_MS);
        AdEventLogger.logRequest(getNetworkName(), getAdUnitId());
    }

    public void reportResult(AdAdapter.LoadListener listener, String errorMessage, long timeSpent) {
        MainThreadRunner.getHandler().removeCallbacksAndMessages(listener);

        // A null or empty message means success; any text means failure.
        if (TextUtils.isEmpty(errorMessage)) {
            listener.onLoaded();
            AdEventLogger.logLoaded(getNetworkName(), getAdUnitId(), timeSpent);
        } else {
            listener.onFailed();
            AdEventLogger.logFailed(getNetworkName(), getAdUnitId(), errorMessage, timeSpent);
        }
    }

    public T takeReadyAd() {

        // hasReadyAd first drops unready ads from the front, so when it returns true the first ad
        // is ready.
        if (!hasReadyAd()) {
            return null;
        }

        T ad = ads.get(0);

        removeAd(ad);

        return ad;
    }

    public int getOrder() {
        return order;
    }

    public int getPriority() {
        // An empty pool gets 9999, which sorts it ahead of any pool whose first ad has a lower
        // priority.
        return ads == null || ads.isEmpty() || ads.get(0) == null ? 9999 : ads.get(0).getPriority();
    }

    public boolean hasReadyAd() {
        synchronized (ads) {

            if (ads.size() == 0) {
                return false;
            }

            // ads that are no longer ready are dropped while searching
            for (Iterator<T> iterator = ads.iterator(); iterator.hasNext();) {
                T ad = iterator.next();
                if (ad.isReady()) {
                    return true;
                } else {
                    iterator.remove();
                }
            }

            return false;

        }
    }

    public boolean needsRefill() {
        return !hasReadyAd();
    }

    /**
     * When a ready ad exists, no request is made and the listener is never called.
     */
    public void loadIfNeeded(final AdAdapter.LoadListener listener) {

        if (!hasReadyAd()) {
            requestAd(listener);
        }
    }

    public void removeAd(T ad) {
        synchronized (ads) {
            if (ads.size() > 0) {
                ads.remove(ad);
            }
        }
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId =  adUnitId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setNetworkName(String networkname) {
        this.networkName = networkname;
    }



}
