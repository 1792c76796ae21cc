/*
 * Fetches recommended server groups, times a TCP connect to each candidate server, and asks the
 * API to connect to the fastest. Fetched groups sit in a volatile static list that getVpnConfigs
 * and candidates read and that only a successful fetch replaces. findServer posts onStart to the
 * main thread, then on the background thread fetches, filters servers by the selected region
 * (skipping the current one when switching), probes them one by one while reporting progress, and
 * connects. A final onProgress with searchComplete set is posted in a finally block when a
 * callback is given, even after a RuntimeException.
 */
package com.sydeto.util.vpn;

import com.calbenia.common.log.AppLogger;
import com.calbenia.http.ApiFactory;
import com.calbenia.http.model.JsonGlobalResult;
import com.calbenia.util.MainThreadRunner;
import com.sydeto.api.VpnConfigApi;
import com.sydeto.api.VpnUserApi;
import com.sydeto.model.Vpn;
import com.sydeto.model.VpnConfig;
import com.sydeto.model.VpnUser;
import com.sydeto.service.connection.VpnManager;
import com.sydeto.util.settings.ServerRegionIcon;
import com.sydeto.utils.BackgroundRunner;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerFinder {
    private static final String TAG = "ServerFinder";
    private static final int PROBE_TIMEOUT_MS = 1500;
    /**
     * Written by fetch on the background thread and read from other threads, hence volatile; it
     * starts as an empty list.
     */
    private static volatile List<VpnConfig> vpnConfigs = Collections.emptyList();

    public interface ServerFinderCallback {
        void onStart();

        void onProgress(boolean searchComplete, boolean alreadyConnected, int progress, int max);
    }

    public static List<VpnConfig> getVpnConfigs() {
        return vpnConfigs;
    }

    public static void find(boolean refresh) {
        // Without refresh, a non-empty cache is kept and no request is made.
        if (!refresh && !vpnConfigs.isEmpty()) {
            return;
        }
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        });
    }

    public static void findServer(final boolean switchServer, final ServerFinderCallback callback) {
        if (callback != null) {
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                int max = 0;
                boolean connected = false;
                try {
                    fetch();
                    List<Vpn> servers = candidates(switchServer);
                    max = servers.size();
                    Vpn fastest = null;
                    // The smallest non-negative time wins and ties keep the earlier server, e.g.
                    // times 120, -1, 80 pick the third; each unreachable server can cost up to the
                    // 1500 ms timeout.
                    long fastestTime = Long.MAX_VALUE;
                    for (int i = 0; i < max; i++) {
                        long time = probe(servers.get(i));
                        if (time >= 0 && time < fastestTime) {
                            fastest = servers.get(i);
                            fastestTime = time;
                        }
                        report(callback, false, false, i + 1, max);
                    }
                    if (fastest != null) {
                        connected = connect(fastest);
                    }
                } catch (RuntimeException e) {
                    AppLogger.tag(TAG).log("search failed: %s", e);
                } finally {
                    // alreadyConnected is true if this search connected or VpnManager already
                    // reports a connection; with no candidates, progress and max are both 0.
                    report(callback, true, connected || VpnManager.isConnected(), max, max);
                }
            }
        });
    }

    private static void fetch() {
        try {
            JsonGlobalResult<List<VpnConfig>> result = ApiFactory.create(VpnConfigApi.class).fetchRecommended().execute().body();
            // A null body, a non-zero code or null data keeps the previous list.
            if (result != null && result.code == 0 && result.data != null) {
                vpnConfigs = result.data;
            }
        } catch (Exception e) {
            AppLogger.tag(TAG).log("fetch failed: %s", e);
        }
    }

    private static List<Vpn> candidates(boolean switchServer) {
        String region = ServerRegionIcon.getSelectedRegion();
        Vpn current = switchServer ? VpnManager.getCurrentVpn() : null;
        List<Vpn> servers = new ArrayList<Vpn>();
        for (VpnConfig config : vpnConfigs) {
            // A null selected region lets every group through; otherwise the group's region must
            // match exactly.
            if (config.vpns == null || (region != null && !region.equals(config.region))) {
                continue;
            }
            for (Vpn vpn : config.vpns) {
                // When switching, the server with the current one's ip and port is skipped.
                if (current != null && vpn.port == current.port && vpn.ip != null && vpn.ip.equals(current.ip)) {
                    continue;
                }
                servers.add(vpn);
            }
        }
        return servers;
    }

    private static long probe(Vpn vpn) {
        Socket socket = new Socket();
        long start = System.nanoTime();
        try {
            socket.connect(new InetSocketAddress(vpn.ip, vpn.port), PROBE_TIMEOUT_MS);
            // Elapsed nanoseconds become milliseconds; any failure or timeout gives -1, which
            // findServer ignores.
            return (System.nanoTime() - start) / 1000000L;
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                // already closed
            }
        }
    }

    private static boolean connect(Vpn vpn) {
        try {
            JsonGlobalResult<VpnUser> result = ApiFactory.create(VpnUserApi.class).connect(vpn.ip, vpn.port).execute().body();
            // VpnManager.connect runs only when the API answers with code 0; the VpnUser in the
            // reply is not read here.
            if (result != null && result.code == 0) {
                VpnManager.connect(vpn);
                return true;
            }
        } catch (Exception e) {
            AppLogger.tag(TAG).log("connect failed: %s", e);
        }
        return false;
    }

    private static void report(final ServerFinderCallback callback, final boolean searchComplete,
                               final boolean alreadyConnected, final int progress, final int max) {
        if (callback == null) {
            return;
        }
        // Callbacks always run on the main thread.
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(searchComplete, alreadyConnected, progress, max);
            }
        });
    }
}
