/*
 * Settings screen for picking which apps go through the proxy, shown in a three-column grid. When
 * ProxyAppRepository reports no support, it shows a toast and closes. Otherwise a switch stores
 * the per-app mode in ProxyModeStore, shows or hides the grid, and asks for a reconnect of a
 * connected VPN. The app list loads on a background thread and reaches the adapter on the UI
 * thread with a trailing empty entry, and the adapter's add click opens ProxyAppsEditDialog.
 */
package com.calbenia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sydeto.base.BaseActivity;
import com.sydeto.model.LocalAppInfo;
import com.sydeto.service.connection.VpnManager;
import com.sydeto.service.connection.VpnPrepareHelper;
import com.sydeto.ui.adapter.ProxyAppAdapter;
import com.sydeto.utils.BackgroundRunner;
import com.sydeto.util.ToastUtils;
import com.sydeto.util.vpn.ProxyAppRepository;
import com.sydeto.util.settings.ProxyModeStore;
import com.sydeto.widget.GridDividerItemDecoration;
import com.sydeto.widget.ProxyAppsEditDialog;
import com.calbenia.util.DimenUtil;

import java.util.List;

public class ProxyActivity extends BaseActivity {
    private RecyclerView appRecyclerView;
    private ProgressBar progressBar;
    private SwitchCompat proxySwitch;
    private ProxyAppAdapter appAdapter;

    public static void enterToProxy(Context context) {
        Intent intent = new Intent(context, ProxyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.proxy_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ProxyAppRepository.isSupported()) {
            Toast.makeText(this, R.string.proxy_not_support, Toast.LENGTH_LONG).show();
            finish();
        } else {
            appRecyclerView = findViewById(R.id.recyclerView);
            proxySwitch = findViewById(R.id.proxy_app);
            progressBar = findViewById(R.id.proxy_app_progress);
            proxySwitch.setChecked(ProxyModeStore.isProxyAppsEnabled(getApplicationContext()));
            proxySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Asks for a reconnect of a connected VPN whenever the switch changes.
                    reconnectVpnIfConnected();
                    ProxyModeStore.setProxyAppsEnabled(getApplicationContext(), isChecked);
                    appRecyclerView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    // The spinner shows only when the grid is turned on and the adapter still
                    // holds no items, meaning the background load has not delivered yet.
                    if(isChecked && appAdapter.getItemCount()==0){
                        progressBar.setVisibility(View.VISIBLE );
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            appAdapter = new ProxyAppAdapter();
            appRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            appRecyclerView.setHasFixedSize(true);
            // Uses 10 dp horizontal and 5 dp vertical spacing, converted to pixels.
            appRecyclerView.addItemDecoration(new GridDividerItemDecoration().setHorizontalSpacing(DimenUtil.dpToPx(10f)).setVerticalSpacing(DimenUtil.dpToPx(5f)));
            appRecyclerView.setAdapter(appAdapter);
            // The spinner starts visible only with the switch on; refresh hides it once the list
            // arrives.
            progressBar.setVisibility(proxySwitch.isChecked() ? View.VISIBLE : View.GONE);
            // Passing false means the first load does not reconnect the VPN.
            refresh(false);
            appAdapter.setOnAddClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProxyAppsEditDialog proxyAppsEditDialog = new ProxyAppsEditDialog(ProxyActivity.this);
                    proxyAppsEditDialog.show();
                }
            });
        }
    }

    /**
     * Reloads the app list off the main thread. When reconnected is true, the reconnect request
     * starts right away, without waiting for the list to load.
     */
    public void refresh(boolean reconnected) {
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Loaded on the background thread; the list is then changed and handed to the
                // adapter on the UI thread.
                final List<LocalAppInfo> apps = ProxyAppRepository.loadApps(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Grid visibility follows the switch as it stands when the list arrives,
                        // not when the load began.
                        appRecyclerView.setVisibility(proxySwitch.isChecked() ? View.VISIBLE : View.GONE);
                        progressBar.setVisibility(View.GONE);
                        // trailing empty entry for the "add" item
                        apps.add(new LocalAppInfo());
                        appAdapter.setApps(apps);
                    }
                });
            }
        });
        if (reconnected) {
            reconnectVpnIfConnected();
        }
    }

    private void reconnectVpnIfConnected() {
        VpnPrepareHelper.getInstance().prepare(ShadowSocksApplication.getInstance(), new VpnPrepareHelper.VpnPrepareCallback() {
            @Override
            public void onPrepared() {
                // The reconnect and its toast happen only when the VPN is connected at that
                // moment.
                if (VpnManager.isConnected()) {
                    VpnManager.reconnect();
                    ToastUtils.show(ShadowSocksApplication.getInstance(), R.string.vpn_proxy_apps_setting_reconnect_toast);
                }
            }
        });
    }
}
