// Stand-in for Firebase JobDispatcher's Google Play driver: Google Play services are not to be had here, so it drives nothing.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver implements Driver {

    public GooglePlayDriver(Context context) {
    }
}
