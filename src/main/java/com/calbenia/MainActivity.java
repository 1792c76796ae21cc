/*
 * Main screen hosting a tabbed pager, a left drawer menu, and a toolbar group with the credit
 * count and banners. It starts four initial ad loads on create. Each time the VPN reports
 * connected, it records the connection in PointStore, runs ServerFinder, and loads any ad loader
 * that is not ready. Credit changes arrive over EventBus: added points play a transfer animation,
 * then refresh the count and red points and may show an ad. A sticky picker request switches to
 * the picker page and posts a sticky start event. The VpnManager and EventBus registrations made
 * in onCreate are undone in onDestroy.
 */
package com.calbenia;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydeto.IShadowSocksServiceCallback;
import com.sydeto.base.BaseActivity;
import com.sydeto.service.connection.VpnManager;
import com.sydeto.ui.adapter.DrawerMenuAdapter;
import com.sydeto.utils.DrawerBannerHelper;
import com.sydeto.util.PointStore;
import com.sydeto.util.vpn.ServerFinder;
import com.calbenia.adlib.AdContext;
import com.calbenia.adlib.helper.AdBannerHelper;
import com.calbenia.adlib.loader.ConnectAdLoader;
import com.calbenia.adlib.loader.MainAdLoader;
import com.calbenia.adlib.loader.PointAdLoader;
import com.calbenia.adlib.loader.VideoAdLoader;
import com.calbenia.util.MainThreadRunner;
import com.calbenia.common.log.AppLogger;
import com.calbenia.vpn.adapter.HomeFreeVPNViewPagerAdapter;
import com.calbenia.vpn.event.PointAddedEvent;
import com.calbenia.vpn.event.PointChangeEvent;
import com.calbenia.vpn.event.PointEvents;
import com.calbenia.vpn.helper.CreditTransHelper;
import com.calbenia.vpn.helper.RedPointHelper;
import com.calbenia.vpn.helper.callback.AnimationEndCallback;
import com.calbenia.vpn.helper.callback.TransDoneCallback;
import com.calbenia.vpn.prefs.PointPrefs;
import com.calbenia.vpn.utils.ToolbarUtil;
import com.calbenia.vpn.data.UserQuota;
import com.calbenia.vpn.widget.TransAnimationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    private HomeFreeVPNViewPagerAdapter pagerAdapter = null;
    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    private DrawerLayout drawerLayout;
    private TextView pointText;
    private boolean initialized = false;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Only STATE_CONNECTED triggers work; it is posted to the main thread through
     * MainThreadRunner, while logging happens on the calling thread.
     */
    private IShadowSocksServiceCallback.Stub serviceCallback = new IShadowSocksServiceCallback.Stub() {

        @Override
        public void stateChanged(final int state, String msg) throws RemoteException {
            AppLogger.tag(TAG).log("state : %d", state);
            MainThreadRunner.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (state == VpnManager.STATE_CONNECTED) {
                        PointStore.onVpnConnected();
                        ServerFinder.find(true);
                        // Uses the application as the ad context here, whereas onCreate sets this
                        // activity and onDestroy clears it to null.
                        AdContext.setContext(ShadowSocksApplication.getInstance());
                        // Video ads are loaded only while PointPrefs reports at least one
                        // remaining video. Every loader is asked to load only when it is not
                        // already ready.
                        if (!VideoAdLoader.getInstance().isReady() && PointPrefs.getRemainingVideos() > 0) {
                            VideoAdLoader.getInstance().loadAll();
                        }
                        if (!MainAdLoader.getInstance().isReady()) {
                            MainAdLoader.getInstance().loadAll();
                        }
                        if (!PointAdLoader.getInstance().isReady()) {
                            PointAdLoader.getInstance().loadAll();
                        }
                    }
                }
            });
        }

        @Override
        public void trafficUpdated(int id, long uploadSpeed, long downloadSpeed, long uploadTotal, long downloadTotal) throws RemoteException {

        }

        @Override
        public void trafficPersisted(int i) throws RemoteException {


        }
    };
    private View endCreditTransView;
    private TransAnimationView startCreditTransView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VpnManager.addCallback(serviceCallback);
        // Sets this activity as the ad context ahead of the four initial loadAd calls below.
        AdContext.setContext(this);
        ConnectAdLoader.getInstance().loadAd("connect_first_mopub_i");
        MainAdLoader.getInstance().loadAd("main_first_mopub_i");
        PointAdLoader.getInstance().loadAd("point_first_mopub_i");
        VideoAdLoader.getInstance().loadAd("video_mobvista_v");
        drawerLayout = findViewById(R.id.drawer_layout);
        endCreditTransView = findViewById(R.id.end_credit_trans_view);
        startCreditTransView = findViewById(R.id.start_credit_trans_view);
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new HomeFreeVPNViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Runs after setAdapter so the tabs are built for the adapter's page count.
        RedPointHelper.setupTabs(tabLayout, viewPager, pagerAdapter.getCount());
        // mToolbar comes from BaseActivity; its navigation button opens the start drawer.
        mToolbar.setNavigationIcon(R.drawable.ic_menu_r);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        RecyclerView leftRecyclerView = findViewById(R.id.left_drawer);
        leftRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        leftRecyclerView.setHasFixedSize(true);
        DrawerMenuAdapter drawerMenuAdapter = new DrawerMenuAdapter(this);
        leftRecyclerView.setAdapter(drawerMenuAdapter);
        setupRightToolbarView();
        // Handles the launching intent here; later intents arrive through onNewIntent, such as the
        // CLEAR_TOP | SINGLE_TOP intent from DisconnectRemindActivity.
        handleIntent(getIntent());
        // Registration comes after handleIntent may have posted a sticky picker request. Because
        // that subscriber is sticky, EventBus still delivers the request when this activity
        // registers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A missing extra defaults to 0, which does nothing; only 1 posts the picker request.
        int action = intent.getIntExtra("key_extra_action", 0);
        if (action == 1) {
            // Posted sticky so the request is kept until a subscriber takes it, including this
            // activity when it registers later in onCreate.
            EventBus.getDefault().postSticky(new PointEvents.PickerRequestEvent());
        }
    }

    private void setupRightToolbarView() {
        ViewGroup rightGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.main_right_group, mToolbar, false);
        ToolbarUtil.addView(mToolbar, rightGroup, Gravity.END | Gravity.CENTER_VERTICAL);
        ViewGroup viewGroup = rightGroup.findViewById(R.id.lt_main_rl);
        pointText = rightGroup.findViewById(R.id.point_text);
        // Plain credit number. It is refreshed after a transfer animation ends and stepped by
        // animatePointText.
        pointText.setText(UserQuota.getCredit() + "");
        AdBannerHelper.attach(viewGroup);
        DrawerBannerHelper.attach(viewGroup);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdBannerHelper.refresh();
        updateRedPointView();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it reach the default
        // handling.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the three registrations made in onCreate.
        VpnManager.removeCallback(serviceCallback);
        AdContext.setContext(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread, unlike the picker
     * handler, which asks for the main thread.
     */
    @Subscribe
    public void onEvent(final PointAddedEvent event) {
        // The count and red points update only after the transfer animation finishes. A point ad
        // is then shown with no listener if the event asks for one.
        startCreditTrans(event.points, new TransDoneCallback() {
            @Override
            public void onTransDone() {
                pointText.setText(UserQuota.getCredit() + "");
                updateRedPointView();
                if (event.showAd) {
                    PointAdLoader.getInstance().showAd(null);
                }
            }
        });
    }

    @Subscribe
    public void onPointChange(PointChangeEvent event) {
        // Changes without the animate flag leave the text untouched here.
        if (event.animate) {
            animatePointText(event.from, event.to);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(PointEvents.PickerRequestEvent event) {
        // Reads the sticky event again instead of using the argument. If another delivery has
        // already removed it, e is null and nothing happens.
        PointEvents.PickerRequestEvent e = EventBus.getDefault().getStickyEvent(PointEvents.PickerRequestEvent.class);
        if (e != null) {
            // Removing it stops the request from being delivered again on a later sticky
            // registration.
            EventBus.getDefault().removeStickyEvent(e);
            selectPage(HomeFreeVPNViewPagerAdapter.PICKER_PAGE_INDEX, false);
            // Sticky, so a picker page that subscribes after this point still receives the start
            // event.
            EventBus.getDefault().postSticky(new PointEvents.PickerStartEvent());

        }
    }

    private void animatePointText(int startValue, int endValue) {
        // Steps the text through integer values over 2000 ms; for example, going from 100 to 150
        // shows the counts between them.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startValue, endValue);
        valueAnimator.setDuration(2000);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pointText.setText(animation.getAnimatedValue().toString());
            }
        });
    }

    private void selectPage(int index, boolean smooth) {
        // Does nothing when the page is already current or the index is not below the adapter's
        // count.
        if (index != viewPager.getCurrentItem()&& index<pagerAdapter.getCount()) {
            viewPager.setCurrentItem(index, smooth);
        }
    }

    /**
     * Shows the start view and plays its twinkle for the credit amount. When that animation ends,
     * both views and the caller's callback are passed to CreditTransHelper.
     */
    public void startCreditTrans(final int credit, final TransDoneCallback transDoneCallback) {
        startCreditTransView.setVisibility(View.VISIBLE);
        startCreditTransView.startStarTwinkle(credit, new AnimationEndCallback() {
            @Override
            public void onAnimationEnd() {
                CreditTransHelper.startTrans(startCreditTransView, endCreditTransView, transDoneCallback);
            }
        });
    }

    public void updateRedPointView() {
        // tabLayout is null until onCreate assigns it.
        if (tabLayout != null) {
            RedPointHelper.refreshRedPoints(tabLayout);
        }
    }

}
