package um.ui.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;

import backend.BackendServer;
import um.AppTestCase;
import um.ui.dialog.LoadingActivity;
import um.ui.dialog.SignIn7DaysDialogActivity;
import um.ui.dialog.SignInFailDialogActivity;
import um.ui.dialog.SignInSuccessDialogActivity;
import um.ui.home.HomeActivity;
import um.ui.menu.MenuActivity;

public class SignInTest extends AppTestCase {

    @Test
    public void signInFromTheMenuCountsADayAndASecondTapTheSameDayFails() throws Exception {
        startBackend();
        registerVpnService();
        store().encode("first_launch", false);
        launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        launch(nextStarted());
        HomeActivity home = launch(nextStarted());
        home.findViewById(R.id.settings).performClick();
        MenuActivity menu = launch(nextStarted());
        menu.findViewById(R.id.menu_sign_in).performClick();
        SignInActivity signIn = launch(nextStarted());
        waitUntil(() -> "0".equals(text(signIn, R.id.signed_for_days)));
        assertEquals(signIn.getString(R.string.sign_in_day), text(signIn, R.id.sign_in_day));

        signIn.findViewById(R.id.sign_in_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> "1".equals(text(signIn, R.id.signed_for_days)));
        Intent success = nextStarted();
        assertEquals(SignInSuccessDialogActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("4", success.getStringExtra("remain_days"));

        signIn.findViewById(R.id.sign_in_tv).performClick();
        assertEquals(SignInFailDialogActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn.findViewById(R.id.frame_iv).performClick();
        assertEquals(LoadingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachDayCountsOnceAndTheFifthOpensTheSeventhDayDialog() throws Exception {
        startBackend();
        SignInActivity signIn = launch(SignInActivity.class);
        waitUntil(() -> "0".equals(text(signIn, R.id.signed_for_days)));
        for (int day = 0; day < 5; day++) {
            BackendServer.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(day));
            String days = String.valueOf(day + 1);
            for (int tap = 0; tap < 2; tap++) {
                // A stale flag lets the second tap of the day reach the server too.
                store().encode("enable_sign_in", true);
                signIn.findViewById(R.id.sign_in_tv).performClick();
                waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
                assertEquals(days, text(signIn, R.id.signed_for_days));
                Intent dialog = nextStarted();
                assertEquals(day < 4 ? SignInSuccessDialogActivity.class.getName()
                        : SignIn7DaysDialogActivity.class.getName(), dialog.getComponent().getClassName());
            }
        }
        assertEquals(signIn.getString(R.string.sign_in_days), text(signIn, R.id.sign_in_day));
    }

    @Test
    public void aFailedRequestShowsItsError() throws Exception {
        launch(SignInActivity.class);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("cannot reach the server"));
    }

    @Test
    public void aPremiumUserSeesTheVipLineAndNoSignIn() {
        store().encode("enable_premium", true);
        SignInActivity signIn = launch(SignInActivity.class);
        // Inflating a stub replaces it: only the VIP one is gone.
        assertNull(signIn.findViewById(R.id.layout_vip_line_open));
        assertNotNull(signIn.findViewById(R.id.layout_sign_in));
        assertNull(signIn.findViewById(R.id.sign_in_tv));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
