/*
 * Checks the settings screen and the side menu. The settings test reads the default checkbox
 * states, toggles both, checks the stored keys and the swapped foreground images, then relaunches
 * to see the values restored from the store. The menu tests click each entry and inspect the next
 * started intent. The last test launches two menus, unregisters one from EventHub and checks that
 * a premium event changes only the one still registered.
 */
package um.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;

import org.junit.Test;

import um.AppTestCase;
import um.core.EventHub;
import um.ui.about.AboutUsActivity;
import um.ui.dialog.RateDialogActivity;
import um.ui.menu.MenuActivity;
import um.ui.settings.SettingsActivity;
import um.ui.vip.VipActivity;
import um.ui.vip.VipDetailActivity;

public class SettingsMenuTest extends AppTestCase {

    @Test
    public void settingsRestoreSaveAndSwapTheirImages() {
        SettingsActivity settings = launch(SettingsActivity.class);
        CheckBox autoConnect = settings.findViewById(R.id.settings_auto_connect_checkbox);
        CheckBox notification = settings.findViewById(R.id.settings_notification_checkbox);
        // Defaults are auto-connect off and notifications on, and the visible foreground image
        // follows each box.
        assertFalse(autoConnect.isChecked());
        assertTrue(notification.isChecked());
        assertTrue(settings.findViewById(R.id.auto_connect_fg_normal).isShown());
        assertFalse(settings.findViewById(R.id.notification_fg_normal).isShown());

        autoConnect.performClick();
        notification.performClick();
        // Each decode default is the opposite of the expected value, so a key the click failed to
        // write fails the assertion.
        assertTrue(store().decodeBool("auto_connect", false));
        assertFalse(store().decodeBool("notification", true));
        assertTrue(settings.findViewById(R.id.auto_connect_fg_check).isShown());
        assertTrue(settings.findViewById(R.id.notification_fg_normal).isShown());

        // A fresh screen must show the stored values rather than the defaults.
        SettingsActivity again = launch(SettingsActivity.class);
        assertTrue(((CheckBox) again.findViewById(R.id.settings_auto_connect_checkbox)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.settings_notification_checkbox)).isChecked());
        again.findViewById(R.id.settings_about_us_rl).performClick();
        assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void menuEntriesOpenTheirTargets() {
        MenuActivity menu = launch(MenuActivity.class);
        // The version label is the version resource formatted with "1.0.3".
        assertEquals(menu.getString(R.string.version, "1.0.3"), text(menu, R.id.version));
        menu.findViewById(R.id.menu_vip).performClick();
        assertEquals(VipActivity.class.getName(), nextStarted().getComponent().getClassName());
        menu.findViewById(R.id.menu_rate).performClick();
        assertEquals(RateDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
        menu.findViewById(R.id.menu_feedback).performClick();
        // Feedback goes out as a SENDTO intent with a mailto URI and a fixed subject.
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        menu.findViewById(R.id.menu_share).performClick();
        // Share wraps its text intent in a chooser; the text carries an id= parameter built from
        // the package name.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + menu.getPackageName()));
        menu.findViewById(R.id.menu_like).performClick();
        Intent like = nextStarted();
        // The like entry opens an https page with a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertEquals("https", like.getData().getScheme());
        menu.findViewById(R.id.menu_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void premiumEventReachesRegisteredMenusOnly() {
        MenuActivity open = launch(MenuActivity.class);
        MenuActivity closed = launch(MenuActivity.class);
        // Before premium, both menus show the menu_vip2 label.
        assertEquals(open.getString(R.string.menu_vip2), text(open, R.id.menu_vip));
        // Once unregistered, this menu must keep its old label through the event below.
        EventHub.getInstance().unregister(closed);

        // Both the stored flag and the event are set, as a real premium change would leave them.
        store().encode("enable_premium", true);
        EventHub.getInstance().notifyPremiumChanged(true);
        assertEquals(open.getString(R.string.menu_vip3), text(open, R.id.menu_vip));
        // The registered menu switches to the menu_vip3 label and shows the vip view.
        assertTrue(open.findViewById(R.id.vip).isShown());
        assertEquals(open.getString(R.string.menu_vip2), text(closed, R.id.menu_vip));
        // Once premium, the VIP entry opens the detail screen instead of VipActivity.
        open.findViewById(R.id.menu_vip).performClick();
        assertEquals(VipDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
