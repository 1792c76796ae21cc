/*
 * Base for placement loaders that own a list of AdWaterfall objects and tell registered listeners
 * about load progress. The constructor calls initAdapters, so subclasses build their waterfalls
 * before their own constructors and field initializers run. isReady, showAd and showAdWithOptions
 * later rely on that list and rebuild it when it is empty. Subclasses call the dispatch methods
 * from load callbacks, and their selectAd decides which adapter gets shown.
 */
package com.calbenia.adlib.loader;

import com.calbenia.adlib.adapter.AdAdapter;
import com.calbenia.adlib.waterfall.AdWaterfall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AdLoader<T extends AdAdapter> {

    /**
     * A synchronized list; add and remove also lock it, so the contains check and the change
     * happen together and each listener is kept at most once.
     */
    private final List<Listener> listeners = Collections.synchronizedList(new ArrayList<>());

    protected List<AdWaterfall> waterfalls;

    public AdLoader() {
        initAdapters();
    }

    public abstract void initAdapters();

    public abstract T selectAd();

    /**
     * If the list is still empty after initAdapters, the loop runs zero times and false is
     * returned. Sorting reorders the shared list in place.
     */
    public boolean isReady() {
        if (waterfalls == null || waterfalls.isEmpty()) {
            initAdapters();
        }

        boolean readyAd = false;

        Collections.sort(waterfalls);

        for (AdWaterfall waterfall : waterfalls) {
            if (waterfall.hasReadyAd()) {
                readyAd = true;
                break;
            }
        }

        return readyAd;
    }

    public void dispatchSuccess() {
        if (listeners != null) {
            // Iterating a copy lets a listener add or remove listeners during its callback without
            // disturbing the loop.
            CopyOnWriteArrayList<Listener> copyListeners = new CopyOnWriteArrayList<>(listeners);
            for (Listener listener : copyListeners) {
                listener.onSuccess();
            }
        }
    }

    public void dispatchStart() {
        if (listeners != null) {
            CopyOnWriteArrayList<Listener> copyListeners = new CopyOnWriteArrayList<>(listeners);
            for (Listener listener : copyListeners) {
                listener.onStart();
            }
        }
    }

    public void dispatchFailure() {
        if (listeners != null) {
            CopyOnWriteArrayList<Listener> copyListeners = new CopyOnWriteArrayList<>(listeners);
            for (Listener listener : copyListeners) {
                listener.onFailure();
            }
        }
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(Listener listener) {
        if (listeners != null) {
            synchronized (listeners) {
                if (listeners.contains(listener)) {
                    listeners.remove(listener);
                }
            }
        }
    }

    public void showAd(AdAdapter.InterstitialListener listener) {
        final T adapter = selectAd();
        // When no adapter is ready, nothing is shown and the listener is never called.
        if (adapter != null) {
            adapter.show(listener);
        }
    }

    public void showAdWithOptions(AdAdapter.RewardedListener listener) {
        final T adapter = selectAd();
        if (adapter != null) {
            adapter.show(listener);
        }
    }

    public interface Listener {
        void onSuccess();

        void onStart();

        void onFailure();
    }
}
