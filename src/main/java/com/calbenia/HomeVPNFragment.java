/*
 * Home page whose VPN panel flips between a disconnected view (child 0) and a connected view
 * (child 1). On first view creation it prepares the VPN service, registers a callback, and sets
 * the flipper and both views from the current state without animation. Later state changes arrive
 * on the callback, are moved to the UI thread, are applied to both views and animate the flip.
 * Reaching the connected child requests an interstitial from ConnectAdLoader, loading it first
 * when needed behind a non-cancelable loading message.
 */
package com.calbenia;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.sydeto.IShadowSocksServiceCallback;
import com.sydeto.flipper.ViewFlipperHelper;
import com.sydeto.service.connection.VpnManager;
import com.sydeto.service.connection.VpnPrepareHelper;
import com.sydeto.ui.view.ConnectedView;
import com.sydeto.ui.view.DisConnectView;
import com.calbenia.adlib.adapter.AdAdapter;
import com.calbenia.adlib.loader.AdLoader;
import com.calbenia.adlib.loader.ConnectAdLoader;

public class HomeVPNFragment extends ViewPagerBaseFragment {
    private View rootView = null;
    private DisConnectView disconnectView;
    private ConnectedView connectedView;
    private ViewFlipper viewFlipper;

    /**
     * Receives VPN state from the service. It is added with VpnManager.addCallback in
     * onActivityCreated, registered with registerServiceCallback once preparation finishes, and
     * removed in onDestroyView.
     */
    private IShadowSocksServiceCallback.Stub serviceCallback = new IShadowSocksServiceCallback.Stub() {

        @Override
        public void stateChanged(int state, String msg) throws RemoteException {
            // The callback may arrive off the main thread, so all view work is posted to the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both child views get every state, including states that cause no flip.
                    applyState(state);
                    if (state == VpnManager.STATE_CONNECTED) {
                        ViewFlipperHelper.showChild(getActivity(), viewFlipper, 1, new ViewFlipperHelper.SwitchListener() {
                            @Override
                            public void onSwitchStart() {

                            }

                            @Override
                            public void onSwitchDone() {
                                // The ad is requested only after the flip to the connected child
                                // has finished.
                                requestAd();
                            }
                        });
                    } else if (state == VpnManager.STATE_STOPPED) {
                        ViewFlipperHelper.showChild(getActivity(), viewFlipper, 0, new ViewFlipperHelper.SwitchListener() {
                            @Override
                            public void onSwitchStart() {

                            }

                            @Override
                            public void onSwitchDone() {
                                // Clears the tap flags on both views once the disconnected child
                                // is shown, so the next disconnect starts with both flags false.
                                if (connectedView.disConnectByTap || disconnectView.disConnectByTap) {
                                    connectedView.disConnectByTap = false;
                                    disconnectView.disConnectByTap = false;
                                }
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void trafficUpdated(int id, long uploadSpeed, long downloadSpeed, long uploadTotal, long downloadTotal) throws RemoteException {

        }

        @Override
        public void trafficPersisted(int i) throws RemoteException {

        }
    };
    /**
     * Follows one ConnectAdLoader load. It removes itself on success or failure, so each requestAd
     * adds it for a single load; on success it also shows the ad.
     */
    AdLoader.Listener adListener = new AdLoader.Listener() {
        @Override
        public void onSuccess() {
            ConnectAdLoader.getInstance().removeListener(this);
            hideLoading();
            // The ad has just loaded, so it is shown now.
            registerEmptyAdListener();
        }

        @Override
        public void onStart() {
            showLoading(getString(R.string.get_ad), false);
        }

        @Override
        public void onFailure() {
            ConnectAdLoader.getInstance().removeListener(this);
            hideLoading();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with removeCallback in onDestroyView, so each view lifetime adds the callback
        // once.
        VpnManager.addCallback(serviceCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VpnManager.removeCallback(serviceCallback);
        // Detaching the ad listener keeps a pending load from calling hideLoading or showing an ad
        // after the view is gone.
        ConnectAdLoader.getInstance().removeListener(adListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached. A recreated fragment view reuses the same child references, and
        // prepare runs only on the first creation for this fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_vpn_fragment, container, false);
            disconnectView = rootView.findViewById(R.id.main_disconnect_view);
            connectedView = rootView.findViewById(R.id.main_connected_view);
            viewFlipper = rootView.findViewById(R.id.main_view_flipper);
            VpnPrepareHelper.getInstance().prepare(ShadowSocksApplication.getInstance(), new VpnPrepareHelper.VpnPrepareCallback() {
                @Override
                public void onPrepared() {
                    try {
                        VpnManager.registerServiceCallback(serviceCallback);
                        // Reads the state once to pick the child directly, unlike the animated
                        // flip in the callback.
                        int state = VpnManager.getState();
                        if (state == VpnManager.STATE_CONNECTED) {
                            viewFlipper.setDisplayedChild(1);
                        } else {
                            viewFlipper.setDisplayedChild(0);
                        }
                        applyState(state);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having set both view fields.
        disconnectView.onResume();
        connectedView.onResume();
    }

    private void applyState(int state) {
        disconnectView.changeState(state);
        connectedView.changeState(state);
    }

    @Override
    public CharSequence getTittle() {
        return ShadowSocksApplication.getInstance().getResources().getString(R.string.vpn_title);
    }

    private void requestAd() {
        // A ready ad is shown at once. Otherwise the listener is attached before loadAll so it
        // receives that load's callbacks.
        if (!ConnectAdLoader.getInstance().isReady()) {
            ConnectAdLoader.getInstance().addListener(adListener);
            ConnectAdLoader.getInstance().loadAll();
        } else {
            registerEmptyAdListener();
        }
    }

    /**
     * Shows the loaded interstitial with a listener whose callbacks do nothing.
     */
    private void registerEmptyAdListener() {
        AdAdapter.InterstitialListener listener = new AdAdapter.InterstitialListener() {
            @Override
            public void onDisplayed(String source, String provider) {

            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onClicked(String source, String provider) {

            }
        };
        ConnectAdLoader.getInstance().showAd(listener);
    }


}
