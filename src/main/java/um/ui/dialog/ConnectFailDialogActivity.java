/*
 * A dialog-style screen whose only action, the sign_in_ok button, closes it without setting a
 * result, so a caller waiting for one gets RESULT_CANCELED.
 */
package um.ui.dialog;

import android.os.Bundle;

import com.free.vpn.unblock.proxy.surfvpn.R;

import um.ui.base.BaseActivity;

/**
 * Tells that the server did not answer.
 */
public class ConnectFailDialogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_fail_dialog);
        findViewById(R.id.sign_in_ok).setOnClickListener(v -> finish());
    }
}
