/*
 * Registers a listener with the shared VipManager for as long as the screen lives, and its button
 * starts the purchase of the try_7_day_free product. A finished purchase and an updated user
 * status both open VipDetailActivity with the success flag and close this screen. A lost billing
 * service is reconnected.
 */
package um.ui.vip;

import android.content.Intent;
import android.os.Bundle;

import com.free.vpn.unblock.proxy.surfvpn.R;

import um.core.VipManager;
import um.model.UserStatusModel;
import um.ui.base.ToolbarActivity;
import um.ui.dialog.RetryTipsActivity;

/**
 * The subscription page: starts the free trial through VipManager and follows its results.
 */
public class VipActivity extends ToolbarActivity {

    private final VipManager.Listener vipListener = new VipManager.Listener() {
        @Override
        public void onSetupFinished() {
        }

        @Override
        public void onServiceDisconnected() {
            VipManager.getInstance().reconnect();
        }

        @Override
        public void onError(int errorCode) {
            // Only these three codes open RetryTipsActivity, and without the retry extra, so it
            // shows no retry button; any other code is ignored here.
            if (errorCode == -1 || errorCode == 3 || errorCode == 99) {
                startActivity(new Intent(VipActivity.this, RetryTipsActivity.class));
            }
        }

        @Override
        public void onUserStatusUpdated(UserStatusModel model) {
            openDetail();
        }

        @Override
        public void onPurchaseFinished(String skuCode) {
            openDetail();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        setupToolbar(R.string.label_vip);
        VipManager.getInstance().addListener(vipListener);
        findViewById(R.id.btn).setOnClickListener(v -> VipManager.getInstance().purchase("try_7_day_free"));
    }

    private void openDetail() {
        Intent intent = new Intent(this, VipDetailActivity.class);
        intent.putExtra("success", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // VipManager is a shared instance, so the listener must be removed here or it would keep
        // calling into a destroyed screen.
        VipManager.getInstance().removeListener(vipListener);
    }
}
