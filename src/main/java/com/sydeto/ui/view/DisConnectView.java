/*
 * Scroll view shown while the VPN is disconnected. Tapping the action view marks it connecting,
 * then either disconnects or searches for a server. Other links open rating, the proxy app screen
 * and the server list. A wave animation around the action view is sized once, on the first
 * pre-draw after layout. changeState swaps the label and region icon, and onResume refreshes the
 * plain proxy summary. getActivity requires the context to be a MainActivity.
 */
package com.sydeto.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbenia.plugin.Analytics;
import com.sydeto.util.AppRater;
import com.sydeto.util.settings.ProxyModeStore;
import com.sydeto.util.settings.ServerRegionIcon;
import com.sydeto.util.vpn.ProxyAppRepository;
import com.sydeto.util.vpn.ServerFinder;
import com.sydeto.service.connection.VpnManager;
import com.sydeto.service.connection.VpnPrepareHelper;
import com.sydeto.widget.ActionView;
import com.sydeto.widget.WaveView;
import com.calbenia.MainActivity;
import com.calbenia.ProxyActivity;
import com.calbenia.R;
import com.calbenia.ServerListActivity;
import com.calbenia.util.DimenUtil;
import com.calbenia.vpn.data.StateIconFactory;

import java.util.LinkedHashSet;

public class DisConnectView extends ScrollView {
  private ActionView actionView;
  private WaveView waveView;
  private TextView appProxyText;
  private ImageView regionImage;
  /**
   * Set to true when a tap finds the VPN already connected and disconnects it; this class never
   * resets it.
   */
  public boolean disConnectByTap;

  public DisConnectView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  public DisConnectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews();
  }

  public DisConnectView(Context context) {
    // Both short constructors delegate with defStyleAttr -1 to the constructor that runs
    // initViews.
    this(context, null, -1);
  }

  public DisConnectView(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.main_disconnect_layout, this);
    actionView = findViewById(R.id.main_action);
    waveView = findViewById(R.id.wave_view);
    appProxyText = findViewById(R.id.main_app_proxy);
    regionImage = findViewById(R.id.main_region);
    findViewById(R.id.rate_us).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Analytics.logEvent("click_main_rate");
        AppRater.rateApp(v.getContext());
      }
    });
    actionView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        connectFromTap();
      }
    });
    findViewById(R.id.proxy_app).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Analytics.logEvent("proxy_app");
        ProxyActivity.enterToProxy(getActivity());
      }
    });
    findViewById(R.id.switch_region).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ServerListActivity.enterToServer(getActivity());
      }
    });
    // The wave is sized from the action button once the layout is known
    getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

      @Override
      public boolean onPreDraw() {
        // Removing the listener first makes the sizing run once. Returning false cancels this draw
        // pass, so the next frame is drawn with the wave already started.
        getViewTreeObserver().removeOnPreDrawListener(this);
        // The wave's startX is the action view's left edge minus 10 dp, and its width is the
        // action view's width; both are valid only after layout, which is why this waits for
        // pre-draw.
        waveView.init(actionView.getLeft() - DimenUtil.dpToPx(10.0F), actionView.getWidth());
        waveView.start();
        return false;
      }
    });
  }

  /**
   * Only CONNECTED and STOPPED change the region icon; other states update the label only.
   */
  public void changeState(int state) {
    actionView.changeState(state);
    if (state == VpnManager.STATE_CONNECTED) {
      regionImage.setImageBitmap(StateIconFactory.getRegionIcon(getActivity(), ServerRegionIcon.getSelectedRegion()));
    } else if (state == VpnManager.STATE_STOPPED) {
      regionImage.setImageBitmap(StateIconFactory.getDefaultIcon(getActivity()));
    }
  }

  private void connectFromTap() {
    // The connecting label appears before the permission flow, so the tap shows feedback at once;
    // if the VPN turns out to be connected, it is replaced by stopping.
    actionView.changeState(VpnManager.STATE_CONNECTING);
    VpnPrepareHelper.getInstance().prepare(getContext(), new VpnPrepareHelper.VpnPrepareCallback() {
      @Override
      public void onPrepared() {
        if (VpnManager.isConnected()) {
          actionView.changeState(VpnManager.STATE_STOPPING);
          VpnManager.disconnect();
          disConnectByTap = true;
        } else {
          startVpn();
        }
      }
    });
  }

  public void startVpn() {
    // Passes false to findServer, where ConnectedView passes true.
    ServerFinder.findServer(false, new ServerFinder.ServerFinderCallback() {
      @Override
      public void onProgress(boolean searchComplete, boolean alreadyConnected, int progress, int max) {
        if (!searchComplete) {
          // Integer percentage of max; for example, 5 of 20 gives 25. A max of 0 would throw
          // ArithmeticException.
          getActivity().updateProgressLoading(100, progress * 100 / max);
        } else {
          if (!alreadyConnected) {
            // Undoes the connecting label set in connectFromTap when the search ends without a
            // connection.
            actionView.changeState(VpnManager.STATE_STOPPED);
          }
          getActivity().cancelLoading();
        }
      }

      @Override
      public void onStart() {
        getActivity().showProgressLoading(getResources().getString(R.string.find_server_str), 100);
      }
    });
  }

  public void onResume() {
    String apps;
    if (ProxyModeStore.isProxyAppsEnabled(getContext())) {
      LinkedHashSet<String> appPkgNames = ProxyAppRepository.getProxyApps(getContext());
      apps = getResources().getString(R.string.apps_proxy_text, appPkgNames.size());
    } else {
      apps = getResources().getString(R.string.all_apps_proxy);
    }
    // Sets the summary as plain text, without the styled detail suffix that ConnectedView adds.
    appProxyText.setText(apps);
  }

  private MainActivity getActivity() {
    // Throws ClassCastException unless the hosting context is a MainActivity.
    return ((MainActivity) getContext());
  }

}
