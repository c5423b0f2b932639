package um;

import android.app.Application;

import um.async.AsyncRunner;
import um.core.AppContainer;
import um.util.AdUtils;

/**
 * The app's start: creates the store, hands the context to the helpers and starts AsyncRunner
 * before any screen opens.
 */
public class VpnApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AdUtils.setContext(this);
        AppContainer.getInstance().init(this);
        AsyncRunner.init();
    }
}
