/*
 * Shows the points page: a watch-video button that plays a rewarded video ad and credits random
 * points, plus an AddPointView picker. The fragment registers with the default EventBus once the
 * activity exists and unregisters when its view is destroyed. While it is registered, sticky
 * events can start the picker spin or change the video button. Both reward paths credit PointStore
 * and post a PointAddedEvent for other subscribers.
 */
package com.calbenia.vpn.point;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydeto.util.PointStore;
import com.sydeto.util.ToastUtils;
import com.calbenia.R;
import com.calbenia.ShadowSocksApplication;
import com.calbenia.ViewPagerBaseFragment;
import com.calbenia.adlib.adapter.AdAdapter;
import com.calbenia.adlib.loader.VideoAdLoader;
import com.calbenia.adlib.state.BooleanHolder;
import com.calbenia.vpn.event.PointAddedEvent;
import com.calbenia.vpn.event.PointEvents;
import com.calbenia.vpn.prefs.PointPrefs;
import com.calbenia.vpn.widget.AddPointView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePointFragment extends ViewPagerBaseFragment {

    /**
     * Kept across onCreateView calls so the layout, its views and the click listener are built
     * once per fragment instance.
     */
    private View rootView = null;
    private TextView watchVideoView;
    private AddPointView addPointView;


    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // EventBus rejects registering the same subscriber twice, so this check lets the call run
        // again after the activity is recreated without throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState) {
        // When the view already exists, the same hierarchy is returned, so the picker's running
        // countdown and the button state carry over.
        if (rootView == null) {
            rootView =
                    inflater.inflate(R.layout.point_layout_fragment, container, false);
            watchVideoView = rootView.findViewById(R.id.watch_video);
            addPointView = rootView.findViewById(R.id.point_add_pick);
            PointPrefs.updateWatchVideoButton(watchVideoView, false);
            watchVideoView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    watchVideo();
                }
            });
        }
        return rootView;
    }

    private void watchVideo() {
        // The remaining count is checked before any ad is requested; at zero or below only a toast
        // is shown.
        int vidoes = PointPrefs.getRemainingVideos();
        if (vidoes <= 0) {
            ToastUtils.show(ShadowSocksApplication.getInstance(), "Offer 5 times per day, please try tomorrow.");
        } else {
            VideoAdLoader.getInstance().showAdWithOptions(new AdAdapter.RewardedListener() {
                @Override public void onDisplayed(String placementId, String zoneId) {

                }

                @Override public void onClicked(String placementId, String zoneId) {

                }

                @Override public void onClosed() {

                }

                @Override public void onVideoStarted(String placementId, String zoneId) {

                }

                // Runs only when the reward is granted, and it reads the stored remaining count
                // again at that moment. Unlike the picker path, the posted event leaves showAd
                // unset.
                @Override public void onRewardGranted() {
                    PointPrefs.setRemainingVideos((PointPrefs.getRemainingVideos() - 1));
                    int points = PointStore.randomPoints();
                    PointPrefs.updateWatchVideoButton(watchVideoView, false);
                    PointStore.addPoints(points);
                    PointAddedEvent pointAddedEvent = new PointAddedEvent();
                    pointAddedEvent.points = points;
                    EventBus.getDefault().post(pointAddedEvent);
                }
            });
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();

    }

    @Override public CharSequence getTittle() {
        return ShadowSocksApplication.getInstance().getResources().getString(R.string.point_title);
    }

    /**
     * A sticky subscription also delivers an event posted before registration. The handler removes
     * the stored sticky copy so the spin starts once and is not replayed on the next registration;
     * the parameter itself is not used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true) public void onEvent(PointEvents.PickerStartEvent message) {
        PointEvents.PickerStartEvent startEvent =
                EventBus.getDefault().getStickyEvent(PointEvents.PickerStartEvent.class);
        if (startEvent != null) {
            EventBus.getDefault().removeStickyEvent(startEvent);
            addPointView.startPickerAnim();
        }
    }

    /**
     * Uses the same consume-once pattern as the picker event, and refreshes the button with the
     * inverse of holder.enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true) public void onEvent(BooleanHolder message) {
        BooleanHolder holder =
                EventBus.getDefault().getStickyEvent(BooleanHolder.class);
        if (holder != null) {
            EventBus.getDefault().removeStickyEvent(holder);
            boolean enable = holder.enabled;
            PointPrefs.updateWatchVideoButton(watchVideoView, !enable);
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }
}
