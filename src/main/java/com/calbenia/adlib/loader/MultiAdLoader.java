/*
 * Shared selection and loading logic for placement loaders whose waterfalls come from
 * initAdapters. selectAd hands out the first ready adapter from the sorted waterfalls and then
 * calls loadAll to refill. loadAll starts every waterfall at once, while loadAd restricts loading
 * to the waterfalls that contain a given network. Both paths feed their callbacks into one
 * StatusModel per call. This turns many per-waterfall events into a single start signal and into
 * success or failure dispatches to AdLoader listeners.
 */
package com.calbenia.adlib.loader;

import com.calbenia.adlib.adapter.AdAdapter;
import com.calbenia.adlib.bean.StatusModel;
import com.calbenia.adlib.waterfall.AdWaterfall;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MultiAdLoader extends AdLoader<AdAdapter> {

    @Override
    public AdAdapter selectAd() {
        AdAdapter chosenAdapter = null;

        // With no waterfalls yet, the waterfalls are built and loading starts, but null is
        // returned, so this call never yields an ad.
        if (waterfalls == null || waterfalls.isEmpty()) {
            initAdapters();
            loadAll();
            return chosenAdapter;
        }

        Collections.sort(waterfalls);

        // Scanning a copy keeps the loop stable if a load callback reorders the list in the
        // meantime.
        CopyOnWriteArrayList<AdWaterfall> queue = new CopyOnWriteArrayList<>(
                waterfalls);

        for (AdWaterfall waterfall : queue) {
            if (waterfall.hasReadyAd()) {
                chosenAdapter = waterfall.takeReadyAd();
                break;
            }
        }

        loadAll();

        return chosenAdapter;
    }

    public void loadAll() {
        if (waterfalls == null || waterfalls.isEmpty()) {
            initAdapters();
        }

        CopyOnWriteArrayList<AdWaterfall> queue = new CopyOnWriteArrayList<>(
                waterfalls);

        // One status is shared by all waterfalls, so failure is reported only after all of them failed
        final StatusModel status = new StatusModel();
        for (AdWaterfall waterfall : queue) {
            waterfall.load(new AdAdapter.LoadListener() {
                @Override
                public void onLoaded() {
                    status.success = true;
                    status.count++;
                    Collections.sort(waterfalls);

                    waterfall.cancel();

                    dispatchSuccess();
                }

                @Override
                public void onRequested() {
                    // The start flag makes dispatchStart fire once per loadAll call, on the first
                    // request.
                    if (!status.start) {
                        status.start = true;
                        dispatchStart();
                    }
                }

                @Override
                public void onFailed() {
                    status.count++;
                    // Example with three waterfalls: if one loads and two fail, count reaches 3
                    // but success is true, so only dispatchSuccess fires. If all three fail, the
                    // third failure triggers dispatchFailure.
                    if (!status.success && status.count >= queue.size()) {
                        dispatchFailure();
                    }
                }
            });
        }
    }

    public void loadAd(String networkName) {
        if (waterfalls == null || waterfalls.isEmpty()) {
            initAdapters();
        }

        CopyOnWriteArrayList<AdWaterfall> queue = new CopyOnWriteArrayList<>(
                waterfalls);

        final StatusModel status = new StatusModel();
        for (AdWaterfall waterfall : queue) {
            // Removing from the CopyOnWriteArrayList while iterating over it is allowed because
            // the loop walks a snapshot. The queue then holds only the matching waterfalls, and
            // its size becomes the failure threshold. Example: if two of four waterfalls contain
            // the network, failure is dispatched after two failures.
            if (!waterfall.containsNetwork(networkName)) {
                queue.remove(waterfall);
            }
        }
        for (AdWaterfall waterfall : queue) {
            if (waterfall.containsNetwork(networkName)) {
                loadFrom(networkName, queue, status, waterfall);
            }
        }
    }

    private void loadFrom(String networkName,
                          final CopyOnWriteArrayList<AdWaterfall> copyWaterfalls,
                          final StatusModel status, AdWaterfall waterfall) {
        waterfall.loadNetwork(networkName, new AdAdapter.LoadListener() {
            @Override
            public void onLoaded() {
                status.success = true;
                status.count++;
                Collections.sort(waterfalls);
                dispatchSuccess();
            }

            @Override
            public void onRequested() {
                if (!status.start) {
                    status.start = true;
                    dispatchStart();
                }
            }

            @Override
            public void onFailed() {
                status.count++;
                if (!status.success && status.count >= copyWaterfalls.size()) {
                    dispatchFailure();
                }
            }
        });
    }
}
