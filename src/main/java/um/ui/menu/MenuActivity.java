/*
 * Menu screen that wires each row to an action and keeps the premium row in step with the stored
 * premium flag. onCreate binds views, registers the activity with EventHub as a
 * PremiumStatusObserver, then sets up listeners. refreshVipState runs once during setup and again
 * on each onPremiumStatusChanged, and it reads enable_premium from the app's MMKV storage every
 * time. Most rows start another activity; feedback hands a mail intent to the system and only logs
 * when nothing can handle it. The EventHub registration made in onCreate is removed in onDestroy.
 */
package um.ui.menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;

import um.core.AppContainer;
import um.core.EventHub;
import um.ui.listener.PremiumStatusObserver;
import um.ui.base.BaseActivity;
import um.ui.dialog.RateDialogActivity;
import um.ui.settings.SettingsActivity;
import um.ui.signin.SignInActivity;
import um.ui.vip.VipActivity;
import um.ui.vip.VipDetailActivity;
import um.util.Logger;
import um.util.MarketUtils;

/**
 * Menu界面
 */
public class MenuActivity extends BaseActivity implements PremiumStatusObserver {

    private ImageView mBack;
    /**
     * Premium badge, visible only while the stored enable_premium flag is true.
     */
    private ImageView mVip;
    private TextView mVersionName;

    /**
     * Premium row. refreshVipState replaces its text, background and click listener on every
     * refresh.
     */
    private TextView mVipMenuText;

    private TextView mRateMenuText;
    private TextView mFeedbackMenuText;
    private TextView mShareMenuText;
    private TextView mFeedLikeText;
    private TextView mSettingsMenuText;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because every findViewById there searches this
        // content view. bindViews must in turn run before setupListeners, since refreshVipState
        // touches mVip and mVipMenuText.
        setContentView(R.layout.activity_menu);
        // 绑定view
        bindViews();
        // 注册监听
        registerListener();
        // 设置listener
        setupListeners();
    }

    /**
     * 绑定view
     */
    private void bindViews() {
        mBack = findViewById(R.id.back);
        mVip = findViewById(R.id.vip);
        mVersionName = findViewById(R.id.version);
        mVipMenuText = findViewById(R.id.menu_vip);
        mRateMenuText = findViewById(R.id.menu_rate);
        mFeedbackMenuText = findViewById(R.id.menu_feedback);
        mShareMenuText = findViewById(R.id.menu_share);
        mFeedLikeText = findViewById(R.id.menu_like);
        mSettingsMenuText = findViewById(R.id.menu_settings);
    }

    /**
     * 注册监听
     */
    private void registerListener() {
        // 注册监听
        EventHub.getInstance().register(this);
    }

    /**
     * 设置listener
     */
    private void setupListeners() {
        // vip界面
        refreshVipState();

        // 返回按钮
        mBack.setOnClickListener(this::onBackClicked);

        // apk版本
        mVersionName.setText(getString(R.string.version, "1.0.3"));

        // sign in
        findViewById(R.id.menu_sign_in).setOnClickListener(v -> startActivity(new Intent(this, SignInActivity.class)));

        // rate
        mRateMenuText.setOnClickListener(this::onRateClicked);

        // feedback
        mFeedbackMenuText.setOnClickListener(this::onFeedbackClicked);

        // share
        mShareMenuText.setOnClickListener(this::onShareClicked);

        // like
        mFeedLikeText.setOnClickListener(MenuActivity::onLikeClicked);

        // settings
        mSettingsMenuText.setOnClickListener(this::onSettingsClicked);
    }

    /**
     * 返回键
     */
    private void onBackClicked(View v) {
        finish();
    }

    /**
     * rate跳转
     */
    private void onRateClicked(View v) {
        startActivity(new Intent(this, RateDialogActivity.class));
    }

    /**
     * feedBack跳转
     */
    private void onFeedbackClicked(View v) {
        // ACTION_SENDTO with a mailto: URI only matches apps that send mail. The subject extra is
        // prefilled.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        String emailAdd = "mailto:" + "feedback@mail.example";/*获取邮箱*/
        emailIntent.setData(Uri.parse(emailAdd));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles
            // mailto:. That case is only logged, so the menu stays open.
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            Logger.error("no app sends " + emailAdd);
        }
    }

    /**
     * share点击事件
     */
    private void onShareClicked(View v) {
        shareApp();
    }

    /**
     * like点击事件
     */
    private static void onLikeClicked(View v) {
        // This handler is static because it uses no activity state. A fixed URL is handed to
        // MarketUtils.openUrl.
        MarketUtils.openUrl("https://www.facebook.com/example-page");
    }

    /**
     * settings事件
     */
    private void onSettingsClicked(View v) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * The isVip argument is ignored. refreshVipState rereads the flag from storage, so the screen
     * always follows the stored value.
     */
    @Override
    public void onPremiumStatusChanged(boolean isVip) {
        // 刷新vip界面
        refreshVipState();
    }

    /**
     * 刷新VIP界面
     */
    private void refreshVipState() {
        // decodeBool without a default returns false when the key has never been written, so the
        // non-premium look is the fallback.
        boolean isVip = AppContainer.getInstance().getStorage().decodeBool("enable_premium");
        if (isVip) {
            mVip.setVisibility(View.VISIBLE);
        } else {
            mVip.setVisibility(View.GONE);
        }

        // vip
        if (isVip) {
            mVipMenuText.setText(getString(R.string.menu_vip3));
            mVipMenuText.setBackgroundResource(R.drawable.bg_menu_orange);
        } else {
            mVipMenuText.setText(getString(R.string.menu_vip2));
            mVipMenuText.setBackgroundResource(R.drawable.bg_menu_orange_light);
        }
        // The lambda captures this call's isVip, so the listener is rebuilt on every refresh. A
        // click after a status change then opens the screen matching the new state.
        mVipMenuText.setOnClickListener(v -> onVipClicked(isVip, v));
    }

    /**
     * Premium users go to VipDetailActivity and everyone else goes to VipActivity. The choice uses
     * the flag value captured at the last refresh.
     */
    private void onVipClicked(boolean isVip, View v) {
        if (isVip) {
            startActivity(new Intent(this, VipDetailActivity.class));
        } else {
            startActivity(new Intent(this, VipActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the register call in onCreate, so later status changes are no
        // longer delivered to this destroyed activity.
        super.onDestroy();
        // 取消注册
        EventHub.getInstance().unregister(this);
    }
}
