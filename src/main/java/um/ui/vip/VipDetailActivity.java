package um.ui.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;
import com.tencent.mmkv.MMKV;

import um.core.AppContainer;
import um.ui.base.ToolbarActivity;

/**
 * Whether the user is premium and until when; a success line after a purchase ("success" extra).
 */
public class VipDetailActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_detail);
        setupToolbar(R.string.label_vip_detail);
    }

    /** Shown again on each resume: as a single-top screen it is resumed, not rebuilt, when a later result opens it. */
    @Override
    protected void onResume() {
        super.onResume();
        MMKV storage = AppContainer.getInstance().getStorage();
        boolean premium = storage.decodeBool("enable_premium", false);
        ((TextView) findViewById(R.id.status)).setText(premium ? R.string.vip_status_premium : R.string.vip_status_free);
        TextView expired = findViewById(R.id.expired);
        expired.setText(getString(R.string.vip_expired, storage.decodeString("expired_day", "")));
        expired.setVisibility(premium ? View.VISIBLE : View.GONE);
        findViewById(R.id.success).setVisibility(getIntent().getBooleanExtra("success", false) ? View.VISIBLE : View.GONE);
    }
}
