/*
 * Scroll view shown while the VPN is connected. It inflates its layout and wires its buttons:
 * region switch, connect/disconnect toggle, rate, reconnect, a time extension that reopens
 * MainActivity, and the per-app proxy screen. changeState updates the action label. On connected
 * it also sets the region icon and virtual IP and starts a one-second timer that refreshes the
 * remaining-time text on the main thread; on stopped it resets the icon and cancels the timer.
 * onResume rebuilds the styled proxy summary. The hosting context must be a MainActivity, because
 * getActivity casts to it.
 */
package com.sydeto.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbenia.plugin.Analytics;
import com.sydeto.util.AppRater;
import com.sydeto.util.TimeFormatter;
import com.sydeto.util.settings.ProxyModeStore;
import com.sydeto.util.settings.ServerRegionIcon;
import com.sydeto.util.vpn.ProxyAppRepository;
import com.sydeto.util.vpn.ServerFinder;
import com.sydeto.model.Vpn;
import com.sydeto.service.connection.VpnManager;
import com.sydeto.service.connection.VpnPrepareHelper;
import com.sydeto.widget.ActionView;
import com.calbenia.MainActivity;
import com.calbenia.ProxyActivity;
import com.calbenia.R;
import com.calbenia.ServerListActivity;
import com.calbenia.util.MainThreadRunner;
import com.calbenia.vpn.data.StateIconFactory;
import com.calbenia.vpn.data.UserQuota;

import java.util.LinkedHashSet;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectedView extends ScrollView {
  private ImageView regionImage;
  private ActionView actionView;
  private TextView ipText;
  private TextView proxyText;
  private TextView remainingTimeText;
  private TextView increaseTimeText;
  /**
   * Created lazily by startCounter and set back to null by stopCounter, because a cancelled Timer
   * cannot accept new tasks.
   */
  private Timer timer;
  /**
   * Set to true only when the user taps the toggle while connected, marking that disconnect as
   * user-initiated; nothing in this class clears it.
   */
  public boolean disConnectByTap;
  private int tickCount = 0;

  public ConnectedView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  public ConnectedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews();
  }

  public ConnectedView(Context context) {
    // The one- and two-argument constructors pass -1 as defStyleAttr to the three-argument
    // constructor, which is the one that runs initViews.
    this(context, null, -1);
  }

  public ConnectedView(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.main_connected_layout, this);

    findViewById(R.id.connect_switch_region).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ServerListActivity.enterToServer(getActivity());
      }
    });
    regionImage = findViewById(R.id.main_connect_region);
    actionView = findViewById(R.id.main_connect_action);
    ipText = findViewById(R.id.main_connect_ip);
    proxyText = findViewById(R.id.main_connect_proxy);
    remainingTimeText = findViewById(R.id.remaining_time);
    increaseTimeText = findViewById(R.id.increase_time);
    findViewById(R.id.main_connect_button).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        VpnPrepareHelper.getInstance().prepare(v.getContext(), new VpnPrepareHelper.VpnPrepareCallback() {
          @Override
          public void onPrepared() {
            // Runs only after VpnPrepareHelper reports the VPN is prepared; a connected VPN shows
            // the stopping label before disconnect is called, otherwise a server search starts.
            if (VpnManager.isConnected()) {
              changeState(VpnManager.STATE_STOPPING);
              VpnManager.disconnect();
              disConnectByTap = true;
            } else {
              startConnect();
            }
          }

        });
      }
    });
    findViewById(R.id.connect_rate_us).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Analytics.logEvent("click_main_rate");
        AppRater.rateApp(v.getContext());
      }
    });

    findViewById(R.id.re_connect_deep).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Analytics.logEvent("click_slow");
        // Reconnect runs the same server search as the toggle, without the prepare step.
        startConnect();
      }
    });
    increaseTimeText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), MainActivity.class);
        // Reopens MainActivity with key_extra_action set to 1 and leaves it to that activity to
        // act on the value.
        intent.putExtra("key_extra_action", 1);
        v.getContext().startActivity(intent);
      }
    });
    proxyText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Analytics.logEvent("proxy_app");
        ProxyActivity.enterToProxy(v.getContext());
      }
    });
  }

  /**
   * The label is updated for every state, but only CONNECTED and STOPPED touch the icon, IP and
   * counter; any other state changes the label alone.
   */
  public void changeState(int state) {
    actionView.changeState(state);
    if (state == VpnManager.STATE_CONNECTED) {
      regionImage.setImageBitmap(StateIconFactory.getRegionIcon(getActivity(), ServerRegionIcon.getSelectedRegion()));
      Vpn vpn = VpnManager.getCurrentVpn();
      if (vpn != null) {
        // Falls back to the unknown_ip string inside the same virtual_ip format when VpnManager
        // has no current Vpn.
        ipText.setText(getResources().getString(R.string.virtual_ip, vpn.ip));
      } else {
        ipText.setText(getResources().getString(R.string.virtual_ip, getResources().getString(R.string.unknown_ip)));
      }
      // startCounter adds a new task on each call, so repeated CONNECTED calls without a STOPPED
      // between them put more than one one-second task on the same timer.
      startCounter();
    } else if (state == VpnManager.STATE_STOPPED) {
      regionImage.setImageBitmap(StateIconFactory.getDefaultIcon(getActivity()));
      stopCounter();
    }
  }

  public void onResume() {
    String apps;
    if (ProxyModeStore.isProxyAppsEnabled(getContext())) {
      LinkedHashSet<String> appPkgNames = ProxyAppRepository.getProxyApps(getContext());
      apps = getResources().getString(R.string.apps_proxy_text, appPkgNames.size());
    } else {
      apps = getResources().getString(R.string.all_apps_proxy);
    }
    String detailStr = getResources().getString(R.string.proxy_detail);
    // The detail string is appended directly after the apps text, so the spans below are placed by
    // offset into the joined string.
    String proxyMoreStr = apps + detailStr;
    SpannableString string = new SpannableString(proxyMoreStr);
    int start = apps.length() + 1;
    // The styled range starts one character past the apps text and stops before the final
    // character. For example, apps of length 6 and detail of length 10 give a 16-character string
    // styled from 7 to 15.
    int end = proxyMoreStr.length() - 1;
    UnderlineSpan underline = new UnderlineSpan();
    // All three spans use the same range and INCLUSIVE_INCLUSIVE flags, so the text gets
    // underline, bold and blue together.
    string.setSpan(underline, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    string.setSpan(boldSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
    string.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    proxyText.setText(string);
  }

  private MainActivity getActivity() {
    // Throws ClassCastException if the view is inflated in any context other than MainActivity.
    return ((MainActivity) getContext());
  }


  private void startConnect() {
    // Passes true to findServer, where DisConnectView passes false; progress and completion drive
    // MainActivity's loading dialog.
    ServerFinder.findServer(true, new ServerFinder.ServerFinderCallback() {
      @Override
      public void onProgress(boolean searchComplete, boolean alreadyConnected, int progress, int max) {
        if (!searchComplete) {
          // Integer percentage; for example, progress 3 of max 8 gives 300 / 8 = 37. A max of 0
          // would throw ArithmeticException.
          getActivity().updateProgressLoading(100, progress * 100 / max);
        } else {
          if (!alreadyConnected) {
            // When the search ends without a connection, the label is reset to stopped; the
            // loading dialog is cancelled in both cases.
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


  public void startCounter() {
    if (timer == null) {
      timer = new Timer();
    }
    // A first delay of 0 refreshes the text immediately, then once every 1000 ms on the Timer's
    // own thread.
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        updateRemainingTime();
      }
    }, 0, 1000);
  }

  public void stopCounter() {
    if (timer != null) {
      // Cancelling drops all scheduled tasks, and nulling lets the next startCounter build a fresh
      // Timer.
      timer.cancel();
      timer = null;
    }
  }

  private void updateRemainingTime() {
    // Timer callbacks run off the UI thread, so the text update is posted to the main thread.
    MainThreadRunner.post(new Runnable() {
      @Override
      public void run() {
        long quotaDuration = VpnManager.getRemainingTime();
        // With zero or negative remaining time, the text is left as it was.
        if (quotaDuration > 0) {
          // Expire and active times are compared in milliseconds; 12 * 3600 * 1000 is 43,200,000,
          // so a gap of 50,000,000 passes alone, while 40,000,000 also needs a credit of at least
          // 1000.
          long expired = UserQuota.getExpireTime();
          long activeTime = UserQuota.getActiveTime();

          // With at least 12 hours of validity or enough credits, no countdown is shown
          if (expired > 0 && (expired - activeTime >= 12 * 3600 * 1000L || UserQuota.getCredit() >= 1000)) {
            remainingTimeText.setText(R.string.remaining_time_enough);
          } else {
            String text = getResources().getString(R.string.remaining_time, TimeFormatter.format(quotaDuration));
            // The formatted string is parsed with Html.fromHtml, so markup in the resource renders
            // as styling.
            remainingTimeText.setText(Html.fromHtml(text));
          }
        }
      }
    });
  }
}
