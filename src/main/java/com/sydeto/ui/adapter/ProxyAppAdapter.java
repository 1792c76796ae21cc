/*
 * Shows the proxied apps plus entries whose packageName is null, which are drawn as an add button.
 * Only a tap on such an entry is forwarded to the listener set through setOnAddClickListener.
 */
package com.sydeto.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenia.R;
import com.sydeto.model.LocalAppInfo;

import java.util.ArrayList;
import java.util.List;

public class ProxyAppAdapter extends RecyclerView.Adapter<ProxyAppAdapter.AppViewHolder> {
    private List<LocalAppInfo> apps = new ArrayList<LocalAppInfo>();
    private View.OnClickListener onAddClickListener;

    /**
     * The list is kept by reference, not copied; the caller places the null-package add entries
     * where they should appear.
     */
    public void setApps(List<LocalAppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public void setOnAddClickListener(View.OnClickListener onAddClickListener) {
        this.onAddClickListener = onAddClickListener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_proxy_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        LocalAppInfo app = apps.get(position);
        // The flag is worked out again on every bind because holders are recycled between add
        // entries and app entries.
        holder.addItem = app.packageName == null;
        if (holder.addItem) {
            holder.appIcon.setImageResource(android.R.drawable.ic_input_add);
            // The name is cleared so a recycled row does not keep the label of the app it showed
            // before.
            holder.appName.setText(null);
        } else {
            holder.appIcon.setImageDrawable(app.icon);
            holder.appName.setText(app.name);
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        private final ImageView appIcon;
        private final TextView appName;
        private boolean addItem;

        AppViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on ordinary app rows are ignored, and so are add taps while no listener
                    // is set.
                    if (addItem && onAddClickListener != null) {
                        onAddClickListener.onClick(v);
                    }
                }
            });
        }
    }
}
