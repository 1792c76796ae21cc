/*
 * Shows the known VPN server configs as a list and lets the user pick one by region. onCreate
 * fills the adapter from ServerFinder's current list. When that list is empty, it starts a
 * ServerFinder lookup and queues a background task that reloads the adapter on the UI thread.
 * Tapping a row stores that row's region through ServerRegionIcon, reconnects if VpnManager
 * reports a live connection, and closes the screen.
 */
package com.calbenia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydeto.base.BaseActivity;
import com.sydeto.model.VpnConfig;
import com.sydeto.service.connection.VpnManager;
import com.sydeto.util.settings.ServerRegionIcon;
import com.sydeto.util.vpn.ServerFinder;
import com.sydeto.utils.BackgroundRunner;
import com.calbenia.vpn.data.StateIconFactory;

import java.util.ArrayList;
import java.util.List;

public class ServerListActivity extends BaseActivity {
    private ServerAdapter adapter;

    /**
     * Opens this screen from the given context with a plain explicit intent and no extra flags.
     */
    public static void enterToServer(Context context) {
        Intent intent = new Intent(context, ServerListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.server_list_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.server_list_title));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ServerAdapter();
        recyclerView.setAdapter(adapter);
        // The first fill uses whatever ServerFinder already holds, which may be an empty list and
        // then shows no rows.
        adapter.setConfigs(ServerFinder.getVpnConfigs());
        if (ServerFinder.getVpnConfigs().isEmpty()) {
            ServerFinder.find(false);
            // BackgroundRunner runs its tasks in order: this one runs after the fetch
            BackgroundRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // setConfigs calls notifyDataSetChanged on the RecyclerView adapter, so it is
                    // posted back to the main thread rather than run on the background runner.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setConfigs(ServerFinder.getVpnConfigs());
                        }
                    });
                }
            });
        }
    }

    /**
     * Only an active connection is restarted; when disconnected, the tap just records the region
     * for the next connect. finish then returns to the previous screen.
     */
    private void selectRegion(String region) {
        ServerRegionIcon.setSelectedRegion(region);
        if (VpnManager.isConnected()) {
            VpnManager.reconnect();
        }
        finish();
    }

    private static class ServerHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView name;

        ServerHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.server_icon);
            name = itemView.findViewById(R.id.server_name);
        }
    }

    private class ServerAdapter extends RecyclerView.Adapter<ServerHolder> {
        /**
         * The adapter owns this list; callers' lists are copied in, so later changes to them do
         * not reach the rows until the next setConfigs.
         */
        private final List<VpnConfig> configs = new ArrayList<VpnConfig>();

        /**
         * Clears first and then copies, so the rows become exactly the given list; an empty list
         * leaves an empty screen.
         */
        void setConfigs(List<VpnConfig> list) {
            configs.clear();
            configs.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public ServerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server, parent, false);
            return new ServerHolder(view);
        }

        @Override
        public void onBindViewHolder(ServerHolder holder, int position) {
            // The config is captured as final so the click handler acts on the row bound here; a
            // recycled holder gets a new listener on its next bind.
            final VpnConfig config = configs.get(position);
            // The region icon is built on every bind from the config's region, not cached in the
            // holder.
            holder.icon.setImageBitmap(StateIconFactory.getRegionIcon(ServerListActivity.this, config.region));
            holder.name.setText(config.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRegion(config.region);
                }
            });
        }

        @Override
        public int getItemCount() {
            return configs.size();
        }
    }
}
