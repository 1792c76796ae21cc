/*
 * Adds a gift icon to a view group and keeps it visible only while MainAdLoader reports an ad as
 * ready; tapping the icon shows that ad. The icon is held weakly in static state. Loader success
 * and failure callbacks, ad close and the tap itself all call refresh to resync its visibility.
 */
package com.calbenia.adlib.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbenia.R;
import com.calbenia.adlib.adapter.AdAdapter;
import com.calbenia.adlib.loader.AdLoader;
import com.calbenia.adlib.loader.MainAdLoader;
import com.calbenia.util.DimenUtil;

import java.lang.ref.WeakReference;

public class AdBannerHelper {

    private static final int GIFT_SIZE_DP = 24;

    /**
     * Weak, so this static field does not keep the icon or its activity alive; only the most
     * recently attached icon is tracked.
     */
    private static WeakReference<ImageView> giftView;

    /**
     * A single shared instance, which attach registers with the loader every time it runs.
     */
    private static final AdLoader.Listener loadListener = new AdLoader.Listener() {
        @Override
        public void onSuccess() {
            refresh();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure() {
            refresh();
        }
    };

    public static void attach(ViewGroup group) {
        ImageView gift = new ImageView(group.getContext());
        gift.setImageResource(R.drawable.ic_gift);
        gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainAdLoader.getInstance().showAd(new AdAdapter.InterstitialListener() {
                    @Override
                    public void onDisplayed(String placementId, String zoneId) {
                    }

                    @Override
                    public void onClicked(String placementId, String zoneId) {
                    }

                    @Override
                    public void onClosed() {
                        refresh();
                    }
                });
                // Rechecks readiness right after showAd returns, rather than waiting for onClosed.
                refresh();
            }
        });
        // 24 dp converted to pixels, for example 72 px at density 3.0.
        int size = DimenUtil.dpToPx(GIFT_SIZE_DP);
        group.addView(gift, new ViewGroup.LayoutParams(size, size));
        giftView = new WeakReference<>(gift);

        // Registration comes before the first refresh, so loads that finish afterwards update the
        // icon.
        MainAdLoader.getInstance().addListener(loadListener);
        refresh();
    }

    public static void refresh() {
        // Does nothing if attach never ran or the icon has been garbage-collected.
        ImageView gift = giftView == null ? null : giftView.get();
        if (gift != null) {
            gift.setVisibility(MainAdLoader.getInstance().isReady() ? View.VISIBLE : View.GONE);
        }
    }
}
