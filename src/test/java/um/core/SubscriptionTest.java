/*
 * Drives the subscription flow end to end through real screens, the billing library's test hooks
 * and the backend started by AppTestCase. Tests grant, approve or withhold purchases, make billing
 * unavailable or drop its connection, and then check what VipManager's listeners open:
 * RetryTipsActivity with or without a retry, or VipDetailActivity with the success flag. They also
 * check the premium flag, expiry date and ad setting in the store. waitUntil is used wherever
 * verification runs on a background thread against the backend.
 */
package um.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.free.vpn.unblock.proxy.surfvpn.R;
import com.uniteman.common.AdSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

import app.ui.guide.GuideActivity;
import um.AppTestCase;
import um.ui.dialog.RetryTipsActivity;
import um.ui.dialog.XmasDiscountDialogActivity;
import um.ui.home.HomeActivity;
import um.ui.line.LineActivity;
import um.ui.vip.VipActivity;
import um.ui.vip.VipDetailActivity;

public class SubscriptionTest extends AppTestCase {

    @Test
    public void ownedPurchaseIsVerifiedAndHomeTurnsPremium() throws Exception {
        startBackend();
        registerVpnService();
        AdSettings.setAdDisabled(false);
        // The purchase is already owned when the app starts, so the home screen verifies it
        // without any button being pressed.
        BillingClient.grantPurchaseForTest(new Purchase("try_7_day_free", "t0"));
        HomeActivity home = launch(HomeActivity.class);
        // A progress dialog covers the home screen while that verification runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);

        waitUntil(() -> store().decodeBool("enable_premium", false));
        assertFalse(progress.isShowing());
        assertTrue(store().decodeBool("disable_ad", false));
        assertTrue(AdSettings.isAdDisabled());
        // A premium home shows the FAQ entry and hides the trial button.
        assertTrue(home.findViewById(R.id.menu_faq).isShown());
        assertFalse(home.findViewById(R.id.home_trial).isShown());

        VipDetailActivity detail = launch(detail(nextStarted()));
        assertEquals(detail.getString(R.string.vip_status_premium), text(detail, R.id.status));
        // The backend gives this purchase an expiry seven days from today.
        assertEquals(detail.getString(R.string.vip_expired, LocalDate.now().plusDays(7).toString()),
                text(detail, R.id.expired));
        assertTrue(detail.findViewById(R.id.expired).isShown());
        assertTrue(detail.findViewById(R.id.success).isShown());
    }

    @Test
    public void unpaidPurchaseFlowGrantsNothingAndOpensNoRetry() {
        registerVpnService();
        launch(HomeActivity.class);
        VipActivity vip = launch(VipActivity.class);
        // No purchase is approved for the billing flow, so the click ends with nothing bought,
        // nothing opened and nothing left to verify.
        vip.findViewById(R.id.btn).performClick();
        idle();
        assertNull(nextStarted());
        assertFalse(vip.isFinishing());
        assertFalse(store().decodeBool("enable_premium", false));
        assertFalse(VipManager.getInstance().hasPendingPurchase());
    }

    @Test
    public void everyBuyButtonBuysItsProductWhichIsVerifiedAtOnce() throws Exception {
        startBackend();
        registerVpnService();
        HomeActivity home = launch(HomeActivity.class);
        // A detail screen opened before the purchase, used below to show that a later result
        // refreshes it on resume.
        ActivityController<VipDetailActivity> shown = Robolectric.buildActivity(VipDetailActivity.class).setup();
        VipActivity vip = launch(VipActivity.class);
        buy(vip.getWindow().getDecorView(), R.id.btn, "try_7_day_free");
        // VipActivity closes itself as soon as the purchase finishes, before verification.
        assertTrue(vip.isFinishing());
        awaitVerified();
        String expiry = LocalDate.now().plusDays(7).toString();
        assertTrue(store().decodeBool("enable_premium", false));
        assertEquals(expiry, store().decodeString("expired_day", ""));
        assertTrue(home.findViewById(R.id.menu_faq).isShown());
        // One detail and one retry screen: a later result resumes the open one, which shows the date.
        for (Class<?> screen : new Class<?>[] {VipDetailActivity.class, RetryTipsActivity.class}) {
            // Both screens are single-top in the manifest, so a later start reaches the open
            // instance instead of stacking another.
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                    app().getPackageManager().getActivityInfo(new ComponentName(app(), screen), 0).launchMode);
        }
        // newIntent between pause and resume is how a single-top screen receives the later start;
        // onResume then rereads the store.
        shown.pause().newIntent(new Intent(app(), VipDetailActivity.class)).resume();
        assertEquals(vip.getString(R.string.vip_expired, expiry), text(shown.get(), R.id.expired));

        // The remaining buy buttons, on the home, line and discount screens, each buy and are
        // verified in turn.
        buy(home.getWindow().getDecorView(), R.id.home_trial, "try_7_day_free");
        awaitVerified();
        LineActivity line = launch(LineActivity.class);
        buy(line.getSupportFragmentManager().getFragments().get(0).getView(), R.id.vip_trail, "try_7_day_free");
        awaitVerified();
        XmasDiscountDialogActivity xmas = launch(XmasDiscountDialogActivity.class);
        // The discount screen buys a different product and, like VipActivity, closes itself.
        buy(xmas.getWindow().getDecorView(), R.id.btn, "1month_40percentdiscount_1218");
        assertTrue(xmas.isFinishing());
        awaitVerified();
    }

    @Test
    public void unavailableOrDisconnectedBillingOffersRetry() {
        BillingClient.setUnavailableForTest(true);
        registerVpnService();
        HomeActivity home = launch(HomeActivity.class);
        // Unavailable billing is reported at start as a RetryTipsActivity with the retry extra;
        // pressing the trial button reports it again.
        assertTrue(retryTips(nextStarted()).getBooleanExtra("retry", false));
        home.findViewById(R.id.home_trial).performClick();
        idle();
        assertTrue(retryTips(nextStarted()).getBooleanExtra("retry", false));
        assertFalse(store().decodeBool("enable_premium", false));
    }

    @Test
    public void failedVerificationOffersRetryThreeTimesThenReconnectVerifiesAgain() throws Exception {
        // No backend is started yet, so each verification of the owned purchase fails.
        BillingClient.grantPurchaseForTest(new Purchase("try_7_day_free", "t1"));
        registerVpnService();
        HomeActivity home = launch(HomeActivity.class);
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int failures = 1; failures <= 4; failures++) {
            waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
            Intent intent = retryTips(nextStarted());
            // The first three failures offer a retry; the fourth does not, and its screen hides
            // the button.
            assertEquals(failures <= 3, intent.getBooleanExtra("retry", false));
            RetryTipsActivity tips = launch(intent);
            assertEquals(failures <= 3, tips.findViewById(R.id.btn).isShown());
            if (failures <= 3) {
                tips.findViewById(R.id.btn).performClick();
                // The retry button's result is handed back to the home screen as the answer to
                // that request, which starts the next attempt.
                shadowOf(home).receiveResult(intent, shadowOf(tips).getResultCode(), null);
            }
        }
        assertFalse(progress.isShowing());
        assertFalse(store().decodeBool("enable_premium", false));

        startBackend();
        // Dropping billing's connection makes the app reconnect and verify the purchase again, now
        // against a running backend.
        BillingClient.disconnectForTest();
        waitUntil(() -> store().decodeBool("enable_premium", false));
        detail(nextStarted());
    }

    @Test
    public void guideTrialIsVerifiedWhenALostConnectionIsRestored() throws Exception {
        GuideActivity guide = launch(GuideActivity.class);
        buy(guide.getSupportFragmentManager().getFragments().get(0).getView(), R.id.start_trail, "try_7_day_free");
        // The backend is down: the verification at once fails and offers a retry.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        retryTips(nextStarted());
        assertFalse(store().decodeBool("enable_premium", false));
        startBackend();
        BillingClient.disconnectForTest();
        // VipManager stays initialized across the dropped connection.
        assertTrue(VipManager.getInstance().isInitialized());
        waitUntil(() -> store().decodeBool("enable_premium", false));
        assertEquals(LocalDate.now().plusDays(7).toString(), store().decodeString("expired_day", ""));
        detail(nextStarted());
    }

    /** Buys through a screen's button with the next billing flow approved. */
    private void buy(View root, int button, String sku) {
        // Approves the billing flow the click is about to start.
        BillingClient.approveNextPurchaseForTest();
        root.findViewById(button).performClick();
        idle();
        // The finished purchase opens the detail screen at once, before the backend has verified
        // it.
        detail(nextStarted());
        List<Purchase> owned = new BillingClient(app(), null).queryPurchases();
        // The product bought last is the newest entry in the owned purchases.
        assertEquals(sku, owned.get(owned.size() - 1).getSku());
    }

    /** Waits until the backend has verified every purchase; what the listeners open then is the detail. */
    private void awaitVerified() throws InterruptedException {
        waitUntil(() -> !VipManager.getInstance().hasPendingPurchase());
        // Drains every start queued meanwhile; each must be a detail screen with the success flag,
        // as both purchase and status results open one.
        for (Intent opened; (opened = nextStarted()) != null; ) {
            detail(opened);
        }
    }

    /**
     * Asserts the intent opens VipDetailActivity with the success flag and returns it so it can be
     * launched.
     */
    private static Intent detail(Intent intent) {
        assertEquals(VipDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("success", false));
        return intent;
    }

    /**
     * Asserts the intent opens RetryTipsActivity; the retry extra is checked by the caller.
     */
    private static Intent retryTips(Intent intent) {
        assertEquals(RetryTipsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
