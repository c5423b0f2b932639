/*
 * Sends debug and error messages to the Android log under one tag.
 */
package um.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "VPN";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
