/*
 * Groups the ad pools of one waterfall and keeps them sorted so the highest-priority pool comes
 * first. Ready checks and takes use the first pool that holds a ready ad. load follows the
 * strategy: 2 asks every pool to fill itself at once, and 1 hands the pools to an
 * AdRequestScheduler. Per-pool listeners wrap the caller's listener and re-sort the pools after
 * each successful load. Loops run over a snapshot copy, while sorting works on the shared list.
 */
package com.calbenia.adlib.waterfall;

import com.calbenia.adlib.adapter.AdAdapter;
import com.calbenia.adlib.bean.StatusModel;
import com.calbenia.adlib.pool.AdPool;
import com.calbenia.adlib.request.schedule.AdRequestScheduler;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdWaterfall implements Comparable {

    /**
     * Sorted in place, so the list passed to the constructor is reordered as well.
     */
    private List<AdPool<? extends AdAdapter>> pools;

    /**
     * 缓存获取广告服务
     * */
    private AdRequestScheduler scheduler;

    /**
     * 1 为顺序缓存
     * 2 缓存所有广告平台
     * */
    private int strategy;

    /**
     *排序
     */
    @Override
    public int compareTo(Object o) {
        return comparePriority((AdWaterfall) o);
    }

    /**
     * 广告瀑布流的构造器
     * @param pools 广告平台
     * @param concurrentRequestNum 并发请求数
     * @param strategy 缓存策略 1 为顺序缓存 2 缓存所有广告平台
     * */
    public AdWaterfall(List<AdPool<? extends AdAdapter>> pools, int concurrentRequestNum, int strategy) {
        this.pools = pools;
        Collections.sort(this.pools);
        // The scheduler gets the same list object, so it sees later re-sorts.
        this.scheduler = new AdRequestScheduler(pools, concurrentRequestNum);
        this.strategy = strategy;
    }

    /**
     * 缓存所有广告平台广告
     * */
    private void requestAll(final AdAdapter.LoadListener listener) {

        if (pools == null || pools.isEmpty()) {
            return;
        }

        // Counts failures across pools for this one request.
        final StatusModel status = new StatusModel();
        for (AdPool adPool : new CopyOnWriteArrayList<>(pools)) {
            adPool.loadIfNeeded(new AdAdapter.LoadListener() {
                @Override
                public void onLoaded() {
                    // A load can change a pool's first ad and so its priority, hence the re-sort.
                    Collections.sort(pools);
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }

                @Override
                public void onRequested() {
                    if  (listener != null) {
                        listener.onRequested();
                    }
                }

                @Override
                public void onFailed() {
                    // onFailed reaches the caller only when the failures equal the pool count:
                    // with 3 pools, only the third failure fires it. A pool skipped because it
                    // already had a ready ad never adds to the count.
                    if (listener != null && ++status.count == pools.size()) {
                        listener.onFailed();
                    }
                }
            });
        }

    }

    /**
     * 使用调度触发缓存
     * */
    private void scheduleRequest(AdAdapter.LoadListener listener) {
        // With no pools, the scheduler is not started and the listener is never called.
        if (pools == null || pools.isEmpty()) {
            return;
        }

        scheduler.setLoadListener(listener);
        scheduler.start();
    }

    public int comparePriority(AdWaterfall adWaterfall) {
        return adWaterfall.getPriority() - getPriority();
    }

    public AdAdapter takeReadyAd() {

        if (pools == null || pools.isEmpty()) {
            return null;
        }

        // Sorted first so the search starts at the highest-priority pool; the first pool with a
        // ready ad gives it up.
        Collections.sort(pools);
        for (AdPool adPool : new CopyOnWriteArrayList<>(pools)) {
            if (adPool.hasReadyAd()) {
                return adPool.takeReadyAd();
            }
        }

        return null;
    }

    public int getPriority() {
        // Priority of the first pool, or 9999 when there are none.
        return pools == null || pools.isEmpty() || pools.get(0) == null ? 9999 : pools.get(0).getPriority();
    }

    public boolean hasReadyAd() {

        if (pools == null || pools.isEmpty()) {
            return false;
        }

        Collections.sort(pools);

        for (AdPool adPool : new CopyOnWriteArrayList<>(pools)) {
            if (adPool.hasReadyAd()) {
                return true;
            }
        }

        return false;
    }

    public boolean containsNetwork(String networkName) {

        if (pools == null || pools.isEmpty()) {
            return false;
        }

        // The snapshot lets the loop run unaffected by re-sorts of the shared list.
        CopyOnWriteArrayList<AdPool<? extends AdAdapter>> pools = new CopyOnWriteArrayList<>(this.pools);

        if (pools.isEmpty()) {
            return false;
        }

        for (AdPool adPool : pools) {
            if (adPool.getNetworkName().equals(networkName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 缓存广告
     * 加载广告的时候，要根据缓存机制有选择性的进行加载
     * */
    public void load(AdAdapter.LoadListener listener) {
        //请求所有的adpool
        if (strategy == 2) {
            // Strategy 2 requests every pool, 1 uses the scheduler, and any other value loads
            // nothing.
            requestAll(listener);
        } else if (strategy == 1) {
            scheduleRequest(listener);
        }

    }

    public void cancel() {
        if (scheduler != null) {
            scheduler.cancel();
        }
    }

    /**
     * Loads each pool whose network name matches, if it needs one. Unlike requestAll, every
     * failure is passed straight on, so with two matching pools the caller can get two onFailed
     * calls.
     */
    public void loadNetwork(String networkName, final AdAdapter.LoadListener listener) {
        if (pools == null || pools.isEmpty()) {
            return;
        }

        CopyOnWriteArrayList<AdPool<? extends AdAdapter>> pools = new CopyOnWriteArrayList<>(this.pools);

        for (AdPool p : pools) {
            if (p.getNetworkName().equals(networkName)) {
                p.loadIfNeeded(new AdAdapter.LoadListener() {

                    @Override
                    public void onLoaded() {
                        // Re-sorts the field, not the local snapshot that shadows it.
                        Collections.sort(AdWaterfall.this.pools);
                        if (listener != null) {
                            listener.onLoaded();
                        }
                    }

                    @Override
                    public void onRequested() {
                        if  (listener != null) {
                            listener.onRequested();
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                });
            }

        }
    }
}
