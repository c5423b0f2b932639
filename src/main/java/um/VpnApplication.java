package um;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.free.vpn.unblock.proxy.surfvpn.R;
import com.uniteman.common.AdSettings;

import um.async.AsyncRunner;
import um.core.AppContainer;
import um.util.AdUtils;

/**
 * The app's start: creates the store, sets the ad SDK from the stored "disable_ad", builds Flurry,
 * hands the context to the helpers and starts AsyncRunner before any screen opens.
 */
public class VpnApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AdUtils.setContext(this);
        AppContainer.getInstance().init(this);
        AdSettings.setAdDisabled(AppContainer.getInstance().getStorage().decodeBool("disable_ad", false));
        new FlurryAgent.Builder().build(this, getString(R.string.flurry_api_key));
        AsyncRunner.init();
    }
}
