/*
 * Shows the activity_sign_in_fail_dialog layout as a dialog that is closed by finishing the
 * activity from its single button. findViews must run before bindListeners, which dereferences the
 * button field, and init is empty.
 */
package um.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;

import um.ui.base.BaseActivity;

public class SignInFailDialogActivity extends BaseActivity {
    private TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_fail_dialog);
        findViews();
        init();
        bindListeners();
    }

    private void close(View v) {
        finish();
    }

    private void bindListeners() {
        okButton.setOnClickListener(this::close);
    }




    private void init() {
    }

    private void findViews() {
        okButton=findViewById(R.id.sign_in_ok);
    }
}
