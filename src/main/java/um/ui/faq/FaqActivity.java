/*
 * Shows the FAQ layout under a toolbar titled with the FAQ label; all content comes from the
 * layout.
 */
package um.ui.faq;

import android.os.Bundle;

import com.free.vpn.unblock.proxy.surfvpn.R;

import um.ui.base.ToolbarActivity;

public class FaqActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setupToolbar(R.string.label_faq);
    }
}
