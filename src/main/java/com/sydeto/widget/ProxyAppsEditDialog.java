/*
 * Full-screen dialog for choosing which installed apps go through the proxy. onCreate builds the
 * views, then loads the app list on a background thread; a spinner shows until the result is
 * posted to the main thread and fills the adapter. OK saves the adapter's selection through
 * ProxyAppRepository, asks ProxyActivity to refresh, and dismisses; close only dismisses. The base
 * class ignores show and dismiss once the activity is finishing.
 */
package com.sydeto.widget;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.sydeto.util.vpn.ProxyAppRepository;
import com.sydeto.model.LocalAppInfo;
import com.sydeto.ui.adapter.AppListAdapter;
import com.calbenia.ProxyActivity;
import com.calbenia.R;
import com.calbenia.util.MainThreadRunner;

import java.util.List;

public class ProxyAppsEditDialog extends CommonBaseSafeAlertDialog {
  private ProxyActivity proxyActivity = null;
  private List<LocalAppInfo> localApps = null;
  private RecyclerView recyclerView;
  private AppListAdapter appListAdapter;
  private ProgressBar progressBar;

  public ProxyAppsEditDialog(ProxyActivity proxyActivity) {
    super(proxyActivity);
    this.proxyActivity = proxyActivity;
  }

  /**
   * Starts a new thread on each call. The list is written there and read only inside the posted
   * runnable, which touches the views on the main thread.
   */
  private void loadLocalApps() {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        localApps = ProxyAppRepository.loadLocalApps(getContext());
        MainThreadRunner.post(new Runnable() {
          @Override
          public void run() {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            appListAdapter.setApps(localApps);
          }
        });

      }
    });
    thread.start();
  }

  private void initViews() {
    // Inflated with no parent, so the root's layout params are not applied; the window size is set
    // explicitly afterwards.
    View root = LayoutInflater.from(activity).inflate(R.layout.layout_local_app_info, null
    );
    setContentView(root);
    // Makes the dialog window match the parent in both width and height.
    getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
    CardView close = root.findViewById(R.id.add_cancle);
    CardView ok = root.findViewById(R.id.add_OK);
    // Uses the dialog's findViewById rather than root's; it resolves because setContentView has
    // already run.
    progressBar = findViewById(R.id.proxy_app_progress);
    recyclerView = root.findViewById(R.id.local_app_recycler);
    recyclerView.setLayoutManager(new LinearLayoutManager(proxyActivity));
    recyclerView.setHasFixedSize(true);
    appListAdapter = new AppListAdapter();

    recyclerView.setAdapter(appListAdapter);

    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveSelectedApps();
        dismiss();
      }
    });
    // Starts with the spinner shown and the list hidden until loadLocalApps posts its result.
    progressBar.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.GONE);

  }

  private void saveSelectedApps() {
    // The selection is saved first, then the activity is refreshed with true.
    ProxyAppRepository.saveProxyApps(getContext(), appListAdapter.getSelectedApps());
    proxyActivity.refresh(true);
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // initViews must run before loadLocalApps, because the posted runnable uses progressBar,
    // recyclerView and appListAdapter.
    initViews();
    loadLocalApps();

  }

  @Override
  public void show() {
    super.show();
  }
}
