package um.ui.dialog;

import android.os.Bundle;

import com.free.vpn.unblock.proxy.surfvpn.R;

import um.ui.base.BaseActivity;

/**
 * Asks before the VPN is disconnected: RESULT_OK disconnects, cancel or back keeps it.
 */
public class DisconnectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disconnect);
        findViewById(R.id.btn).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.sign_in_ok).setOnClickListener(v -> finish());
    }
}
