/*
 * Walks a table of simple screens: each is launched from its intent, every listed string must
 * appear somewhere in its view tree, then the listed button is clicked and the screen must finish
 * with the listed result code. A row holds the intent, the button id, the result code and then any
 * number of texts, so another screen needs only another row. Expected strings are resources
 * formatted with the same arguments the intent carries, such as "2 hours" for the reward screen.
 */
package um.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.free.vpn.unblock.proxy.surfvpn.R;

import org.junit.Test;

import java.util.ArrayList;

import um.AppTestCase;
import um.ui.about.AboutUsActivity;
import um.ui.dialog.ConnectFailDialogActivity;
import um.ui.dialog.DisconnectActivity;
import um.ui.dialog.RetryTipsActivity;
import um.ui.dialog.RewardActivity;
import um.ui.dialog.SignIn7DaysDialogActivity;
import um.ui.dialog.SignInFailDialogActivity;
import um.ui.dialog.SignInSuccessDialogActivity;
import um.ui.dialog.TestVipDialogActivity;
import um.ui.dialog.TimeOutDialogActivity;
import um.ui.dialog.VipDialogActivity;
import um.ui.dialog.XmasDiscountDialogActivity;
import um.ui.faq.FaqActivity;

public class DialogScreensTest extends AppTestCase {

    @Test
    public void screensShowTheirTextsAndCloseFromTheirButton() {
        // Most dialogs close from the shared sign_in_ok button id, so it is named once.
        int ok = R.id.sign_in_ok;
        // The result code column is 0 (RESULT_CANCELED, the default when a screen sets none)
        // except where a button confirms; DisconnectActivity appears twice because its two buttons
        // close it with different results.
        Object[][] screens = {
                // intent, button, result code, texts
                {screen(AboutUsActivity.class), R.id.back, 0, s(R.string.app), s(R.string.version, "1.0.3")},
                {screen(FaqActivity.class), R.id.back, 0, s(R.string.label_faq), s(R.string.faq_content)},
                {screen(RewardActivity.class).putExtra("reward", "2 hours"), ok, 0, s(R.string.reward_content, "2 hours")},
                {screen(SignInSuccessDialogActivity.class).putExtra("remain_days", "3"), ok, 0,
                        s(R.string.sign_in_content, "3")},
                {screen(SignIn7DaysDialogActivity.class), ok, 0, s(R.string.sign_in_7_days_content)},
                {screen(SignInFailDialogActivity.class), ok, 0, s(R.string.sign_in_fail_content)},
                {screen(TimeOutDialogActivity.class), ok, 0, s(R.string.time_out_content)},
                {screen(TestVipDialogActivity.class), R.id.enjoy_now, 0, s(R.string.test_vip_content)},
                {screen(VipDialogActivity.class), R.id.enjoy_now, 0, s(R.string.vip_dialog_content)},
                {screen(ConnectFailDialogActivity.class), ok, 0, s(R.string.connect_fail_content)},
                {screen(DisconnectActivity.class), R.id.btn, Activity.RESULT_OK, s(R.string.disconnect_content)},
                {screen(DisconnectActivity.class), ok, 0, s(R.string.disconnect_content)},
                {screen(RetryTipsActivity.class).putExtra("retry", true), R.id.btn, Activity.RESULT_OK,
                        s(R.string.retry_tips_content)},
                {screen(XmasDiscountDialogActivity.class), R.id.close, 0, "40% off your first VIP month"},
        };
        for (Object[] row : screens) {
            Activity screen = launch((Intent) row[0]);
            // Texts start at index 3; each must match at least one view, and the failure message
            // names the text that was missing.
            for (int i = 3; i < row.length; i++) {
                ArrayList<View> found = new ArrayList<>();
                // findViewsWithText matches a TextView whose text contains the search string,
                // ignoring case, so a text inside a longer string still counts.
                screen.getWindow().getDecorView().findViewsWithText(found, (String) row[i], View.FIND_VIEWS_WITH_TEXT);
                assertFalse(row[i].toString(), found.isEmpty());
            }
            screen.findViewById((int) row[1]).performClick();
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
            // row[2] is a boxed Integer and the int result code is boxed too, so the two compare
            // as equal Integers.
            assertEquals(row[2], shadowOf(screen).getResultCode());
        }
        // Launched without the retry extra, RetryTipsActivity keeps its button hidden; the table
        // row passes retry=true so the button can be clicked.
        assertFalse(launch(RetryTipsActivity.class).findViewById(R.id.btn).isShown());
    }

    private Intent screen(Class<?> type) {
        return new Intent(app(), type);
    }

    /**
     * Varargs let a row format a resource with arguments, such as the version with "1.0.3", or
     * with none.
     */
    private String s(int id, Object... args) {
        return app().getString(id, args);
    }
}
