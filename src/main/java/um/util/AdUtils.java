package um.util;

import android.content.Context;

/**
 * Holds the application context for code that has none of its own.
 */
public class AdUtils {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
