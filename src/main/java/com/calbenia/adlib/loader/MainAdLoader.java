/*
 * Process-wide loader for the "main_" mediation config; getInstance creates it on first use
 * without locking. initAdapters builds one AdWaterfall per configured mediation entry. Each ad
 * listed in the entry becomes a pool through createPool, and the entry supplies the waterfall's
 * delay time and load type. Selection, loading and listener notification are inherited from
 * MultiAdLoader and AdLoader.
 */
package com.calbenia.adlib.loader;

import com.calbenia.adlib.AdContext;
import com.calbenia.adlib.adapter.AdAdapter;
import com.calbenia.adlib.bean.AdCloudMeta;
import com.calbenia.adlib.bean.AdMediationCloudMeta;
import com.calbenia.adlib.pool.AdPool;
import com.calbenia.adlib.pool.primary.PrimaryMainAdPool;
import com.calbenia.adlib.pool.secondary.SecondaryMainAdPool;
import com.calbenia.adlib.waterfall.AdWaterfall;

import java.util.ArrayList;
import java.util.List;

public class MainAdLoader extends MultiAdLoader {

    private static MainAdLoader instance;

    public static MainAdLoader getInstance() {
        if (instance == null) {
            instance = new MainAdLoader();
        }
        return instance;
    }

    private AdPool<? extends AdAdapter> createPool(AdCloudMeta adCloudMeta) {
        AdPool<? extends AdAdapter> adapterPool;
        // Id 200003 selects the secondary pool; 200004 and any other id get the primary pool.
        switch (adCloudMeta.getId()) {
            case 200003:
                adapterPool = new SecondaryMainAdPool();
                break;
            case 200004:
                adapterPool = new PrimaryMainAdPool();
                break;
            default:
                adapterPool = new PrimaryMainAdPool();
                break;
        }
        // Network name, unit id, weight and order are all taken from the meta entry.
        adapterPool.setNetworkName(adCloudMeta.getUnit());
        adapterPool.setAdUnitId(adCloudMeta.getName());
        adapterPool.setWeight(adCloudMeta.getId());
        adapterPool.setOrder(adCloudMeta.getWeight());
        return adapterPool;
    }

    @Override
    public void initAdapters() {
        // A populated list is reused as it is. When the config is missing, the list stays empty,
        // so the next call retries the build.
        if (waterfalls == null || waterfalls.isEmpty()) {
            waterfalls = new ArrayList<>();

            List<AdMediationCloudMeta> cloudMetas = AdContext.getInstance().getMediationConfig("main_");
            if (cloudMetas == null || cloudMetas.isEmpty()) {
                return;
            }

            for (AdMediationCloudMeta cloudMeta : cloudMetas) {
                // Mediation entries that have no ads produce no waterfall.
                if (cloudMeta == null || cloudMeta.getAdList() == null
                        || cloudMeta.getAdList().isEmpty()) {
                    continue;
                }
                List<AdCloudMeta> cloudMetaList = cloudMeta.getAdList();
                List<AdPool<? extends AdAdapter>> adapterPools = new ArrayList<>();
                for (AdCloudMeta adCloudMeta : cloudMetaList) {
                    AdPool<? extends AdAdapter> adapterPool = createPool(adCloudMeta);
                    if (adapterPool != null) {
                        // Duplicates, as decided by AdPool equality, enter the list once.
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
}
