package um.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import com.free.vpn.unblock.proxy.surfvpn.R;

import um.ui.base.BaseActivity;
import um.ui.home.HomeActivity;

/**
 * Shows the app's name, then hands on to the home screen.
 */
public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
