/*
 * Shows a discount dialog with a purchase button and reacts to billing events from the shared
 * VipManager. onCreate registers vipListener, and onDestroy removes it, so callbacks reach only a
 * live activity. A click requests a purchase of a fixed product id. The listener shows a blocking
 * progress dialog while a pending purchase is verified. On a purchase or a status update, it opens
 * VipDetailActivity with "success" set and finishes.
 */
package um.ui.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;
import com.tencent.mmkv.MMKV;
import com.uniteman.common.AdSettings;

import um.core.AppContainer;
import um.core.VipManager;
import um.model.UserStatusModel;
import um.ui.base.BaseActivity;
import um.ui.vip.VipDetailActivity;

public class XmasDiscountDialogActivity extends BaseActivity {
    private ImageView closeButton;
    private TextView contentText;
    private TextView discountButton;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xmas_discount_dialog);
        findViews();
        registerListener();
        setupViews();
    }

    private void findViews() {
        closeButton=findViewById(R.id.close);
        contentText=findViewById(R.id.content);
        discountButton=findViewById(R.id.btn);
    }

    /**
     * onError, onUserStatusUpdated and onPurchaseFinished each cancel the progress dialog before
     * acting, which ends the non-cancelable spinner started in onSetupFinished.
     */
    private VipManager.Listener vipListener = new VipManager.Listener() {
        @Override
        public void onSetupFinished() {
            // Only a pending purchase triggers verification; the progress dialog cannot be
            // dismissed by the user and stays until an error, status update, purchase callback or
            // the next setup cancels it.
            if (VipManager.getInstance().hasPendingPurchase()) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                progressDialog = ProgressDialog.show(XmasDiscountDialogActivity.this, "", getString(R.string.vip_verifying));
                progressDialog.setCancelable(false);
                VipManager.getInstance().verifyPurchases();
            }
        }

        @Override
        public void onServiceDisconnected() {
            // Asks VipManager to reconnect each time the service disconnects.
            VipManager.getInstance().reconnect();
        }

        @Override
        public void onError(int errorCode) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }

            // Only codes -1, 3 and 99 open RetryTipsActivity; any other code just removes the
            // progress dialog and leaves this dialog open.
            if (errorCode == -1 || errorCode == 3 || errorCode == 99) {
                startActivity(new Intent(XmasDiscountDialogActivity.this, RetryTipsActivity.class));
            }
        }

        @Override
        public void onUserStatusUpdated(UserStatusModel model) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // Copies each status field into the shared MMKV store. disable_ad is stored as the
            // negation of enable_ad, so enable_ad false writes disable_ad true.
            MMKV mmkv = AppContainer.getInstance().getStorage();
            mmkv.encode("remain_seconds", model.getR_secs());
            mmkv.encode("enable_premium", model.isEnable_premium());
            mmkv.encode("enable_rate", model.isEnable_rate());
            mmkv.encode("enable_sign_in", model.isEnable_signin());
            mmkv.encode("enable_like_us", model.isEnable_facebook_share());
            mmkv.encode("enable_feedback", model.isEnable_feedback_bonus());
            mmkv.encode("enable_rewarded_video", model.isEnable_rewarded_video());
            mmkv.encode("disable_ad", !model.isEnable_ad());
            mmkv.encode("expired_day", model.getS_expiry());
            // The ad switch is applied live only once VipManager is initialized; otherwise only
            // the stored flag changes.
            if (VipManager.getInstance().isInitialized()) {
                AdSettings.setAdDisabled(!model.isEnable_ad());
            }

            // The success screen opens for every status update, not only after a purchase, and
            // this dialog then finishes.
            Intent intent = new Intent(XmasDiscountDialogActivity.this, VipDetailActivity.class);
            intent.putExtra("success", true);
            startActivity(intent);
            finish();
        }

        @Override
        public void onPurchaseFinished(String skuCode) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            Intent intent = new Intent(XmasDiscountDialogActivity.this, VipDetailActivity.class);
            intent.putExtra("success", true);
            startActivity(intent);
            finish();
        }
    };


    private void registerListener() {
        VipManager.getInstance().addListener(vipListener);
    }

    private void close(View v) {
        finish();
    }
    private void setupViews() {
        closeButton.setOnClickListener(this::close);
        contentText.setText(Html.fromHtml(getString(R.string.xmas_discount_content)));
        // The handler is static because it needs no activity state; only the registered
        // vipListener reacts to the outcome.
        discountButton.setOnClickListener(XmasDiscountDialogActivity::onDiscountClick);
    }

    private static void onDiscountClick(View view) {
        VipManager.getInstance().purchase("1month_40percentdiscount_1218");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling and clearing the dialog keeps its window from staying attached to a destroyed
        // activity.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog=null;
        }

        // Removing the listener stops the VipManager singleton, which outlives this activity, from
        // calling back into it.
        if (vipListener != null) {
            VipManager.getInstance().removeListener(vipListener);
        }
    }
}
