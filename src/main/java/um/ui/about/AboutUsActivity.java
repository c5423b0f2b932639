/*
 * Shows the about screen with a toolbar titled label_about and a version line built from the
 * installed package's versionName. If package info can't be found, the stack trace is printed and
 * the version view keeps its text from the layout.
 */
package um.ui.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;

import um.ui.base.ToolbarActivity;

public class AboutUsActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setupToolbar(R.string.label_about);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.version)).setText(getString(R.string.version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
