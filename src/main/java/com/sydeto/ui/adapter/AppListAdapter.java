/*
 * Lists installed apps with a check mark that toggles on tap. The selection lives in each
 * LocalAppInfo's selected field. getSelectedApps reads it back as package names in list order.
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
import com.sydeto.widget.SelectView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    private List<LocalAppInfo> apps = new ArrayList<LocalAppInfo>();

    /**
     * The list is kept by reference, not copied, so taps write into the caller's LocalAppInfo
     * objects.
     */
    public void setApps(List<LocalAppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public LinkedHashSet<String> getSelectedApps() {
        // A LinkedHashSet keeps the list order and keeps a repeated package name once.
        LinkedHashSet<String> selectedApps = new LinkedHashSet<String>();
        for (LocalAppInfo app : apps) {
            if (app.selected) {
                selectedApps.add(app.packageName);
            }
        }
        return selectedApps;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        LocalAppInfo app = apps.get(position);
        // The holder remembers its bound app, so the click listener set once in the constructor
        // toggles the right item after the row is recycled.
        holder.app = app;
        holder.appIcon.setImageDrawable(app.icon);
        holder.appName.setText(app.name);
        holder.showSelected();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        private final ImageView appIcon;
        private final TextView appName;
        private final SelectView appSelect;
        private LocalAppInfo app;

        AppViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);
            appSelect = itemView.findViewById(R.id.app_select);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // app stays null until the first bind, so a tap before that does nothing.
                    if (app != null) {
                        app.selected = !app.selected;
                        showSelected();
                    }
                }
            });
        }

        void showSelected() {
            // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
            // when toggled.
            appSelect.setVisibility(app.selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
