package um.ui.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.free.vpn.unblock.proxy.surfvpn.R;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /** The app's page in the store. */
    protected String storeLink() {
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    /** Offers the store link through the apps that share text. */
    protected void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, storeLink()));
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
    }
}
