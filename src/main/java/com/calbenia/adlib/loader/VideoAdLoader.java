/*
 * Process-wide loader for the "video_" mediation config, reached through getInstance, which
 * creates it lazily without locking. It builds waterfalls the same way as the other placement
 * loaders, but every pool is a VideoAdPool. It overrides loadAll and loadAd to pass a null
 * listener, so its own loads never call dispatchStart, dispatchSuccess or dispatchFailure.
 * selectAd returns the first ready adapter and then reloads through this class's loadAll.
 * onAdHidden posts a sticky BooleanHolder event for subscribers.
 */
package com.calbenia.adlib.loader;

import com.calbenia.adlib.AdContext;
import com.calbenia.adlib.adapter.AdAdapter;
import com.calbenia.adlib.adapter.AppLovinRewardedAdapter;
import com.calbenia.adlib.bean.AdCloudMeta;
import com.calbenia.adlib.bean.AdMediationCloudMeta;
import com.calbenia.adlib.pool.AdPool;
import com.calbenia.adlib.pool.primary.video.VideoAdPool;
import com.calbenia.adlib.state.BooleanHolder;
import com.calbenia.adlib.waterfall.AdWaterfall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class VideoAdLoader extends MultiAdLoader {

    private static VideoAdLoader instance;

    public static VideoAdLoader getInstance() {
        if (instance == null) {
            instance = new VideoAdLoader();
        }
        return instance;
    }

    @Override
    public AdAdapter selectAd() {
        AdAdapter chosenAdapter = null;

        // The first call only builds the waterfalls and starts loading, then returns null.
        if (waterfalls == null || waterfalls.isEmpty()) {
            initAdapters();
            loadAll();
            return chosenAdapter;
        }

        // Sorting before the scan makes the first ready waterfall in sort order win.
        Collections.sort(waterfalls);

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

    @Override
    public void initAdapters() {
        // Rebuilds only when the list is null or empty. A missing config leaves the list empty, so
        // later calls retry.
        if (waterfalls == null || waterfalls.isEmpty()) {
            waterfalls = new ArrayList<>();

            List<AdMediationCloudMeta> cloudMetas = AdContext.getInstance().getMediationConfig("video_");
            if (cloudMetas == null || cloudMetas.isEmpty()) {
                return;
            }

            for (AdMediationCloudMeta cloudMeta : cloudMetas) {
                // Mediation entries with no ads are skipped.
                if (cloudMeta == null || cloudMeta.getAdList() == null
                        || cloudMeta.getAdList().isEmpty()) {
                    continue;
                }
                List<AdCloudMeta> cloudMetaList = cloudMeta.getAdList();
                List<AdPool<? extends AdAdapter>> adapterPools = new ArrayList<>();
                for (AdCloudMeta adCloudMeta : cloudMetaList) {
                    AdPool<? extends AdAdapter> adapterPool = createPool(adCloudMeta);
                    if (adapterPool != null) {
                        if (!adapterPools.contains(adapterPool)) {
                            adapterPools.add(adapterPool);
                        }
                    }
                }

                AdWaterfall adWaterfall = new AdWaterfall(adapterPools, cloudMeta.getDelayTime(), cloudMeta.getAdLoadType());

                waterfalls.add(adWaterfall);
            }
        }
    }

    @Override
    public void loadAll() {
        if (waterfalls == null || waterfalls.isEmpty()) {
            initAdapters();
        }

        CopyOnWriteArrayList<AdWaterfall> queue = new CopyOnWriteArrayList<>(
                waterfalls);

        for (AdWaterfall waterfall : queue) {
            waterfall.load(null);
        }
    }

    @Override
    public void loadAd(String networkName) {
        if (waterfalls == null || waterfalls.isEmpty()) {
            initAdapters();
        }

        CopyOnWriteArrayList<AdWaterfall> queue = new CopyOnWriteArrayList<>(
                waterfalls);

        for (AdWaterfall waterfall : queue) {
            // Only waterfalls that contain the network load it; no success or failure is tracked
            // here.
            if (waterfall.containsNetwork(networkName)) {
                waterfall.loadNetwork(networkName, null);
            }
        }
    }

    public void onAdHidden() {
        // A sticky post keeps the latest event, so subscribers that register afterwards still
        // receive it.
        EventBus.getDefault().postSticky(new BooleanHolder(true));
    }

    private AdPool<? extends AdAdapter> createPool(AdCloudMeta adCloudMeta) {
        AdPool<AppLovinRewardedAdapter> adapterPool;
        // Id 500002 and every other id both create a VideoAdPool, so the id does not change the
        // pool type.
        switch (adCloudMeta.getId()) {
            case 500002:
                adapterPool = new VideoAdPool();
                break;
            default:
                adapterPool = new VideoAdPool();
                break;
        }
        // Network name, unit id, weight and order are copied from the meta entry.
        adapterPool.setNetworkName(adCloudMeta.getUnit());
        adapterPool.setAdUnitId(adCloudMeta.getName());
        adapterPool.setWeight(adCloudMeta.getId());
        adapterPool.setOrder(adCloudMeta.getWeight());
        return adapterPool;
    }
}
