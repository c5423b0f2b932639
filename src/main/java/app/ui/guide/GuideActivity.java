/*
 * Runs the first-launch guide. When stored "first_launch" is false, it goes straight to the splash
 * screen and finishes; otherwise it shows a three-page pager and hooks an anonymous
 * VipManager.Listener into VipManager. The listener verifies pending purchases behind a progress
 * dialog, copies user status into MMKV storage and opens the VIP detail screen. Fragment buttons
 * reach onFragmentInteraction: close and skip leave for the splash screen, while start trial
 * begins a purchase.
 */
package app.ui.guide;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.free.vpn.unblock.proxy.surfvpn.R;
import com.tencent.mmkv.MMKV;
import com.uniteman.common.AdSettings;

import um.core.AppContainer;
import um.core.VipManager;
import um.model.UserStatusModel;
import um.ui.dialog.RetryTipsActivity;
import um.ui.splash.SplashActivity;
import um.ui.vip.VipDetailActivity;

public final class GuideActivity extends AppCompatActivity implements GuideFragment.OnFragmentInteractionListener {
    private ViewPager mViewPager;
    private ProgressDialog progressDialog;
    /**
     * Every callback reads or replaces the shared progressDialog field, so the field only ever
     * tracks the most recently shown dialog.
     */
    private final VipManager.Listener listener = new VipManager.Listener() {
        @Override
        public void onSetupFinished() {
            // Callbacks can arrive after finish(); returning here keeps a dialog from being shown
            // on a finishing activity.
            if (GuideActivity.this.isFinishing()) {
                return;
            }
            // The stored flag defaults to false when the key is absent, so a stored true is the
            // only case that skips verification.
            if (AppContainer.getInstance().getStorage().decodeBool("enable_premium", false)) {
                return;
            }
            if (VipManager.getInstance().hasPendingPurchase()) {
                // The dialog cannot be cancelled by the user. It stays until onError, onVerified,
                // onPurchased, the next setup or onDestroy cancels it.
                if (progressDialog != null) {
                    // Cancels an earlier dialog before the field is overwritten, so no untracked
                    // dialog is left on screen.
                    progressDialog.cancel();
                }
                progressDialog = ProgressDialog.show(GuideActivity.this, "",
                        GuideActivity.this.getString(R.string.vip_verifying));
                progressDialog.setCancelable(false);
                VipManager.getInstance().verifyPurchases();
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
            // These error codes offer the retry screen
            if (code == 3 || code == 99 || code == -1) {
                GuideActivity.this.startActivity(new Intent(GuideActivity.this, RetryTipsActivity.class));
            }
        }

        @Override
        public void onUserStatusUpdated(UserStatusModel model) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            MMKV mmkv = AppContainer.getInstance().getStorage();
            // disable_ad stores the inverse of isEnable_ad, so true means ads are off, and the
            // same inverted value goes to AdSettings below.
            mmkv.encode("remain_seconds", model.getR_secs());
            mmkv.encode("enable_premium", model.isEnable_premium());
            mmkv.encode("enable_rate", model.isEnable_rate());
            mmkv.encode("enable_sign_in", model.isEnable_signin());
            mmkv.encode("enable_like_us", model.isEnable_facebook_share());
            mmkv.encode("enable_feedback", model.isEnable_feedback_bonus());
            mmkv.encode("enable_rewarded_video", model.isEnable_rewarded_video());
            mmkv.encode("disable_ad", !model.isEnable_ad());
            mmkv.encode("expired_day", model.getS_expiry());
            AdSettings.setAdDisabled(!model.isEnable_ad());
            Intent intent = new Intent(GuideActivity.this, VipDetailActivity.class);
            // Both a status update and a finished purchase open the detail screen with success set
            // to true.
            intent.putExtra("success", true);
            GuideActivity.this.startActivity(intent);
        }

        @Override
        public void onPurchaseFinished(String skuCode) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            Intent intent = new Intent(GuideActivity.this, VipDetailActivity.class);
            intent.putExtra("success", true);
            GuideActivity.this.startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With the key absent the default true shows the guide. A stored false jumps to the splash
        // screen before any layout, pager or listener setup happens.
        if (!AppContainer.getInstance().getStorage().decodeBool("first_launch", true)) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_guide);
        initViewPager();
        // setupAdapter uses mViewPager, so initViewPager must run first or the adapter call fails
        // on a null pager.
        registerListeners();
        setupAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in registerListeners and cancels any dialog still
        // showing, so nothing stays tied to this destroyed activity.
        VipManager.getInstance().removeListener(this.listener);
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onFragmentInteraction(View view) {
        // Only three ids act and any other view is ignored. Close and skip both end the guide.
        // Start trial leaves the activity open so its listener can handle what the purchase
        // reports.
        switch (view.getId()) {
            case R.id.close:
            case R.id.skip:
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                return;
            case R.id.start_trail:
                VipManager.getInstance().purchase("try_7_day_free");
                break;
        }
    }

    private void initViewPager() {
        mViewPager = findViewById(R.id.pager);
    }

    private void registerListeners() {
        VipManager.getInstance().addListener(this.listener);
        VipManager.getInstance().attach(this);
    }

    private void setupAdapter() {
        mViewPager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
    }
}
