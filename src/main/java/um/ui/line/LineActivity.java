/*
 * Hosts the line-choice screen: a ViewPager with a faster-line tab and a free-line tab, plus the
 * server-list refresh that both tabs react to. onCreate binds the views, reads the starting tab
 * and may clear an old ping cache before the pager is built, so tabs that load afterwards see the
 * cleared cache. A refresh runs ConfigFetchTask behind a modal progress dialog. On success it
 * drops the cached pings and broadcasts "update_data", and each LineFragment reloads on that
 * broadcast. An animated plane view opens LoadingActivity and is hidden once the stored
 * "enable_premium" flag is true, either at setup or on a later premium event from EventHub.
 */
package um.ui.line;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;

import java.util.List;

import um.core.AppContainer;
import um.core.EventHub;
import um.core.PingCache;
import um.task.ConfigFetchTask;
import um.model.ConfigModel;
import um.ui.listener.PremiumStatusObserver;
import um.ui.base.BaseActivity;
import um.ui.dialog.LoadingActivity;
import um.ui.widget.FrameImageView;
import um.util.ImageResources;

public class LineActivity extends BaseActivity implements PremiumStatusObserver {

    private Toolbar toolbar;
    private ImageView backButton;
    private TextView titleView;
    private ImageView refreshButton;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinePagerAdapter pagerAdapter;

    private FrameImageView loadingView;

    private int initialPage = 0;

    private ConfigFetchTask configTask;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line);

        // bindViews must run first because the other two steps use its fields; initData runs
        // before setupViews because setupViews selects initialPage.
        bindViews();
        initData();
        setupViews();
    }

    private void setupViews() {
        setSupportActionBar(toolbar);
        titleView.setText(getString(R.string.label_line));

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackClick);

        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(this::onRefreshClick);

        String[] tabs = {
                getString(R.string.faster_line),
                getString(R.string.free_line)
        };
        // Tab 0 is the faster line and tab 1 the free line; LinePagerAdapter turns these into
        // LineFragment types 1 and 0.
        pagerAdapter = new LinePagerAdapter(getSupportFragmentManager(), this, tabs);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Setup custom tab views
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Replaces the default tab label with the adapter's layout, which shows a logo
                // only on tab 0.
                tab.setCustomView(pagerAdapter.createTabView(i));
            }
        }

        // Set initial selected page
        // The "page" extra must be 0 or 1. Any other index has no tab here, and getTabAt returns
        // null.
        tabLayout.getTabAt(initialPage).select();

        // The frames loop until stopAnimation is called; onStop stops the loop and onStart
        // restarts it, so it does not run while the screen is hidden.
        loadingView.setRepeatCount(ValueAnimator.INFINITE);
        loadingView.setAnimationFrames(ImageResources.getInstance().getPlaneFrames());
        loadingView.setOnClickListener(this::openLoading);
        // Premium users never see the plane: it stays GONE and onStart will not restart it.
        if (AppContainer.getInstance().getStorage().decodeBool("enable_premium", false)) {
            loadingView.stopAnimation();
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.startAnimation();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onRefreshClick(View view) {
        refresh();
    }

    private void openLoading(View view) {
        Intent intent = new Intent(this, LoadingActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The premium check is repeated here so a plane hidden for premium is not animated again
        // when the screen returns.
        if (loadingView != null && !AppContainer.getInstance().getStorage().decodeBool("enable_premium", false)) {
            loadingView.startAnimation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loadingView != null) {
            loadingView.stopAnimation();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            initialPage = intent.getIntExtra("page", 0);
        }

        // 默认是3分钟
        long expiry = 1000 * 60 * 3;
        // 1000 * 60 * 3 is 180000 ms. If the cache was stamped longer ago than that, the pings are
        // set to null, and LineFragment.loadServers then probes every server again; a newer cache
        // is reused as is.
        if (System.currentTimeMillis() - PingCache.getInstance().getTimestamp() > expiry) {
            PingCache.getInstance().setPings(null);
        }

        // Registers for onPremiumStatusChanged; onDestroy unregisters.
        EventHub.getInstance().register(this);
    }

    public void refresh() {
        fetchServers();
    }

    private void fetchServers() {
        // Cancels an earlier dialog first so repeated refreshes never stack dialogs; the new one
        // cannot be dismissed, so the user waits for the fetch to answer.
        if (progressDialog != null) progressDialog.cancel();
        progressDialog = ProgressDialog.show(this, "", getString(R.string.msg_purchase_loading));
        progressDialog.setCancelable(false);

        configTask = new ConfigFetchTask(new ConfigFetchTask.ConfigFetchListener() {
            @Override
            public void onSuccess(List<ConfigModel> configs) {
                if (progressDialog != null) progressDialog.cancel();
                // Nulling the pings makes every fragment that receives the broadcast probe the new
                // servers instead of reusing old values.
                PingCache.getInstance().setPings(null);
                sendBroadcast(new Intent("update_data"));
            }

            @Override
            public void onError(int errorCode, String message) {
                if (progressDialog != null) progressDialog.cancel();
                // Only error code 0 shows a message; any other code just closes the dialog.
                if (errorCode == 0) {
                    showError(message);
                }
            }
        });
        configTask.execute();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.back);
        titleView = findViewById(R.id.title);
        refreshButton = findViewById(R.id.refresh);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        loadingView = findViewById(R.id.frame_iv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // loadingView is nulled here, which is why onStart, onStop and onPremiumStatusChanged check
        // it for null.
        if (loadingView != null) {
            loadingView.stopAnimation();
            loadingView = null;
        }

        if (configTask != null) {
            // Stops a fetch still running when the screen is destroyed.
            configTask.cancel(true);
        }

        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

        EventHub.getInstance().unregister(this);
    }

    private void showError(String errorMsg) {
        // No error is shown on a finishing activity, and none without a task, since the task
        // renders the message.
        if (isFinishing()) return;
        if (configTask != null) {
            configTask.showError(this, errorMsg);
        }
    }

    @Override
    public void onPremiumStatusChanged(boolean premium) {
        // Hides the plane as soon as premium becomes enabled. The premium argument is not consulted.
        if (AppContainer.getInstance().getStorage().decodeBool("enable_premium", false)) {
            if (loadingView != null) {
                loadingView.stopAnimation();
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
