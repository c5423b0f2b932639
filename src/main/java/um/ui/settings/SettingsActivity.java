/*
 * Settings screen whose two checkboxes mirror the auto_connect and notification flags kept in the
 * app's MMKV storage. onCreate binds views, fetches the storage handle, then sets up the views,
 * and setupViews depends on both earlier steps. Each checkbox has a pair of foreground images, a
 * normal one and a checked one. updateCheckIcons shows one image of the pair and hides the other
 * to match the checked state. Every change writes the new value straight back to storage before
 * the icons are swapped.
 */
package um.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;
import com.tencent.mmkv.MMKV;

import um.core.AppContainer;
import um.ui.about.AboutUsActivity;
import um.ui.base.BaseActivity;

/**
 * settings界面
 */
public class SettingsActivity extends BaseActivity {

    private Toolbar mToolBar;
    private ImageView mBack;
    private TextView mTitle;

    private CheckBox mAutoConnectCB;
    private CheckBox mShowNotificationCB;

    private RelativeLayout mAboutUsRLayout;

    /**
     * Foreground image pairs. For each checkbox, one image is VISIBLE and the other is GONE,
     * driven by updateCheckIcons.
     */
    private ImageView mAutoConnectFGNormal;
    private ImageView mAutoConnectFGCheck;
    private ImageView mNotificationFGNormal;
    private ImageView mNotificationFGCheck;

    /**
     * Storage handle, assigned in loadSettings. setupViews and both change handlers read and write
     * it, so loadSettings must run first.
     */
    private MMKV mSettings;

    private TextView mAutoConnectTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // 绑定view
        bindViews();

        // 获取settings
        loadSettings();

        // 设置view
        setupViews();
    }

    /**
     * 绑定view
     */
    private void bindViews() {
        mToolBar = findViewById(R.id.toolbar);
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mAutoConnectCB = findViewById(R.id.settings_auto_connect_checkbox);
        mShowNotificationCB = findViewById(R.id.settings_notification_checkbox);
        mAboutUsRLayout = findViewById(R.id.settings_about_us_rl);
        mAutoConnectFGNormal = findViewById(R.id.auto_connect_fg_normal);
        mAutoConnectFGCheck = findViewById(R.id.auto_connect_fg_check);
        mNotificationFGNormal = findViewById(R.id.notification_fg_normal);
        mNotificationFGCheck = findViewById(R.id.notificatioin_fg_check);
        mAutoConnectTV = findViewById(R.id.settings_auto_connect);
    }

    /**
     * 获取settings
     */
    private void loadSettings() {
        mSettings = AppContainer.getInstance().getStorage();
    }

    private void setupViews() {
        // 设置title
        setSupportActionBar(mToolBar);
        // setSupportActionBar must run before the toolbar title and the back button are configured
        // below.
        mTitle.setText(getString(R.string.label_settings));
        // 返回按钮图片
        mBack.setVisibility(View.VISIBLE);
        // 返回按钮点击事件
        mBack.setOnClickListener(this::onBackClicked);

        // 默认是否打开自动连接
        mAutoConnectCB.setChecked(mSettings.decodeBool("auto_connect", false));
        // 默认是否打开通知
        mShowNotificationCB.setChecked(mSettings.decodeBool("notification", true));

        // 是否显示对应的按钮图片
        updateCheckIcons(mAutoConnectCB, mAutoConnectCB.isChecked());
        // Icons are synced by hand here because the change listeners are attached only afterwards.
        // Setting the checked state before attaching them means loading writes nothing back to
        // storage. When a key is absent, auto_connect defaults to false and notification to true.
        updateCheckIcons(mShowNotificationCB, mShowNotificationCB.isChecked());

        // 自动连接状态改变
        mAutoConnectCB.setOnCheckedChangeListener(this::onAutoConnectChanged);
        // 通知状态改变
        mShowNotificationCB.setOnCheckedChangeListener(this::onNotificationChanged);

        // about跳转
        mAboutUsRLayout.setOnClickListener(this::onAboutUsClicked);

        // 自动连接文本更新
        mAutoConnectTV.setText(getString(R.string.settings_auto_connect, getString(R.string.app)));
    }

    /**
     * 返回按钮点击事件
     */
    private void onBackClicked(View v) {
        finish();
    }

    /**
     * 自动连接状态改变事件
     */
    private void onAutoConnectChanged(CompoundButton buttonView, boolean isChecked) {
        // 更新自动连接状态
        mSettings.encode("auto_connect", isChecked);
        // The value is persisted first, then the icons are swapped, so storage and images both
        // follow the new checkbox state.
        updateCheckIcons(mAutoConnectCB, isChecked);
    }

    /**
     * 通知开关状态改变事件
     */
    private void onNotificationChanged(CompoundButton buttonView, boolean isChecked) {
        // 更新通知状态
        mSettings.encode("notification", isChecked);
        // Same pattern as auto-connect: store the value under notification, then show the matching
        // image of the pair.
        updateCheckIcons(mShowNotificationCB, isChecked);
    }

    /**
     * about点击事件
     */
    private void onAboutUsClicked(View v) {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    /**
     * Picks the image pair by the checkbox's view id. For example, auto-connect unchecked gives
     * auto_connect_fg_normal VISIBLE and auto_connect_fg_check GONE; checked gives the reverse.
     */
    private void updateCheckIcons(CheckBox cb, boolean isChecked) {
        switch (cb.getId()) {
            case R.id.settings_auto_connect_checkbox: {
                mAutoConnectFGNormal.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                mAutoConnectFGCheck.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            }
            case R.id.settings_notification_checkbox: {
                mNotificationFGNormal.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                mNotificationFGCheck.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            }
            // Any id other than the two settings checkboxes changes no image.
            default : {
            }
        }

    }
}
