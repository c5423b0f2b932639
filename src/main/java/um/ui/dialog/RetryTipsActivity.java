package um.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.free.vpn.unblock.proxy.surfvpn.R;

import um.ui.base.BaseActivity;

/**
 * Tells that the subscription could not be checked; with the "retry" extra it offers a retry,
 * answered with RESULT_OK.
 */
public class RetryTipsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retry_tips);
        View retry = findViewById(R.id.btn);
        retry.setVisibility(getIntent().getBooleanExtra("retry", false) ? View.VISIBLE : View.GONE);
        retry.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.sign_in_ok).setOnClickListener(v -> finish());
    }
}
