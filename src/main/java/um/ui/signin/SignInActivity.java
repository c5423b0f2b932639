/*
 * Sign-in screen that shows a day counter to non-premium users and a separate panel to premium
 * users, plus a banner ad. onCreate must fetch storage before bindViews, because the
 * enable_premium flag decides which ViewStub is inflated. The sign-in text views exist only on the
 * non-premium path, and every call that touches them runs only on that path. Status comes either
 * from a cached JSON string or from a UserStatusTask, whose success callback stores the
 * enable_sign_in and enable_premium flags and refreshes the counter. Ad-loaded and fetch-failure
 * events are posted to SignInHandler, which holds the activity weakly and acts only while it still
 * exists.
 */
package um.ui.signin;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.free.vpn.unblock.proxy.surfvpn.R;
import com.tencent.mmkv.MMKV;
import com.uniteman.ads.AdBanner;

import java.lang.ref.WeakReference;

import um.core.AnalyticsManager;
import um.core.AppContainer;
import um.task.UserStatusTask;
import um.model.UserStatusModel;
import um.ui.base.BaseActivity;
import um.ui.dialog.LoadingActivity;
import um.ui.dialog.SignIn7DaysDialogActivity;
import um.ui.dialog.SignInFailDialogActivity;
import um.ui.dialog.SignInSuccessDialogActivity;
import um.ui.widget.FrameImageView;
import um.util.JsonUtils;

/**
 * 签到界面
 */
public class SignInActivity extends BaseActivity {

    private Toolbar mToolBar;
    private ImageView mBack;
    private TextView mTitle;
    /**
     * Frame animation view. It is started in setupViews and onResume and stopped in onStop.
     * onDestroy nulls it, so later lifecycle calls skip it.
     */
    private FrameImageView mLoading;

    private FrameLayout mAdContainer;
    private TextView mContent;

    /**
     * These three views stay null when enable_premium was true at bind time, because their
     * ViewStub is never inflated.
     */
    private TextView mSignInTV;
    private TextView mSignedDaysTV;
    private TextView mSignInDayTV;

    /**
     * At most one progress dialog is kept. startSignIn cancels any previous dialog before showing
     * a new one.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds the latest status task, so cancelling the progress dialog can also cancel it.
     */
    private UserStatusTask mSignInTask;

    private AdBanner mAdView;
    /**
     * Created in setupViews, which runs after checkSignInStatus may already have started a fetch.
     * For that reason both task and ad callbacks null-check it.
     */
    private SignInHandler mSignInHandler;
    private MMKV mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // 获取settings
        mSettings = AppContainer.getInstance().getStorage();
        // 绑定view
        bindViews();
        // 检测sign in状态
        checkSignInStatus();
        // 设置view
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLoading != null) {
            mLoading.startAnimation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLoading != null) {
            mLoading.stopAnimation();
        }
    }

    private void setupViews() {
        // 设置title
        setSupportActionBar(mToolBar);
        mTitle.setText(getString(R.string.sign_in));
        // 内容
        mContent.setText(Html.fromHtml(getString(R.string.vip_instructions_content)));
        // 显示返回按钮
        mBack.setVisibility(View.VISIBLE);
        // 返回
        mBack.setOnClickListener(this::onBackClicked);
        // sign in button
        if (!mSettings.decodeBool("enable_premium", false)) {
            // Only the non-premium layout contains the sign-in button, and mSignInTV is null
            // otherwise.
            mSignInTV.setOnClickListener(this::onSignInClicked);
        }
        mLoading.setRepeatCount(ValueAnimator.INFINITE);//设置重复次数，无限循环
        mLoading.startAnimation();//开始逐帧动画
        mLoading.setOnClickListener(this::onLoadingClicked);
        // The handler is built here on the main thread, so its messages are handled on that
        // thread's looper no matter which thread posts them.
        mSignInHandler = new SignInHandler(this);
        // 加载广告
        loadAd();
    }

    /**
     * 返回按钮点击事件
     */
    private void onBackClicked(View v) {
        finish();
    }

    /**
     * signIn点击事件
     */
    private void onSignInClicked(View v) {
        startSignIn();
    }

    private void onLoadingClicked(View v) {
        startActivity(new Intent(this, LoadingActivity.class));
    }

    /**
     * 启动界面检测签到状态
     */
    private void checkSignInStatus() {
        // 非vip
        if (!mSettings.decodeBool("enable_premium", false)) {
            // 读取用户状态
            loadUserStatus();
        }
    }

    /**
     * 读取用户状态，并刷新界面
     */
    private void loadUserStatus() {
        // An empty default means no cached status. In that case a fetch with type 0 starts, which
        // refreshes the counter but, unlike type 4, opens no result dialog.
        String jsonStatus = mSettings.decodeString("user_status_data", "");
        if (TextUtils.isEmpty(jsonStatus)) {
            // 从服务器获取用户状态
            fetchSignIn(0);
        } else {
            // fromJson may return null. The counter is then left unchanged.
            UserStatusModel userStatusModel = JsonUtils.getInstance().fromJson(jsonStatus, UserStatusModel.class);
            if (userStatusModel != null) {
                // 显示签到信息
                updateSignInDays(userStatusModel.getC_days());
            }
        }
    }

    /**
     * 显示广告
     */
    private void showAd() {
        // The ad may not be loaded yet, or its view may be missing. Any missing piece skips
        // display.
        if (mAdContainer == null || mAdView == null || mAdView.getView() == null) {
            return;
        }
        // Clearing first keeps a single banner. It also detaches the ad view if it was already
        // added here, because addView throws for a child that already has a parent.
        mAdContainer.removeAllViews();
        mAdContainer.addView(mAdView.getView());
    }

    private void loadAd() {
        mAdView = new AdBanner();
        // Of the listener callbacks, only onAdLoaded acts. It posts to the handler instead of
        // touching views directly.
        mAdView.load("", new AdBanner.AdBannerListener() {

            @Override
            public void onAdLoaded(AdBanner ad) {
                if (mSignInHandler != null) {
                    mSignInHandler.sendEmptyMessage(SignInHandler.MSG_AD_LOADING_SUCCEED);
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

    /**
     * 绑定view
     */
    private void bindViews() {
        mToolBar = findViewById(R.id.toolbar);
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mLoading = findViewById(R.id.frame_iv);
        // Exactly one stub is inflated, chosen by the stored premium flag. The sign-in fields are
        // looked up inside the inflated view, not the whole layout.
        if (mSettings.decodeBool("enable_premium", false)) {
            ((ViewStub)findViewById(R.id.layout_vip_line_open)).inflate();
        } else {
            View view = ((ViewStub)findViewById(R.id.layout_sign_in)).inflate();
            mSignInTV = view.findViewById(R.id.sign_in_tv);
            mSignedDaysTV = view.findViewById(R.id.signed_for_days);
            mSignInDayTV = view.findViewById(R.id.sign_in_day);
        }
        mAdContainer = findViewById(R.id.ad_container);
        mContent = findViewById(R.id.sign_in_content);
    }

    /**
     * 开始signlIn
     */
    private void startSignIn() {
        // enable_sign_in defaults to true and is overwritten by each successful status fetch. When
        // it is false, the failure dialog opens and no request is sent.
        boolean enableSignIn = mSettings.decodeBool("enable_sign_in", true);
        if (enableSignIn) {
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }
            // The dialog is made cancelable below. Cancelling it runs onSignInCancelled, which
            // also stops a running task.
            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_sign_in));
            mProgressDialog.setOnCancelListener(this::onSignInCancelled);
            mProgressDialog.setCancelable(true);
            // Type 4 is the only type after which recordSignIn runs on success.
            fetchSignIn(4);
        } else {
            startActivity(new Intent(this, SignInFailDialogActivity.class));
        }
    }

    private void onSignInCancelled(DialogInterface dialog) {
        dialog.cancel();
        // Only a task in the RUNNING state is interrupted. A pending or finished task is left
        // alone.
        if (mSignInTask != null && mSignInTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSignInTask.cancel(true);
        }
    }

    /**
     * 根据当前天数，显示对应的界面
     */
    private void recordSignIn(final int currDays) {
        // Each result is logged with its day count before a dialog is chosen. A count of 5 or more
        // opens SignIn7DaysDialogActivity.
        AnalyticsManager.getInstance().logSignIn(currDays);
        // 根据当前天数，显示对应的界面
        if (currDays >= 5) {
            // 第七天的dialog
            startActivity(new Intent(this, SignIn7DaysDialogActivity.class));
        } else {
            Intent intent = new Intent(this, SignInSuccessDialogActivity.class);
            // remain_days is passed as a string. For example, currDays 3 gives "2".
            intent.putExtra("remain_days", String.valueOf(5 - currDays));
            startActivity(intent);
        }
    }

    private void updateSignInDays(int currDays) {
        // Counts below 2 (0 or 1) use the sign_in_day string, and 2 and up use sign_in_days. For
        // example, 1 shows "1" with sign_in_day.
        mSignedDaysTV.setText(String.valueOf(currDays));
        if (currDays < 2) {
            mSignInDayTV.setText(getString(R.string.sign_in_day));
        } else  {
            mSignInDayTV.setText(getString(R.string.sign_in_days));
        }
    }

    /**
     * 从服务器获取用户状态
     */
    private void fetchSignIn(final int signType) {
        // On success, the callback closes the dialog, stores both server flags, refreshes the
        // counter and, only for type 4, shows the result dialog.
        mSignInTask = new UserStatusTask(signType, new UserStatusTask.UserStatusCallback(){

            @Override
            public void onSuccess(UserStatusModel userStatusModel) {
                if (mProgressDialog != null) {
                    mProgressDialog.cancel();
                }
                // 签到开关
                mSettings.encode("enable_sign_in", userStatusModel.isEnable_signin());
                // encode vip
                mSettings.encode("enable_premium", userStatusModel.isEnable_premium());

                // 显示签到天数
                updateSignInDays(userStatusModel.getC_days());

                // 签到请求
                if (signType == 4) {
                    // 记录签到天数
                    recordSignIn(userStatusModel.getC_days());
                }
            }

            @Override
            public void onFailure(String error) {
                if (mProgressDialog != null) {
                    mProgressDialog.cancel();
                }
                if (mSignInHandler != null) {
                    // The failure text travels in Message.obj, and SignInHandler shows it as a
                    // Toast.
                    final Message message = Message.obtain();
                    message.what = SignInHandler.MSG_FETCH_USER_STATUS_FAIL;
                    message.obj = error;
                    mSignInHandler.sendMessage(message);
                }
            }
        });
        // Starts the AsyncTask. Results arrive later through the callback above.
        mSignInTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is cancelled and dropped, so it does not stay attached to the destroyed
        // window.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
        if (mLoading != null) {
            mLoading.stopAnimation();
            mLoading = null;
        }
        if (mAdView != null) {
            // Releases the banner through its own destroy call. mAdContainer is left as is.
            mAdView.destroy();
        }
    }

    /**
     * A static nested class holding a WeakReference, so queued messages do not keep the activity
     * reachable once it is destroyed.
     */
    private static class SignInHandler extends Handler {

        /**
         * Message codes. Their values only need to differ from each other.
         */
        private static final int MSG_AD_LOADING_SUCCEED = 601;

        private static final int MSG_FETCH_USER_STATUS_FAIL = 602;

        private WeakReference<Activity> mRefActivity;

        SignInHandler(Activity activity) {
            mRefActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AD_LOADING_SUCCEED : {
                    // 广告加载成功——显示广告
                    if (mRefActivity != null && mRefActivity.get() != null) {
                        // The cast is needed because the reference is typed as Activity. Only
                        // SignInActivity constructs this handler.
                        final SignInActivity activity = (SignInActivity)mRefActivity.get();
                        activity.showAd();
                    }
                    break;
                }
                case MSG_FETCH_USER_STATUS_FAIL : {
                    // 从服务器拉取用户状态失败
                    if (mRefActivity != null && mRefActivity.get() != null) {
                        final String error = (String)msg.obj;
                        // Uses the referenced activity as the Toast context.
                        Toast.makeText(mRefActivity.get(), error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
