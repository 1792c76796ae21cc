/*
 * Process-wide loader for the "connect_" mediation config, reached through getInstance, which
 * creates it lazily without locking. initAdapters turns each configured mediation entry into one
 * AdWaterfall. Every ad entry in that mediation entry becomes a pool from createPool, and the
 * entry's delay time and load type go to the waterfall. Loading, selection and listener dispatch
 * come from MultiAdLoader and AdLoader.
 */
package com.calbenia.adlib.loader;

import com.calbenia.adlib.AdContext;
import com.calbenia.adlib.adapter.AdAdapter;
import com.calbenia.adlib.bean.AdCloudMeta;
import com.calbenia.adlib.bean.AdMediationCloudMeta;
import com.calbenia.adlib.pool.AdPool;
import com.calbenia.adlib.pool.primary.PrimaryConnectAdPool;
import com.calbenia.adlib.pool.secondary.SecondaryConnectAdPool;
import com.calbenia.adlib.waterfall.AdWaterfall;

import java.util.ArrayList;
import java.util.List;

public class ConnectAdLoader extends MultiAdLoader {

    private static ConnectAdLoader instance;

    public static ConnectAdLoader getInstance() {
        if (instance == null) {
            instance = new ConnectAdLoader();
        }
        return instance;
    }

    private AdPool<? extends AdAdapter> createPool(AdCloudMeta adCloudMeta) {
        AdPool<? extends AdAdapter> adapterPool;
        // Id 100003 picks the secondary pool; 100004 and every other id fall back to the primary
        // pool.
        switch (adCloudMeta.getId()) {
            case 100003:
                adapterPool = new SecondaryConnectAdPool();
                break;
            case 100004:
                adapterPool = new PrimaryConnectAdPool();
                break;
            default:
                adapterPool = new PrimaryConnectAdPool();
                break;
        }
        // The pool's network name, unit id, weight and order are all copied from this meta entry.
        adapterPool.setNetworkName(adCloudMeta.getUnit());
        adapterPool.setAdUnitId(adCloudMeta.getName());
        adapterPool.setWeight(adCloudMeta.getId());
        adapterPool.setOrder(adCloudMeta.getWeight());
        return adapterPool;
    }

    @Override
    public void initAdapters() {
        // Only a null or empty list is rebuilt, so a populated list is kept across calls. A
        // missing config leaves an empty list, and each later call tries again.
        if (waterfalls == null || waterfalls.isEmpty()) {
            waterfalls = new ArrayList<>();

            List<AdMediationCloudMeta> cloudMetas = AdContext.getInstance().getMediationConfig(
                    "connect_");
            if (cloudMetas == null || cloudMetas.isEmpty()) {
                return;
            }

            for (AdMediationCloudMeta cloudMeta : cloudMetas) {
                // Entries without ads are skipped instead of producing empty waterfalls.
                if (cloudMeta == null || cloudMeta.getAdList() == null
                        || cloudMeta.getAdList().isEmpty()) {
                    continue;
                }
                List<AdCloudMeta> cloudMetaList = cloudMeta.getAdList();
                List<AdPool<? extends AdAdapter>> adapterPools = new ArrayList<>();
                for (AdCloudMeta adCloudMeta : cloudMetaList) {
                    AdPool<? extends AdAdapter> adapterPool = createPool(adCloudMeta);
                    if (adapterPool != null) {
                        // Pools that AdPool equality judges to be duplicates are added only once.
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
