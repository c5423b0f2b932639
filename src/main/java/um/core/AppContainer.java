package um.core;

import android.content.Context;

import com.tencent.mmkv.MMKV;

/**
 * Holds the app's one key-value store, created by the application at start.
 */
public class AppContainer {
    private static final AppContainer INSTANCE = new AppContainer();
    private MMKV storage;

    public static AppContainer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        MMKV.initialize(context);
        storage = MMKV.defaultMMKV();
    }

    public MMKV getStorage() {
        return storage;
    }
}
