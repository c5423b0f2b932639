/*
 * Shows the activity_test_vip_dialog layout as a dialog whose enjoy_now button only finishes the
 * activity. onCreate finds the button before bindListeners attaches the handler, and init has no
 * effect.
 */
package um.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;

import um.ui.base.BaseActivity;

public class TestVipDialogActivity extends BaseActivity {
    private TextView enjoyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_vip_dialog);
        findViews();
        init();
        bindListeners();
    }

    private void findViews() {
        enjoyButton=findViewById(R.id.enjoy_now);
    }

    private void close(View v) {
        finish();
    }
    private void bindListeners() {
        enjoyButton.setOnClickListener(this::close);
    }

    private void init(){

    }
}
