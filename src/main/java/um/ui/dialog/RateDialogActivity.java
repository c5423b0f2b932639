/*
 * Builds a star rating view in code, places it in the dialog's container and routes its touch to
 * onRated, which sends the user on and closes the dialog.
 */
package um.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.free.vpn.unblock.proxy.surfvpn.R;

import um.ui.base.BaseActivity;
import um.ui.widget.StarView;
import um.util.MarketUtils;

/**
 * Five stars to rate the app: four or five open the store page; fewer are thanked.
 */
public class RateDialogActivity extends BaseActivity {
    private StarView starView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_dialog);
        findViewById(R.id.close).setOnClickListener(v -> finish());
        starView = new StarView(this, null, 0);
        starView.setTouchListener(this::onRated);
        ((FrameLayout) findViewById(R.id.container)).addView(starView);
    }

    private void onRated(int index) {
        // An index of 3 or more opens the store link; anything lower opens ThanksActivity instead.
        if (index >= 3) {
            MarketUtils.openUrl(storeLink());
        } else {
            startActivity(new Intent(this, ThanksActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any star animations still running when the screen goes away.
        starView.cancelAnimations();
    }
}
