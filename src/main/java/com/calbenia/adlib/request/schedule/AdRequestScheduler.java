/*
 * Only one round runs at a time, and each round gets a number. Every listener captures that
 * number, so callbacks from a cancelled or finished round are dropped. Shared fields change only
 * while holding this object's monitor, but pool requests and callbacks to loadListener run after
 * the lock is released.
 */
package com.calbenia.adlib.request.schedule;

import com.calbenia.adlib.adapter.AdAdapter;
import com.calbenia.adlib.pool.AdPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the pools in order, at most concurrentRequestNum at a time. A failure starts the next pool,
 * the first load ends the round with onLoaded, and onFailed comes once every requested pool has failed.
 */
public class AdRequestScheduler {

    /**
     * A copy taken at construction, so later changes to the caller's list are not seen.
     */
    private final List<AdPool<? extends AdAdapter>> pools;
    /**
     * Clamped to at least 1, so zero or a negative value still requests one pool at a time.
     */
    private final int concurrentRequestNum;

    private AdAdapter.LoadListener loadListener;

    /**
     * This round's snapshot of pools; next indexes into it.
     */
    private List<AdPool<? extends AdAdapter>> queue;
    /**
     * Incremented by both start and cancel; a listener whose captured value differs ignores its
     * callback.
     */
    private int round;
    private boolean running;
    /**
     * Whether any pool was actually asked this round; if none needed a refill, the round ends
     * without onFailed.
     */
    private boolean requested;
    private int next;
    /**
     * Requests issued this round whose failure has not been counted yet.
     */
    private int pending;

    public AdRequestScheduler(List<AdPool<? extends AdAdapter>> pools, int concurrentRequestNum) {
        this.pools = new ArrayList<>(pools);
        this.concurrentRequestNum = Math.max(1, concurrentRequestNum);
    }

    public synchronized void setLoadListener(AdAdapter.LoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * Ignored while a round is running. For example, with three pools and a concurrency of 2,
     * pools 0 and 1 are requested, and a failure of either one requests pool 2.
     */
    public void start() {
        int current;
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
            current = ++round;
            queue = new ArrayList<>(pools);
            requested = false;
            next = 0;
            pending = 0;
        }

        for (int i = 0; i < concurrentRequestNum; i++) {
            // Stops early once no remaining pool needs a refill or the round has already ended.
            if (!requestNext(current)) {
                break;
            }
        }
        // Ends the round here if no request is pending and the queue is spent, for example when
        // every pool was skipped.
        finishIfAllFailed(current);
    }

    /**
     * Advancing round invalidates every outstanding listener, so late results never reach
     * loadListener.
     */
    public synchronized void cancel() {
        round++;
        running = false;
    }

    /**
     * Advances past pools whose needsRefill is false. It returns false when the round is over or
     * no candidate remains. The chosen pool is requested after the lock is released, so pool code
     * never runs while the lock is held.
     */
    private boolean requestNext(int current) {
        AdPool<? extends AdAdapter> pool = null;
        synchronized (this) {
            if (!running || current != round) {
                return false;
            }
            while (next < queue.size() && pool == null) {
                AdPool<? extends AdAdapter> candidate = queue.get(next++);
                if (candidate.needsRefill()) {
                    pool = candidate;
                    pending++;
                    requested = true;
                }
            }
        }

        if (pool == null) {
            return false;
        }
        pool.requestAd(createListener(current));
        return true;
    }

    private void finishIfAllFailed(int current) {
        AdAdapter.LoadListener listener;
        synchronized (this) {
            // The round ends only with nothing pending and every queued pool already considered.
            if (!running || current != round || pending > 0 || next < queue.size()) {
                return;
            }
            running = false;
            // A round that requested nothing stops silently.
            if (!requested) {
                return;
            }
            listener = loadListener;
        }
        if (listener != null) {
            listener.onFailed();
        }
    }

    private AdAdapter.LoadListener createListener(final int current) {
        return new AdAdapter.LoadListener() {

            // Each listener counts its pool's outcome only once, so a repeated onLoaded or
            // onFailed from the same request is dropped.
            private boolean reported;

            @Override
            public void onLoaded() {
                AdAdapter.LoadListener listener;
                synchronized (AdRequestScheduler.this) {
                    if (reported || !running || current != round) {
                        return;
                    }
                    reported = true;
                    // The first success ends the round, and results from other in-flight pools are
                    // ignored afterwards.
                    running = false;
                    listener = loadListener;
                }
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onRequested() {
                AdAdapter.LoadListener listener;
                synchronized (AdRequestScheduler.this) {
                    // Checks only the round number, so this is still forwarded after the round
                    // finished, as long as neither cancel nor a new start has run.
                    if (current != round) {
                        return;
                    }
                    listener = loadListener;
                }
                if (listener != null) {
                    listener.onRequested();
                }
            }

            @Override
            public void onFailed() {
                synchronized (AdRequestScheduler.this) {
                    if (reported || !running || current != round) {
                        return;
                    }
                    reported = true;
                    pending--;
                }
                // A failure frees a slot for the next pool; when none is left, the round ends if
                // nothing else is pending.
                if (!requestNext(current)) {
                    finishIfAllFailed(current);
                }
            }
        };
    }
}
