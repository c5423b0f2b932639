/*
 * Runs the main VPN screen: it shows the free or premium layout, lets the user pick a server, and
 * starts or stops the tunnel through a bound CustomizedExternalVpnService whose status callbacks
 * arrive in onVpnStatus. State changes feed onVpnStateChanged, which updates the status text,
 * keeps connection-time and usage counters in the shared MMKV storage, and triggers user-status
 * refreshes, rating prompts and interstitial ads. HomeHandler runs a timed chain of messages for
 * the clock, the connect timeout, one automatic retry and the periodic status poll. Purchase
 * verification and premium changes come through the VipManager listener and EventHub.
 */
package um.ui.home;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.vpn.unblock.proxy.surfvpn.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tencent.mmkv.MMKV;
import com.uniteman.ads.AdBanner;
import com.uniteman.ad.InterstitialAd;
import com.uniteman.common.AdSettings;

import de.blinkt.openvpn.api.CustomizedExternalVpnService;
import de.blinkt.openvpn.api.SecurityRemoteException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import um.ad.AdManager;
import um.core.AppContainer;
import um.core.AnalyticsManager;
import um.core.EventHub;
import um.core.VipManager;
import um.task.ConfigFetchTask;
import um.task.UserStatusTask;
import um.model.ConfigModel;
import um.model.UserStatusModel;
import um.model.VpnServiceModel;
import um.ui.listener.ConnectionListener;
import um.ui.listener.PremiumStatusObserver;
import um.ui.base.BaseActivity;
import um.ui.dialog.ConnectFailDialogActivity;
import um.ui.dialog.DisconnectActivity;
import um.ui.dialog.LoadingActivity;
import um.ui.dialog.RateDialogActivity;
import um.ui.dialog.RetryTipsActivity;
import um.ui.dialog.TimeOutDialogActivity;
import um.ui.faq.FaqActivity;
import um.ui.line.LineActivity;
import um.ui.menu.MenuActivity;
import um.ui.vip.VipActivity;
import um.ui.vip.VipDetailActivity;
import um.ui.widget.FrameImageView;
import um.ui.widget.SignalView;
import um.util.AdUtils;
import um.util.DensityUtils;
import um.util.ImageResources;
import um.util.JsonUtils;
import um.util.Logger;
import um.util.TimeFormatter;

public class HomeActivity extends BaseActivity implements ConnectionListener, PremiumStatusObserver {

    /**
     * Shared key-value storage from AppContainer, assigned in onCreate before inflateLayout and
     * initialize, because both read flags such as enable_premium from it straight away.
     */
    private MMKV prefs;

    private FrameImageView premiumAnimView;

    private FrameLayout adContainer;
    private ImageView faqIcon;
    private ImageView freeAdView;
    private TextView vipButton;
    private TextView vipLineButton;
    private TextView trialButton;
    private TextView faqButton;

    private ImageView settingsButton;
    private RelativeLayout switchLayout;
    private TextView connectStatusView;
    private TextView timeView;
    private FrameImageView connectingAnimView;

    private RelativeLayout selectButton;
    private ImageView flagView;
    private TextView nameView;
    private FrameLayout signalContainer;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;

    /**
     * Server the next connect uses, restored from the JSON under selected_vpn_service and
     * rewritten whenever a new one is chosen.
     */
    private VpnServiceModel selectedService;
    private ServiceConnection vpnServiceConnection;
    private VipManager.Listener vipListener;
    /**
     * Null until onServiceConnected runs, so callers check it and skip VPN calls while the service
     * is not bound.
     */
    private CustomizedExternalVpnService.MyBinder vpnBinder;
    /**
     * Last raw state string reported by the service. The timeout check (message 104) and the
     * failure analytics in showConnectFailed read it.
     */
    private String lastVpnState;
    private HomeHandler handler;
    /**
     * 标志位，表示是否连接尝试
     */
    private int retryCount;

    /**
     * Set by showConnectFailed so that showDisconnected shows the retry text instead of the plain
     * disconnected text. Cleared on every connect-button tap.
     */
    private boolean connectFailed;

    private UserStatusTask userStatusTask;
    private InterstitialAd interstitialAd;
    private AdBanner bannerAd;
    /**
     * Counts how many times RetryTipsActivity was opened after a billing error. Reset to zero each
     * time billing setup finishes.
     */
    private int retryTipsCount;

    /**
     * Views inflated from ViewStubs. A stub can be inflated only once, so each result is kept here
     * and later switches between layouts only toggle visibility.
     */
    private View premiumLayout;
    private View freeLayout;
    private View freeLocationView;
    private View premiumLocationView;
    private View freeLineView;
    private View premiumLineView;

    public HomeActivity() {
        // Once bound, the binder is kept and this activity registers as its status observer. That
        // registration is how onVpnStatus receives state updates.
        vpnServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                vpnBinder = ((CustomizedExternalVpnService.MyBinder) service);
                try {
                    vpnBinder.registerStatusObserver(HomeActivity.this);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                try {
                    vpnBinder.unregisterStatusObserver(HomeActivity.this);
                } catch (SecurityRemoteException e) {
                    e.printStackTrace();
                }
                vpnBinder = null;
            }
        };

        // Reacts to billing events. It is registered in initialize, after prefs has been assigned
        // in onCreate, so the callbacks that write prefs never see it null.
        vipListener = new VipManager.Listener() {
            @Override
            public void onSetupFinished() {
                // Skips the work when the screen is closing or the user is already premium.
                // Otherwise it verifies any pending purchase behind a progress dialog that cannot
                // be cancelled.
                if (isFinishing()) {
                    return;
                }
                boolean isPremium = AppContainer.getInstance().getStorage().decodeBool("enable_premium", false);
                if (isPremium) return;
                retryTipsCount = 0;
                if (!VipManager.getInstance().hasPendingPurchase()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                progressDialog = ProgressDialog.show(HomeActivity.this, "", getString(R.string.vip_verifying));
                progressDialog.setCancelable(false);
                VipManager.getInstance().verifyPurchases();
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
                // Only error codes 3, 99 and -1 lead to the retry-tips screen. Its OK result comes
                // back in onActivityResult under request 293 and triggers verifyPurchases again.
                if (code == 3 || code == 99 || code == -1) {
                    Intent intent = new Intent(HomeActivity.this, RetryTipsActivity.class);
                    // The retry extra goes only with the first three openings: with retryTipsCount
                    // at 0, 1 and 2 it is set, and from the fourth opening on it is left out.
                    if (retryTipsCount < 3) {
                        intent.putExtra("retry", true);
                    }
                    retryTipsCount += 1;
                    HomeActivity.this.startActivityForResult(intent, 293);
                }
            }

            @Override
            public void onUserStatusUpdated(UserStatusModel model) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // Copies the verified user status into storage under the same keys fetchUserStatus
                // uses, then applies the ad setting and broadcasts the premium flag before showing
                // the success screen.
                prefs.encode("remain_seconds", model.getR_secs());
                prefs.encode("enable_premium", model.isEnable_premium());
                prefs.encode("enable_rate", model.isEnable_rate());
                prefs.encode("enable_sign_in", model.isEnable_signin());
                prefs.encode("enable_like_us", model.isEnable_facebook_share());
                prefs.encode("enable_feedback", model.isEnable_feedback_bonus());
                prefs.encode("enable_rewarded_video", model.isEnable_rewarded_video());
                prefs.encode("disable_ad", !model.isEnable_ad());
                prefs.encode("expired_day", model.getS_expiry());
                AdSettings.setAdDisabled(!model.isEnable_ad());
                EventHub.getInstance().notifyPremiumChanged(model.isEnable_premium());
                Intent intent = new Intent(HomeActivity.this, VipDetailActivity.class);
                intent.putExtra("success", true);
                startActivity(intent);
            }

            @Override
            public void onPurchaseFinished(String skuCode) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                Intent intent = new Intent(HomeActivity.this, VipDetailActivity.class);
                intent.putExtra("success", true);
                startActivity(intent);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs must be set before inflateLayout, which decides between the free and premium
        // layouts by reading enable_premium.
        this.setContentView(R.layout.activity_home);

        prefs = AppContainer.getInstance().getStorage();
        inflateLayout();
        initialize();
    }

    /**
     * Shows the layout that matches the stored premium flag and hides the other one. It rebinds
     * the shared view fields to the visible layout, so later code always addresses the views on
     * screen. fetchUserStatus and onPremiumStatusChanged call it again whenever the flag changes.
     */
    private void inflateLayout() {
        boolean isPremium = prefs.decodeBool("enable_premium", false);
        if (isPremium) {
            if (premiumLayout == null) {
                premiumLayout = ((ViewStub) findViewById(R.id.vip)).inflate();
            }
            premiumLayout.setVisibility(View.VISIBLE);
            if (freeLayout != null) {
                freeLayout.setVisibility(View.GONE);
            }

            // Premium mode binds only this subset. Fields used only by the free layout, such as
            // premiumAnimView, keep whatever they held before.
            faqIcon = premiumLayout.findViewById(R.id.menu_faq);
            toolbar = premiumLayout.findViewById(R.id.toolbar);
            settingsButton = premiumLayout.findViewById(R.id.settings);
            switchLayout = premiumLayout.findViewById(R.id.ic_switch);
            connectStatusView = premiumLayout.findViewById(R.id.connect_status);
            timeView = premiumLayout.findViewById(R.id.time);
            connectingAnimView = premiumLayout.findViewById(R.id.connecting);
        } else {
            if (freeLayout == null) {
                freeLayout = ((ViewStub) findViewById(R.id.free)).inflate();
            }
            freeLayout.setVisibility(View.VISIBLE);
            if (premiumLayout != null) {
                premiumLayout.setVisibility(View.GONE);
            }

            freeAdView = freeLayout.findViewById(R.id.ad);
            premiumAnimView = freeLayout.findViewById(R.id.premium);
            adContainer = freeLayout.findViewById(R.id.container);
            vipButton = freeLayout.findViewById(R.id.home_vip);
            vipLineButton = freeLayout.findViewById(R.id.home_vip_line);
            trialButton = freeLayout.findViewById(R.id.home_trial);
            faqButton = freeLayout.findViewById(R.id.home_faq);
            toolbar = freeLayout.findViewById(R.id.toolbar);
            settingsButton = freeLayout.findViewById(R.id.settings);
            switchLayout = freeLayout.findViewById(R.id.ic_switch);
            connectStatusView = freeLayout.findViewById(R.id.connect_status);
            timeView = freeLayout.findViewById(R.id.time);
            connectingAnimView = freeLayout.findViewById(R.id.connecting);
        }

        setupLocationView(isPremium ? premiumLayout : freeLayout);
    }

    /**
     * Inside the given root, shows either the location stub or the line stub, based on
     * show_location_view, which defaults to true. Only the line variant binds flagView, nameView
     * and signalContainer, which updateServiceView writes to. Both variants of the other tier are
     * hidden.
     */
    private void setupLocationView(View rootLayout) {
        boolean isPremium = prefs.decodeBool("enable_premium", false);
        if (isPremium) {
            if (prefs.decodeBool("show_location_view", true)) {
                if (premiumLocationView == null) {
                    premiumLocationView = ((ViewStub) rootLayout.findViewById(R.id.location)).inflate();
                }
                premiumLocationView.setVisibility(View.VISIBLE);
                if (premiumLineView != null) {
                    premiumLineView.setVisibility(View.GONE);
                }
                selectButton = premiumLocationView.findViewById(R.id.select);
            } else {
                if (premiumLineView == null) {
                    premiumLineView = ((ViewStub) rootLayout.findViewById(R.id.line)).inflate();
                }
                premiumLineView.setVisibility(View.VISIBLE);
                if (premiumLocationView != null) {
                    premiumLocationView.setVisibility(View.GONE);
                }

                selectButton = premiumLineView.findViewById(R.id.select);
                flagView = premiumLineView.findViewById(R.id.flag);
                nameView = premiumLineView.findViewById(R.id.name);
                signalContainer = premiumLineView.findViewById(R.id.signal);
            }
            if (freeLocationView != null) {
                freeLocationView.setVisibility(View.GONE);
            }
            if (freeLineView != null) {
                freeLineView.setVisibility(View.GONE);
            }
        } else {
            if (prefs.decodeBool("show_location_view", true)) {
                if (freeLocationView == null) {
                    freeLocationView = ((ViewStub) rootLayout.findViewById(R.id.location)).inflate();
                }
                freeLocationView.setVisibility(View.VISIBLE);
                if (freeLineView != null) {
                    freeLineView.setVisibility(View.GONE);
                }
                selectButton = freeLocationView.findViewById(R.id.select);
            } else {
                if (freeLineView == null) {
                    freeLineView = ((ViewStub) rootLayout.findViewById(R.id.line)).inflate();
                }
                freeLineView.setVisibility(View.VISIBLE);
                if (freeLocationView != null) {
                    freeLocationView.setVisibility(View.GONE);
                }

                selectButton = freeLineView.findViewById(R.id.select);
                flagView = freeLineView.findViewById(R.id.flag);
                nameView = freeLineView.findViewById(R.id.name);
                signalContainer = freeLineView.findViewById(R.id.signal);
            }
            if (premiumLocationView != null) {
                premiumLocationView.setVisibility(View.GONE);
            }
            if (premiumLineView != null) {
                premiumLineView.setVisibility(View.GONE);
            }
        }

        // Every layout swap ends here, so listeners, the status text and the server display are
        // reapplied to whichever views are now bound.
        bindListeners();
    }

    private void initialize() {
        // Created before anything below can post messages. startTimer, stopTimer and the retry
        // chain all depend on it.
        handler = new HomeHandler(this);
        String selectedServiceStr = prefs.decodeString("selected_vpn_service", "");
        if (!TextUtils.isEmpty(selectedServiceStr)) {
            // Restoring the saved server also calls saveSelectedService, which turns off
            // show_location_view and switches to the line view that shows the flag and name.
            selectedService = JsonUtils.getInstance().fromJson(selectedServiceStr, VpnServiceModel.class);
            saveSelectedService();
        }

        VipManager.getInstance().addListener(vipListener);
        prefs.encode("first_launch", false);

        // Auto-connect posts message 106 after 2000 ms, which gives the bind below time to deliver
        // the binder. It is skipped if storage already records an active connection.
        if (handler != null && prefs.decodeBool("auto_connect", false)
                && !prefs.decodeBool("vpn_connect", false)) {
            handler.sendEmptyMessageDelayed(106, 2000);
        }

        this.bindVpnService();

        // Mode 0 is the startup fetch. Only modes 1 and 3 schedule the periodic refresh.
        this.fetchUserStatus(0);

        new ConfigFetchTask(new ConfigFetchTask.ConfigFetchListener() {
            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onSuccess(List<ConfigModel> configs) {
            }
        }).execute();

        loadBannerAd();

        // Paired with the unregister call at the end of onDestroy.
        EventHub.getInstance().register(this);

        // Fetches the Firebase instance ID token asynchronously and only logs it, or logs the
        // failure.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Logger.log("getInstanceId failed" + task.getException());
                return;
            }

            String token = task.getResult().getToken();
            Logger.log("token: " + token);
        });
    }

    /**
     * Re-entered on every layout switch. The free branch restarts the sky animation and wires the
     * promotional buttons, while the premium branch wires only the FAQ icon.
     */
    private void bindListeners() {
        this.setSupportActionBar(toolbar);

        final boolean premium = prefs.decodeBool("enable_premium", false);
        if (premium) {
            faqIcon.setOnClickListener(this::openFaq);
        } else {
            premiumAnimView.setAnimationFrames(ImageResources.getInstance().getSkyFrames());
            premiumAnimView.setRepeatCount(ValueAnimator.INFINITE);
            premiumAnimView.startAnimation();

            freeAdView.setOnClickListener(this::openLoading);
            premiumAnimView.setOnClickListener(this::openVipFromAnim);
            vipButton.setOnClickListener(this::openVip);
            vipLineButton.setOnClickListener(this::openLineList);
            trialButton.setOnClickListener(HomeActivity::startTrial);
            faqButton.setOnClickListener(this::openFaqFromButton);
        }

        // 连接状态恢复
        if (prefs.decodeBool("vpn_connect", false)) {
            this.showConnected();
        } else {
            this.showDisconnected();
        }

        settingsButton.setOnClickListener(this::openMenu);
        switchLayout.setOnClickListener(this::onConnectClick);
        // The premium flag is captured when the listener is set, so the line list opens on page 0
        // for premium users and page 1 otherwise.
        selectButton.setOnClickListener(view -> openLineSelector(premium, view));

        // The saved server is parsed again here because this method can run before initialize has
        // restored selectedService.
        String selectedServiceStr = prefs.decodeString("selected_vpn_service", "");
        if (!TextUtils.isEmpty(selectedServiceStr)) {
            selectedService = JsonUtils.getInstance().fromJson(selectedServiceStr, VpnServiceModel.class);
            updateServiceView();
        }
    }

    private void openFaqFromButton(View view) {
        startActivity(new Intent(this, FaqActivity.class));
    }

    private void openLoading(View view) {
        startActivity(new Intent(this, LoadingActivity.class));
    }

    private void openVipFromAnim(View view) {
        startActivity(new Intent(this, VipActivity.class));
    }

    private void openVip(View view) {
        startActivity(new Intent(this, VipActivity.class));
    }

    private void openLineList(View view) {
        startActivityForResult(new Intent(this, LineActivity.class), 291);
    }

    /**
     * Starts the purchase flow for the try_7_day_free product. Its outcome reaches the VipManager
     * listener.
     */
    private static void startTrial(View view) {
        VipManager.getInstance().purchase("try_7_day_free");
    }

    private void openFaq(View view) {
        startActivity(new Intent(this, FaqActivity.class));
    }

    private void openMenu(View view) {
        startActivity(new Intent(this, MenuActivity.class));
    }

    /**
     * Picks the action from the status text currently shown. The disconnected and retry texts
     * start a connection, the connected text asks for confirmation (request 292), and any other
     * text, such as connecting, cancels at once. Resetting retryCount and connectFailed gives each
     * tap a fresh attempt.
     */
    private void onConnectClick(View view) {
        retryCount = 0;
        connectFailed = false;
        String statusBefore = connectStatusView.getText().toString().trim();
        if (getString(R.string.connect_status_disconnect).equals(statusBefore)) {
            this.connectVpn();
        } else if (getString(R.string.connect_status_retry).equals(statusBefore)) {
            this.connectVpn();
        } else if (getString(R.string.connect_status_connected).equals(statusBefore)) {
            startActivityForResult(new Intent(this, DisconnectActivity.class), 292);
        } else {
            disconnectVpn();
        }
    }

    private void openLineSelector(boolean premium, View view) {
        Intent intent = new Intent(this, LineActivity.class);
        intent.putExtra("page", premium ? 0 : 1);
        startActivityForResult(intent, 291);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation that onStop halted. It is null in premium mode if the free layout
        // was never inflated.
        if (premiumAnimView != null) {
            premiumAnimView.setAnimationFrames(ImageResources.getInstance().getSkyFrames());
            premiumAnimView.setRepeatCount(ValueAnimator.INFINITE);
            premiumAnimView.startAnimation();
        }

        VipManager.getInstance().attach(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (premiumAnimView != null) {
            premiumAnimView.stopAnimation();
        }
    }

    /**
     * Request 291 returns a chosen server: it is stored, and the tunnel is torn down and rebuilt
     * on it. A disconnect is logged first if one was active. Request 292 is the confirmed
     * disconnect, and 293 re-runs purchase verification. Anything else goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 291
                && resultCode == RESULT_OK && data != null) {
            VpnServiceModel result = data.getParcelableExtra("data");
            int fastConnect = data.getIntExtra("fastConnect", 0);
            AnalyticsManager.getInstance().logFastConnect(fastConnect);
            prefs.encode("selected_vpn_service", JsonUtils.getInstance().toJson(result));
            selectedService = result;
            if (prefs.decodeBool("vpn_connect", false)) {
                AnalyticsManager.getInstance().logDisconnect("positive");
            }
            this.saveSelectedService();
            disconnectVpn();
            connectVpn();
        } else if (requestCode == 292
                && resultCode == RESULT_OK) {
            AnalyticsManager.getInstance().logDisconnect("positive");
            disconnectVpn();
        } else if (requestCode == 293
                && resultCode == RESULT_OK) {
            VipManager.getInstance().verifyPurchases();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (userStatusTask != null) {
            userStatusTask.cancel(true);
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Unregistering needs the binder, so it must happen before the unbindService call below.
        if (vpnBinder != null) {
            // Unbinding does not end the service, which would still report states to this screen.
            try {
                vpnBinder.unregisterStatusObserver(this);
            } catch (SecurityRemoteException e) {
                e.printStackTrace();
            }
        }
        if (vpnServiceConnection != null) {
            this.unbindService(vpnServiceConnection);
        }

        if (vipListener != null) {
            VipManager.getInstance().removeListener(vipListener);
        }
        VipManager.getInstance().detach();

        if (premiumAnimView != null) {
            premiumAnimView.stopAnimation();
            premiumAnimView = null;
        }

        if (connectingAnimView != null) {
            connectingAnimView.stopAnimation();
            connectingAnimView = null;
        }

        EventHub.getInstance().unregister(this);
    }

    /**
     * 获取VPN状态
     */
    @Override
    public void onVpnStatus(String uuid, String state, String message, String level) {
        // Stores the raw state before handling it so the timeout check and the failure analytics
        // can read the latest value.
        lastVpnState = state;
        onVpnStateChanged(state);
    }

    /**
     * Returns the ping difference, so lower pings sort first. For example, pings 80 and 150 give
     * -70.
     */
    private static int compareByPing(VpnServiceModel first, VpnServiceModel second) {
        return first.getPing() - second.getPing();
    }

    /**
     * Sorts the list in place by ping and takes the fastest server the user may use. For example,
     * with pings 80 for a premium server and 150 for a free one, a non-premium user gets the 150
     * server. An empty list, or one with no allowed server, leaves selectedService unchanged.
     */
    private void selectFastestService(List<VpnServiceModel> services) {
        Collections.sort(services, HomeActivity::compareByPing);
        for (VpnServiceModel vpnServiceModel : services) {
            if (prefs.decodeBool("enable_premium", false) || !vpnServiceModel.isPremium()) {
                this.selectedService = vpnServiceModel;
                AnalyticsManager.getInstance().logFastConnect(1);
                break;
            }
        }
    }

    /**
     * Persists the server and its IP, and forces show_location_view to false so the line view with
     * flag, name and signal replaces the location view. It then refreshes that view. It returns
     * early when no server is selected.
     */
    private void saveSelectedService() {
        if (selectedService == null) {
            return;
        }
        prefs.encode("selected_vpn_service", JsonUtils.getInstance().toJson(selectedService));
        prefs.encode("current_service_desc", this.selectedService.getIp());
        prefs.encode("show_location_view", false);
        setupLocationView(prefs.decodeBool("enable_premium", false) ? premiumLayout : freeLayout);
        updateServiceView();
    }

    /**
     * Needs flagView, nameView and signalContainer, which only the line view binds.
     * saveSelectedService sets up that view first.
     */
    private void updateServiceView() {
        flagView.setImageResource(selectedService.getFlag());
        nameView.setText(selectedService.getName());
        signalContainer.removeAllViews();
        // Maps ping to a signal level by integer division. Ping 120 gives 879/250+1 = 4, ping 600
        // gives 399/250+1 = 2, and ping 999 gives 0+1 = 1.
        int signal = (999 - this.selectedService.getPing()) / 250 + 1;
        SignalView signalView = new SignalView(this, signal, R.color.white);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.dpToPx(20.0F),
                DensityUtils.dpToPx(14.0F));
        signalView.setLayoutParams(params);
        signalContainer.addView(signalView);
    }

    /**
     * Mode 0 runs at startup, 1 after connecting, 2 after disconnecting and 3 as the periodic
     * poll. Mode 3 is dropped when storage says the VPN is not connected, which ends the polling
     * chain once the user disconnects.
     */
    private void fetchUserStatus(final int mode) {
        if (mode == 3 && !prefs.decodeBool("vpn_connect", false)) {
            return;
        }
        userStatusTask = new UserStatusTask(mode, new UserStatusTask.UserStatusCallback() {
            @Override
            public void onSuccess(UserStatusModel result) {
                // After modes 1 and 3 the next poll is scheduled as message 109. An interval of 60
                // seconds, for example, waits 60000 ms. An interval of 0 stops scheduling.
                if (mode == 1 || mode == 3) {
                    if (handler != null && prefs.decodeInt("user_status_interval_second", 0) != 0) {
                        handler.sendEmptyMessageDelayed(109, prefs.decodeInt("user_status_interval_second", 0) * 1000);
                    }
                }
                // The layout is rebuilt only when the premium flag actually changes, so an
                // unchanged status does not re-inflate or rebind views.
                if (prefs.decodeBool("enable_premium", false) != result.isEnable_premium()) {
                    prefs.encode("enable_premium", result.isEnable_premium());
                    HomeActivity.this.inflateLayout();
                } else {
                    prefs.encode("enable_premium", result.isEnable_premium());
                }
                prefs.encode("remain_seconds", result.getR_secs());
                prefs.encode("enable_rate", result.isEnable_rate());
                prefs.encode("enable_sign_in", result.isEnable_signin());
                prefs.encode("enable_like_us", result.isEnable_facebook_share());
                prefs.encode("enable_feedback", result.isEnable_feedback_bonus());
                prefs.encode("enable_rewarded_video", result.isEnable_rewarded_video());
                prefs.encode("disable_ad", !result.isEnable_ad());
                prefs.encode("expired_day", result.getS_expiry());
                // Ad disabling is pushed to AdSettings only once VipManager reports it is
                // initialized. The stored disable_ad flag is updated either way.
                if (VipManager.getInstance().isInitialized()) {
                    AdSettings.setAdDisabled(!result.isEnable_ad());
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });

        userStatusTask.execute();
    }

    private void bindVpnService() {
        Intent intent = new Intent(this, CustomizedExternalVpnService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later
        // through vpnServiceConnection.
        this.bindService(intent, vpnServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * The first block picks the on-screen state. The second block does the bookkeeping, and the
     * stored vpn_connect flag lets it run only on a real transition, so repeated CONNECTED or
     * DISCONNECTED reports do not count twice.
     */
    private void onVpnStateChanged(String status) {
        if ("CONNECTED".equals(status)) {
            this.showConnected();
        } else if (("NOPROCESS".equals(status)
                || "EXITING".equals(status)
                || "DISCONNECTED".equals(status)) && retryCount == 0) {
            this.showDisconnected();
        } else if ("USER_VPN_PERMISSION_CANCELLED".equals(status)) {
            disconnectVpn();
        } else if (!"NONETWORK".equals(status)) {
            // Reached for every other state. It includes a disconnect report while a retry is in
            // progress (retryCount above 0), so the screen keeps showing connecting when startVpn
            // restarts the tunnel. NONETWORK leaves the screen unchanged.
            this.showConnecting();
        }

        if ("CONNECTED".equals(status)) {
            if (handler != null) {
                // Connecting succeeded, so the pending timeout, retry and failure messages are
                // cancelled.
                handler.removeMessages(103);
                handler.removeMessages(104);
                handler.removeMessages(101);
            }
            if (!prefs.decodeBool("vpn_connect", false)) {
                fetchUserStatus(1);
                retryCount = 0;
                prefs.encode("vpn_connect", true);
                // connected_time counts successful connections. The first one (0) saves the server
                // and may show the rating prompt, and the second (1) shows the prompt if rating is
                // enabled.
                int connectTime = prefs.decodeInt("connected_time", 0);
                if (connectTime == 0) {
                    saveSelectedService();
                    if (prefs.decodeBool("enable_rate", false)) {
                        startActivity(new Intent(this, RateDialogActivity.class));
                    }
                } else if (connectTime == 1 && prefs.decodeBool("enable_rate", false)) {
                    startActivity(new Intent(this, RateDialogActivity.class));
                } else {
                    // Reached from the third connection on, or on the second when rating is
                    // disabled. An interstitial loads only if at least 180000 ms have passed since
                    // one last opened and no ad is currently showing.
                    long timeInterval = System.currentTimeMillis() - prefs.decodeLong("last_load_time_millis", 0L);
                    if (timeInterval >= 3 * 60 * 1000) {
                        if (!AdManager.getInstance().isAdShowing()) {
                            loadInterstitialAd();
                        }
                    }
                }
                connectTime += 1;
                prefs.encode("connected_time", connectTime);
                prefs.encode("connected_start_time", System.currentTimeMillis());

                if (selectedService != null) {
                    AnalyticsManager.getInstance().logConnectSuccess(selectedService.getName(),
                            selectedService.getIp() + ":" + selectedService.getPort());
                    AnalyticsManager.getInstance().logServerConnected(selectedService.getName(),
                            selectedService.getIp() + ":" + selectedService.getPort());
                }
            }
        } else if ("NOPROCESS".equals(status)
                || "EXITING".equals(status)
                || "DISCONNECTED".equals(status)) {
            if (prefs.decodeBool("vpn_connect", false)) {
                // Mode 2 refreshes the status after disconnecting. The flag is then cleared so
                // later disconnect reports skip this block.
                fetchUserStatus(2);

                prefs.encode("vpn_connect", false);
                long currentDayConnected = prefs.decodeLong("current_day_connected_time", 0L);
                long connectStart = prefs.decodeLong("connected_start_time", 0L);
                long connectEnd = System.currentTimeMillis();
                // Adds this session's length in seconds to the day total. A session that began
                // 125000 ms earlier adds 125.
                long interval = (connectEnd - connectStart) / 1000;
                currentDayConnected += interval;
                prefs.encode("current_day_connected_time", currentDayConnected);

                if (selectedService != null) {
                    AnalyticsManager.getInstance().logDisconnected(selectedService.getName(),
                            selectedService.getIp() + ":" + selectedService.getPort());
                }
            }
        }
    }

    /**
     * Each display method sets a status text that onConnectClick later compares against, so these
     * texts double as the button's state.
     */
    private void showConnected() {
        connectStatusView.setText(getString(R.string.connect_status_connected));
        connectStatusView.setTextSize(20);
        stopConnectingAnimation();
        startTimer();
    }

    private void showConnecting() {
        connectStatusView.setText(getString(R.string.connect_status_connecting));
        connectStatusView.setTextSize(16);

        startConnectingAnimation();
    }

    /**
     * connectFailed decides between the retry and disconnected texts. In both cases onConnectClick
     * starts a new connection.
     */
    private void showDisconnected() {
        if (connectFailed) {
            connectStatusView.setText(getString(R.string.connect_status_retry));
            connectStatusView.setTextSize(20);
        } else {
            connectStatusView.setText(getString(R.string.connect_status_disconnect));
            connectStatusView.setTextSize(16);
        }

        stopConnectingAnimation();
        stopTimer();
    }

    private void startConnectingAnimation() {
        connectingAnimView.setVisibility(View.VISIBLE);
        connectingAnimView.setRepeatCount(ValueAnimator.INFINITE);
        connectingAnimView.setAnimationFrames(ImageResources.getInstance().getConnectingFrames());
        connectingAnimView.startAnimation();
    }

    private void stopConnectingAnimation() {
        connectingAnimView.stopAnimation();
        connectingAnimView.reset();
        connectingAnimView.setVisibility(View.GONE);
    }

    /**
     * Message 102 re-posts itself every second until stopTimer removes it. Both timer methods do
     * nothing without a handler or time view.
     */
    private void startTimer() {
        if (handler == null || timeView == null) {
            return;
        }
        timeView.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(102);
    }

    private void stopTimer() {
        if (handler == null || timeView == null) {
            return;
        }
        timeView.setVisibility(View.GONE);
        handler.removeMessages(102);
    }

    /**
     * Converts service state names to readable text for analytics and for the TCP check in message
     * 104. Unknown states are returned unchanged.
     */
    private static String translateVpnState(String status) {
        switch (status) {
            case "CONNECTING":
                return "Connecting";
            case "WAIT":
                return "Waiting for server reply";
            case "AUTH":
                return "Authenticating";
            case "GET_CONFIG":
                return "Getting client configuration";
            case "ASSIGN_IP":
                return "Assigning IP addresses";
            case "ADD_ROUTES":
                return "Adding routes";
            case "CONNECTED":
                return "Connected";
            case "DISCONNECTED":
                return "Disconnect";
            case "RECONNECTING":
                return "Reconnecting";
            case "EXITING":
                return "Exiting";
            case "RESOLVE":
                return "Resolving host names";
            case "TCP_CONNECT":
                return "Connecting (TCP)";
        }
        return status;
    }

    /**
     * Called by message 101 once the retry has also timed out. It marks the failure so the retry
     * text is shown, stops the tunnel, shows the failure dialog and logs the last state.
     */
    private void showConnectFailed() {
        connectFailed = true;
        disconnectVpn();
        startActivity(new Intent(this, ConnectFailDialogActivity.class));

        AnalyticsManager.getInstance().logConnectFailState(translateVpnState(lastVpnState));
        AnalyticsManager.getInstance().logConnectFailed(selectedService.getName(),
                selectedService.getIp() + ":" + selectedService.getPort());
    }

    /**
     * Skips loading when ads are disabled, and checks the flag again when the ad arrives because a
     * status refresh may have disabled ads in the meantime. The banner is placed only in the free
     * layout's container.
     */
    private void loadBannerAd() {
        boolean disableAd = prefs.decodeBool("disable_ad", false);
        if (disableAd) {
            return;
        }
        bannerAd = new AdBanner();
        bannerAd.load("YOUR_BANNER_AD_UNIT_ID", new AdBanner.AdBannerListener() {
            @Override
            public void onAdLoaded(AdBanner ad) {
                boolean disableAd = prefs.decodeBool("disable_ad", false);
                if (disableAd) {
                    return;
                }
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer.addView(ad.getView());
                }
            }

            @Override
            public void onAdClicked(AdBanner ad) {}

            @Override
            public void onAdOpened(AdBanner ad) {}

            @Override
            public void onAdClosed(AdBanner ad) {}

            @Override
            public void onAdFailed(AdBanner ad, String error) {
            }
        });
    }

    private void loadInterstitialAd() {
        boolean disableAd = prefs.decodeBool("disable_ad", false);
        if (disableAd) {
            return;
        }
        interstitialAd = new InterstitialAd();
        interstitialAd.load(AdUtils.getContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", new InterstitialAd.Listener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // A loaded interstitial is destroyed rather than shown if another ad is on screen
                // or the user has become premium since the load began.
                if (AdManager.getInstance().isAdShowing() || prefs.decodeBool("enable_premium", false)) {
                    if(ad != null) {
                        ad.destroy();
                    }
                } else {
                    if(ad != null) {
                        ad.show();
                    }
                }
            }

            @Override
            public void onAdClicked(InterstitialAd ad) {

            }

            @Override
            public void onAdClosed(InterstitialAd ad) {

            }

            @Override
            public void onAdOpened(InterstitialAd ad) {
                // The time of opening is recorded because onVpnStateChanged waits at least three
                // minutes after it before loading another interstitial.
                prefs.encode("last_load_time_millis", System.currentTimeMillis());
            }

            @Override
            public void onAdFailed(InterstitialAd ad, String error) {

            }
        });
    }

    /**
     * Builds an OpenVPN profile from the server's base config followed by inline ca, cert and key
     * blocks. Each closing tag is appended right after its value with nothing in between. The
     * tls-auth block is added only when that value is non-blank.
     */
    private String buildOvpnConfig() {
        StringBuilder builder = new StringBuilder();
        builder.append(selectedService.getConf());
        builder.append("<ca>\n");
        builder.append(selectedService.getCa());
        builder.append("</ca>\n");
        builder.append("<cert>\n");
        builder.append(selectedService.getCert());
        builder.append("</cert>\n");
        builder.append("<key>\n");
        builder.append(selectedService.getKey());
        builder.append("</key>\n");
        if (selectedService.getTls() != null && !selectedService.getTls().trim().equals("")) {
            builder.append("<tls-auth>\n");
            builder.append(selectedService.getTls());
            builder.append("</tls-auth>\n");
        }
        return builder.toString();
    }

    /**
     * Resets retryCount so that later disconnect reports show the disconnected screen, then stops
     * the tunnel and cancels the pending timeout, retry and failure messages.
     */
    private void disconnectVpn() {
        retryCount = 0;
        this.showDisconnected();
        try {
            if (vpnBinder != null) {
                vpnBinder.disconnect();
            }
            if (handler != null) {
                handler.removeMessages(103);
                handler.removeMessages(104);
                handler.removeMessages(101);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no usable server, the line list opens under request 291, and its result connects to the
     * chosen server.
     */
    private void connectVpn() {
        if (selectedService == null || TextUtils.isEmpty(selectedService.getName())) {
            startActivityForResult(new Intent(HomeActivity.this, LineActivity.class), 291);
            return;
        }
        showConnecting();

        AnalyticsManager.getInstance().logConnectStart(selectedService.getName(),
                selectedService.getIp() + ":" + selectedService.getPort());
        this.startVpn();
    }

    /**
     * Any running tunnel is stopped before starting the new profile. Nothing is scheduled when the
     * service is not bound yet.
     */
    private void startVpn() {
        try {
            if (vpnBinder == null) {
                return;
            }
            vpnBinder.disconnect();
            vpnBinder.startVPNByName(this.buildOvpnConfig(), selectedService.getName());

            handler.removeMessages(103);
            handler.removeMessages(104);
            handler.removeMessages(101);
            // Starts the timeout chain: message 104 is checked after 5000 ms. Message 103 then
            // retries once, and a second expiry sends 101, so one attempt fails after about 15
            // seconds unless CONNECTED cancels the chain.
            handler.sendEmptyMessageDelayed(104, 5000);
        } catch (RemoteException e) {
            Toast.makeText(this, getString(R.string.msg_openvpn_error),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onPremiumStatusChanged(boolean premium) {
        if (premium) {
            inflateLayout();
        }
    }

    /**
     * Holds the activity weakly so delayed messages cannot keep a destroyed screen in memory.
     * onDestroy also clears the queue.
     */
    private static class HomeHandler extends Handler {
        private WeakReference<Activity> activityWeakReference;

        HomeHandler(Activity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityWeakReference == null || activityWeakReference.get() == null) {
                return;
            }
            HomeActivity homeActivity = (HomeActivity) activityWeakReference.get();
            switch (msg.what) {
                // 101 is the final failure, sent by 103 when a retry has already been used.
                case 101:
                    homeActivity.showConnectFailed();
                    break;
                case 102:
                    if (homeActivity.timeView == null) {
                        return;
                    }
                    // Elapsed seconds since the connection started, plus the seconds stored for
                    // the day. Started 90 seconds ago with 600 stored, it shows 690.
                    long connectTime = (int) (System.currentTimeMillis() -
                            AppContainer.getInstance().getStorage().decodeLong("connected_start_time", 0L)) / 1000;
                    long totalTime = connectTime + AppContainer.getInstance().getStorage().decodeLong("current_day_connected_time", 0L);
                    homeActivity.timeView.setText(TimeFormatter.format(totalTime));
                    sendEmptyMessageDelayed(102, 1000);
                    break;
                // The first timeout restarts the tunnel and marks a retry. If it fires again while
                // a retry is marked, failure (101) follows.
                case 103:
                    if (homeActivity.retryCount > 0) {
                        sendEmptyMessage(101);
                        return;
                    }
                    homeActivity.retryCount += 1;
                    homeActivity.startVpn();
                    break;
                // If the tunnel is still at the TCP connect stage after 5 seconds, the retry runs
                // at once. Otherwise the tunnel gets 10 more seconds.
                case 104:
                    String status = translateVpnState(homeActivity.lastVpnState);
                    if ("Connecting (TCP)".equals(status)) {
                        sendEmptyMessage(103);
                        return;
                    }
                    sendEmptyMessageDelayed(103, 10000);
                    break;
                // Posted by initialize when auto-connect is on.
                case 106:
                    homeActivity.connectVpn();
                    break;
                // Logs the ping of each server in the list carried by the message.
                case 107:
                    List<VpnServiceModel> serviceList = (ArrayList<VpnServiceModel>) msg.obj;
                    for (VpnServiceModel service : serviceList) {
                        AnalyticsManager.getInstance().logPing(service.getName(),
                                service.getIp() + ":" + service.getPort(), String.valueOf(service.getPing()));
                    }
                    break;
                // Chooses the fastest allowed server from the list carried by the message.
                case 108:
                    List<VpnServiceModel> services = (ArrayList<VpnServiceModel>) msg.obj;
                    homeActivity.selectFastestService(services);
                    break;
                // Periodic status poll, scheduled by fetchUserStatus after a mode 1 or 3 success.
                case 109:
                    homeActivity.fetchUserStatus(3);
                    break;
                // Opens the timeout dialog screen.
                case 112:
                    homeActivity.startActivity(new Intent(homeActivity, TimeOutDialogActivity.class));
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
