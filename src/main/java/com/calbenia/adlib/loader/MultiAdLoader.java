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

        if (adapters == null || adapters.isEmpty()) {
            initAdapters();
            loadAll();
            return chosenAdapter;
        }

        Collections.sort(adapters);

        CopyOnWriteArrayList<AdWaterfall> queue = new CopyOnWriteArrayList<>(
                adapters);

        for (AdWaterfall adapter : queue) {
            if (adapter.hasReadyAd()) {
                chosenAdapter = adapter.takeReadyAd();
                break;
            }
        }

        loadAll();

        return chosenAdapter;
    }

    public void loadAll() {
        if (adapters == null || adapters.isEmpty()) {
            initAdapters();
        }

        CopyOnWriteArrayList<AdWaterfall> queue = new CopyOnWriteArrayList<>(
                adapters);

        // One status is shared by all waterfalls, so failure is reported only after all of them failed
        final StatusModel status = new StatusModel();
        for (AdWaterfall adapter : queue) {
            adapter.load(new AdAdapter.LoadListener() {
                @Override
                public void onLoaded() {
                    status.success = true;
                    status.count++;
                    Collections.sort(adapters);

                    adapter.cancel();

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
                    if (!status.success && status.count >= queue.size()) {
                        dispatchFailure();
                    }
                }
            });
        }
    }

    public void loadAd(String networkName) {
        if (adapters == null || adapters.isEmpty()) {
            initAdapters();
        }

        CopyOnWriteArrayList<AdWaterfall> queue = new CopyOnWriteArrayList<>(
                adapters);

        final StatusModel status = new StatusModel();
        for (AdWaterfall adapter : queue) {
            if (!adapter.containsNetwork(networkName)) {
                queue.remove(adapter);
            }
        }
        for (AdWaterfall adapter : queue) {
            if (adapter.containsNetwork(networkName)) {
                loadFrom(networkName, queue, status, adapter);
            }
        }
    }

    private void loadFrom(String networkName,
                          final CopyOnWriteArrayList<AdWaterfall> copyAdapters,
                          final StatusModel status, AdWaterfall adapter) {
        adapter.loadNetwork(networkName, new AdAdapter.LoadListener() {
            @Override
            public void onLoaded() {
                status.success = true;
                status.count++;
                Collections.sort(adapters);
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
                if (!status.success && status.count >= copyAdapters.size()) {
                    dispatchFailure();
                }
            }
        });
    }
}
