package um.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class MarketUtils {
    /** Opens a page in whatever app views it, from the application context. */
    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AdUtils.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("no app opens " + url);
        }
    }
}
