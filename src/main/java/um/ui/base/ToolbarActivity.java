package um.ui.base;

import android.view.View;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;

/**
 * A screen with the shared toolbar: a title and a back button that closes it.
 */
public class ToolbarActivity extends BaseActivity {
    protected void setupToolbar(int titleRes) {
        setSupportActionBar(findViewById(R.id.toolbar));
        ((TextView) findViewById(R.id.title)).setText(titleRes);
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> finish());
    }
}
