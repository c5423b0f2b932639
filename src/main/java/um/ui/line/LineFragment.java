/*
 * Shows one tab of servers, the premium list (type 1) or the free list (type 0), both built from
 * the JSON stored under "server_data". Each load maps that JSON to VpnServiceModel objects and
 * gives each a ping, either from PingCache or from fresh probes read two seconds later. It then
 * filters them by type, sorts them and passes LineModel rows to LineAdapter. Picking a line, or
 * the fastest one, returns it through LineActivity's result and finishes the screen; non-premium
 * users on the premium tab are sent to VipActivity instead. It also shows a banner ad, reloads on
 * "update_data" broadcasts and premium changes, and drives purchase verification through a
 * VipManager listener.
 */
package um.ui.line;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import com.uniteman.ads.AdBanner;
import com.uniteman.common.AdSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import um.async.AsyncRunner;
import um.core.AppContainer;
import um.core.EventHub;
import um.core.PingCache;
import um.core.ServiceMapper;
import um.core.VipManager;
import um.model.ConfigModel;
import um.model.LineModel;
import um.model.UserStatusModel;
import um.model.VpnServiceModel;
import um.ui.listener.PremiumStatusObserver;
import um.ui.base.BaseFragment;
import um.ui.dialog.RetryTipsActivity;
import um.ui.vip.VipActivity;
import um.ui.vip.VipDetailActivity;
import um.ui.widget.SignalView;
import um.util.DensityUtils;
import um.util.JsonUtils;
import um.util.PingProbe;

public class LineFragment extends BaseFragment implements PremiumStatusObserver, LineAdapter.OnLineClickListener {

    private LineActivity activity;
    private FrameLayout adContainer;
    private SwipeRefreshLayout refreshLayout;
    /**
     * 1 for the premium tab, 0 for the free tab; read from the arguments in initArgs and left at 0
     * when there are none.
     */
    private int type;
    private FrameLayout adSlot;
    private AdBanner adBanner;
    private BroadcastReceiver updateReceiver;
    private RecyclerView recyclerView;
    private RefreshHandler refreshHandler;
    private LineAdapter adapter;
    private List<LineModel> lines;
    private MMKV prefs;
    private View lockView;
    private TextView vipTrailView;
    private FrameLayout signalContainer;
    /**
     * Rebuilt on each loadServers; refreshList then removes the other tab's services in place and
     * may sort them, so onLineSelected can index it by adapter row.
     */
    private List<VpnServiceModel> services;
    private ProgressDialog progressDialog;

    /**
     * Counts the errors that opened the retry screen since the last onSetupFinished.
     */
    private int retryCount;
    private RelativeLayout selectView;

    public static LineFragment newInstance(int type) {
        LineFragment fragment = new LineFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LineActivity) {
            // Kept as LineActivity because the fragment calls its refresh, setResult and receiver
            // methods.
            this.activity = (LineActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_line, container, false);

        // bindViews comes first; initArgs sets prefs, type and lines, which setupViews and later
        // loads depend on.
        bindViews(view);
        initArgs();
        setupViews();

        return view;
    }

    @Override
    protected void loadData() {
        super.loadData();

        registerUpdateReceiver();
        loadServers();
        initAd();
    }

    private void registerUpdateReceiver() {
        updateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) return;
                if (intent.getAction().equals("update_data")) {
                    loadServers();
                }
            }
        };
        // Paired with the unregister in onDestroy(). LineActivity sends "update_data" after a successful
        // config fetch.
        activity.registerReceiver(updateReceiver, new IntentFilter("update_data"));
    }

    private void setupViews() {
        adapter = new LineAdapter(activity);
        adapter.setOnLineClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        selectView.setOnClickListener(this::onSelectClick);
        refreshHandler = new RefreshHandler(this);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        vipTrailView.setOnClickListener(LineFragment::onTrialClick);
    }

    private void onSelectClick(View view) {
        // Non-premium users cannot pick a premium line, so the premium tab sends them to the
        // subscription page.
        if (type == 1 && !prefs.decodeBool("enable_premium", false)) {
            // 跳到订阅页面
            Intent intent = new Intent(activity, VipActivity.class);
            startActivity(intent);
        } else {
            // 选择最快线路
            if (services == null || services.isEmpty()) return;

            // Linear scan for the smallest ping; the strict comparison keeps the first of equal
            // values, so pings 120, 80, 80 choose index 1.
            int position = 0;
            for (int i = 0; i < services.size(); i++) {
                if (services.get(i).getPing() < services.get(position).getPing()) {
                    position = i;
                }
            }

            // 更新首页选择线路
            AppContainer.getInstance().getStorage().encode("current_service_desc", services.get(position).getIp());

            // 返回首页
            Intent intent = new Intent();
            intent.putExtra("data", services.get(position));
            // fastConnect is 1 here and 0 in onLineSelected, so the result tells the two kinds of
            // choice apart.
            intent.putExtra("fastConnect", 1);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();

        }
    }

    private void onRefresh() {
        // The swipe spinner stops at once; LineActivity's own progress dialog covers the refresh.
        refreshLayout.setRefreshing(false);
        activity.refresh();
    }

    private static void onTrialClick(View view) {
        VipManager.getInstance().purchase("try_7_day_free");
    }

    private void loadServers() {
        String data = prefs.decodeString("server_data", "");
        // With nothing stored the list is left as it was.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        List<ConfigModel> servers = JsonUtils.getInstance().fromJson(data, new TypeToken<ArrayList<ConfigModel>>() {}.getType());
        services = ServiceMapper.toVpnServices(servers);
        if (services == null) return;

        // No cached pings means every server is probed behind a dialog, which refreshList cancels
        // when the results are applied.
        if (PingCache.getInstance().getPings() == null) {
            if (progressDialog != null) progressDialog.cancel();
            progressDialog = ProgressDialog.show(activity, "", getString(R.string.msg_purchase_loading));
            progressDialog.setCancelable(false);
            pingAll(true);
        } else {
            Map<String, Integer> map = PingCache.getInstance().getPings();
            for (VpnServiceModel service : services) {
                Integer value = map.get(service.getName());
                if (value != null) {
                    service.setPing(value);
                } else {
                    // A server missing from the cache gets 999, the same value as an unanswered
                    // probe, so it sorts last.
                    service.setPing(999);
                }
            }
            refreshList();
        }
    }

    private void pingAll(boolean refresh) {
        for (VpnServiceModel service : services) {
            // One thread per server, never joined; applyPings runs after a fixed 2000 ms and uses
            // whatever probes have finished.
            new Thread(() -> measurePing(service)).start();
        }
        AsyncRunner.postDelayed(() -> applyPings(refresh), 2000L);
    }

    private static void measurePing(VpnServiceModel service) {
        int ping = PingProbe.ping(service.getIp(), 1, 1);
        // A probe that ends after applyPings has read the value leaves it as read.
        synchronized (service) {
            // Only a ping still at 0 is written, so a value applyPings has already filled in is
            // kept.
            if (service.getPing() == 0) {
                service.setPing(ping);
            }
        }
    }

    private void applyPings(boolean refresh) {
        ArrayMap<String, Integer> map = new ArrayMap<>();
        for (VpnServiceModel service : services) {
            synchronized (service) {
                if (service.getPing() == 0) {
                    service.setPing(999);
                }
                map.put(service.getName(), service.getPing());
            }
        }
        // 更新PingCache
        PingCache.getInstance().setPings(map);
        // This stamp is what LineActivity compares against its three-minute expiry.
        PingCache.getInstance().setTimestamp(System.currentTimeMillis());
        if (refresh) {
            // Every call in this file passes true, so the list is always rebuilt after probing.
            refreshList();
        }
    }

    private void refreshList() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // Filters services in place: the premium tab keeps only premium services, the free tab
        // only free ones.
        Iterator<VpnServiceModel> iterator = services.iterator();
        if (type != 0) {
            while (iterator.hasNext()) {
                VpnServiceModel serviceModel = iterator.next();
                if (!serviceModel.isPremium()) {
                    iterator.remove();
                }
            }
        } else {
            while (iterator.hasNext()) {
                VpnServiceModel serviceModel = iterator.next();
                if (serviceModel.isPremium()) {
                    iterator.remove();
                }
            }
        }
        // When no service of this tab's kind remains, the rows and the header icon are left
        // unchanged.
        if (services.isEmpty()) return;
        lines.clear();
        // The lock and the free-trial prompt appear only on the premium tab for users who are not
        // premium.
        lockView.setVisibility(!prefs.decodeBool("enable_premium") && type != 0 ? View.VISIBLE : View.GONE);
        vipTrailView.setVisibility(!prefs.decodeBool("enable_premium") && type != 0 ? View.VISIBLE : View.GONE);

        // For locked users the premium list keeps its stored order, the header shows a full 4-bar
        // icon and the select button is not made visible.
        if (type == 1 && !prefs.decodeBool("enable_premium", false)) {
            for (VpnServiceModel service : services) {
                lines.add(new LineModel(service.getName(), service.getDesc(),
                        service.isPremium(), service.getPing(), service.getFlag(), service.getIp()));
            }
            adapter.setLines(lines);
            if (signalContainer.getChildCount() > 0) {
                signalContainer.removeAllViews();
            }
            // 添加信号icon
            if (activity == null || activity.isFinishing()) return;
            SignalView signalView = new SignalView(activity, 4);
            signalView.setLayoutParams(new FrameLayout.LayoutParams(
                    DensityUtils.dpToPx(20.0F), DensityUtils.dpToPx(14.0F)));
            signalContainer.addView(signalView);
        } else {
            // Otherwise the list is sorted by ascending ping, so index 0 is the fastest line and
            // the header icon reflects it.
            Collections.sort(services, LineFragment::comparePing);
            for (VpnServiceModel service : services) {
                lines.add(new LineModel(service.getName(), service.getDesc(),
                        service.isPremium(), service.getPing(), service.getFlag(), service.getIp()));
            }
            adapter.setLines(lines);
            if (signalContainer.getChildCount() > 0) {
                signalContainer.removeAllViews();
            }
            // 添加信号icon
            if (activity == null || activity.isFinishing()) return;
            // Same formula as LineAdapter: a fastest ping of 240 ms gives 759 / 250 + 1 = 4 bars.
            SignalView signalView = new SignalView(activity, (999 - services.get(0).getPing()) / 250 + 1);
            signalView.setLayoutParams(new FrameLayout.LayoutParams(
                    DensityUtils.dpToPx(20.0F), DensityUtils.dpToPx(14.0F)));
            signalContainer.addView(signalView);
            selectView.setVisibility(View.VISIBLE);
        }
    }

    private static int comparePing(VpnServiceModel model1, VpnServiceModel model2) {
        // Orders by ascending ping: 80 against 120 gives -40, so 80 sorts first.
        return model1.getPing() - model2.getPing();
    }

    private void loadAd() {
        if (prefs.decodeBool("disable_ad", false)) return;

        // Acts only after initAd created the banner; the call arrives through refreshHandler once
        // the ad has loaded.
        if (adSlot != null && adBanner != null) {
            adSlot.removeAllViews();

            View adView = adBanner.getView();
            adView.setPadding(0, DensityUtils.dpToPx(4.0F), 0, DensityUtils.dpToPx(4.0F));
            adSlot.addView(adView);
        }
    }

    private void initAd() {
        if (prefs.decodeBool("disable_ad", false)) return;

        adBanner = new AdBanner();
        // The ad unit is chosen by tab type: one ID for the free tab, another for the premium tab.
        adBanner.load(type == 0 ? "YOUR_FREE_LINE_AD_UNIT_ID" : "YOUR_FASTER_LINE_AD_UNIT_ID", new AdBanner.AdBannerListener() {
            @Override
            public void onAdLoaded(AdBanner ad) {
                if (refreshHandler != null) {
                    // Goes through refreshHandler, whose pending messages onDestroy() removes.
                    refreshHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onAdFailed(AdBanner ad, String error) {

            }

            @Override
            public void onAdClicked(AdBanner ad) {

            }

            @Override
            public void onAdOpened(AdBanner ad) {

            }

            @Override
            public void onAdClosed(AdBanner ad) {

            }
        });
    }

    private void bindViews(View view) {
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        adContainer = view.findViewById(R.id.ad_container);
        recyclerView = view.findViewById(R.id.recycler_view);
        selectView = view.findViewById(R.id.select);
        signalContainer = view.findViewById(R.id.fl);
        vipTrailView = view.findViewById(R.id.vip_trail);
        lockView = view.findViewById(R.id.lock);
        adSlot = view.findViewById(R.id.container);
    }

    @Override
    public void onLineSelected(int position) {
        // Same gate as onSelectClick: non-premium users on the premium tab go to the subscription
        // page.
        if (type == 1 && !prefs.decodeBool("enable_premium", false)) {
            // 跳到订阅页面
            Intent intent = new Intent(activity, VipActivity.class);
            startActivity(intent);
        } else {
            // Ignores positions that do not match a filtered service, as when services were not
            // loaded yet.
            if (services == null || services.isEmpty() || position >= services.size())
                return;

            // 回到首页，并更新线路
            try {
                Intent intent = new Intent();
                intent.putExtra("data", services.get(position));
                intent.putExtra("fastConnect", 0);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initArgs() {
        prefs = AppContainer.getInstance().getStorage();
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        }
        lines = new ArrayList<>();
        // Removed again in onDestroy.
        VipManager.getInstance().addListener(statusListener);
        // Only the premium tab listens for connection changes, but onDestroy() unregisters either way.
        if (type == 1) {
            EventHub.getInstance().register(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 293 is the request code used when onError opens RetryTipsActivity; an OK result from it
        // starts purchase verification again.
        if (requestCode == 293 && resultCode == Activity.RESULT_OK) {
            VipManager.getInstance().verifyPurchases();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private VipManager.Listener statusListener = new VipManager.Listener() {

        @Override
        public void onSetupFinished() {
            if (activity != null && !activity.isFinishing()) {
                // A completed setup resets the count, so the retry option is offered again.
                retryCount = 0;
                if (VipManager.getInstance().hasPendingPurchase()) {
                    if (progressDialog != null) progressDialog.cancel();
                    progressDialog = ProgressDialog.show(activity, "", getString(R.string.vip_verifying));
                    progressDialog.setCancelable(false);
                    VipManager.getInstance().verifyPurchases();
                }
            }
        }

        @Override
        public void onServiceDisconnected() {
            VipManager.getInstance().reconnect();
        }

        @Override
        public void onError(int code) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // Only these three codes open the tips screen; any other code just closes the dialog.
            if (code == 3 || code == 99 || code == -1) {
                // 提示重试
                Intent intent = new Intent(activity, RetryTipsActivity.class);
                // Only the first three errors offer a retry. Later ones open the tips screen
                // without it until onSetupFinished resets the count.
                if (retryCount < 3) {
                    intent.putExtra("retry", true);
                }
                retryCount++;
                startActivityForResult(intent, 293);
            }
        }

        @Override
        public void onUserStatusUpdated(UserStatusModel status) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            // Same storage as the prefs field; every flag from the server status is written here
            // for other screens to read.
            MMKV prefs = AppContainer.getInstance().getStorage();
            prefs.encode("remain_seconds", status.getR_secs());
            prefs.encode("enable_premium", status.isEnable_premium());
            prefs.encode("enable_rate", status.isEnable_rate());
            prefs.encode("enable_sign_in", status.isEnable_signin());
            prefs.encode("enable_like_us", status.isEnable_facebook_share());
            prefs.encode("enable_feedback", status.isEnable_feedback_bonus());
            prefs.encode("enable_rewarded_video", status.isEnable_rewarded_video());
            // Stored inverted, so "disable_ad" is true when the status says ads are off; loadAd
            // and initAd check it.
            prefs.encode("disable_ad", !status.isEnable_ad());
            prefs.encode("expired_day", status.getS_expiry());

            // 禁用广告
            if (VipManager.getInstance().isInitialized()) {
                // The ad setting is applied at once only when VipManager is initialized; the
                // stored flag is written either way.
                AdSettings.setAdDisabled(!status.isEnable_ad());
            }

            // Observers such as LineActivity, which hides its plane, and premium-tab fragments,
            // which reload, react to this event.
            EventHub.getInstance().notifyPremiumChanged(status.isEnable_premium());

            // 跳到会员详情页面
            Intent intent = new Intent(activity, VipDetailActivity.class);
            intent.putExtra("success", true);
            startActivity(intent);
        }

        @Override
        public void onPurchaseFinished(String skuCode) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // 跳到会员详情页面
            Intent intent = new Intent(activity, VipDetailActivity.class);
            intent.putExtra("success", true);
            startActivity(intent);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adBanner != null) {
            adBanner.destroy();
        }

        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

        if (updateReceiver != null) {
            // Unregisters from the same activity that registerUpdateReceiver used.
            activity.unregisterReceiver(updateReceiver);
        }

        if (refreshHandler != null) {
            // Clears queued messages so an ad that loads later cannot call loadAd on a destroyed
            // fragment.
            refreshHandler.removeCallbacksAndMessages(null);
        }

        if (statusListener != null) {
            VipManager.getInstance().removeListener(statusListener);
        }

        EventHub.getInstance().unregister(this);
    }

    @Override
    public void onPremiumStatusChanged(boolean premium) {
        // Only a change to premium reloads, which rebuilds the premium list without locks.
        if (premium) {
            loadServers();
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment alive;
     * any message calls loadAd if the fragment still exists.
     */
    private static class RefreshHandler extends Handler {

        private WeakReference<Fragment> fragmentRef;

        RefreshHandler(Fragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                ((LineFragment) fragmentRef.get()).loadAd();
            }
        }
    }
}
