/*
 * A fixed three-entry drawer menu. Each row stores its title string resource id, and a tap
 * dispatches on that id to open the proxy-apps screen, the server list, or the rating flow.
 */
package com.sydeto.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbenia.ProxyActivity;
import com.calbenia.R;
import com.calbenia.ServerListActivity;
import com.sydeto.util.AppRater;

public class DrawerMenuAdapter extends RecyclerView.Adapter<DrawerMenuAdapter.MenuViewHolder> {
    /**
     * The array order is the display order. The same ids also act as action keys in onMenuClick.
     */
    private static final int[] MENU_TITLES = {R.string.menu_proxy_apps, R.string.menu_switch_region, R.string.menu_rate_us};
    private final Activity activity;

    public DrawerMenuAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_menu, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        // The title is saved on the holder, so the listener made once in the constructor acts on
        // the row currently bound.
        holder.title = MENU_TITLES[position];
        holder.menuText.setText(holder.title);
    }

    @Override
    public int getItemCount() {
        return MENU_TITLES.length;
    }

    /**
     * An id matching none of the three entries does nothing.
     */
    private void onMenuClick(int title) {
        if (title == R.string.menu_proxy_apps) {
            ProxyActivity.enterToProxy(activity);
        } else if (title == R.string.menu_switch_region) {
            ServerListActivity.enterToServer(activity);
        } else if (title == R.string.menu_rate_us) {
            AppRater.rateApp(activity);
        }
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        private final TextView menuText;
        private int title;

        MenuViewHolder(View itemView) {
            super(itemView);
            menuText = itemView.findViewById(R.id.menu_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClick(title);
                }
            });
        }
    }
}
