/*
 * Checks the app's ad behaviour on its real screens: banners in the free screens' ad containers
 * and their absence once ads are disabled, the loading screen's animation lasting until its
 * interstitial is closed, and the interstitials that ThanksActivity and
 * SignInSuccessDialogActivity start. Each screen is launched through AppTestCase, so the main
 * looper has run its queued work before any assertion.
 */
package um.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;
import com.uniteman.ad.AdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

import um.AppTestCase;
import um.ui.dialog.LoadingActivity;
import um.ui.dialog.SignInSuccessDialogActivity;
import um.ui.dialog.ThanksActivity;
import um.ui.home.HomeActivity;
import um.ui.line.LineActivity;
import um.ui.line.LineFragment;
import um.ui.signin.SignInActivity;
import um.util.ImageResources;

public class AdsTest extends AppTestCase {

    @Test
    public void freeScreensShowBannersAndNoneOnceAdsAreDisabled() throws Exception {
        registerVpnService();
        // Gives the screens server data without the backend, which this test never starts.
        store().encode("server_data", Files.readString(Paths.get("stubs/backend/servers.json")));
        assertEquals("Ad", banner(launch(HomeActivity.class), R.id.container));
        assertEquals("Ad", banner(launch(SignInActivity.class), R.id.ad_container));
        LineActivity line = launch(LineActivity.class);
        ViewPager pager = line.findViewById(R.id.view_pager);
        for (int tab = 0; tab < 2; tab++) {
            // instantiateItem creates each tab's fragment so its ad slot can be read.
            LineFragment fragment = (LineFragment) pager.getAdapter().instantiateItem(pager, tab);
            ViewGroup slot = fragment.getView().findViewById(R.id.container);
            assertEquals("Ad", ((TextView) slot.getChildAt(0)).getText().toString());
        }

        // A premium user's next start, with the backend unreachable, reads the stored flag.
        store().encode("disable_ad", true);
        // Calling onCreate on the application again repeats its start-up, which reads the flag
        // just stored.
        app().onCreate();
        assertNull(banner(launch(HomeActivity.class), R.id.container));
        assertNull(banner(launch(SignInActivity.class), R.id.ad_container));
        // With ads disabled the loading screen finishes during its launch and starts no ad screen.
        assertTrue(launch(LoadingActivity.class).isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void loadingScreenAnimatesUntilItsInterstitialIsClosed() {
        LoadingActivity loading = launch(LoadingActivity.class);
        ImageView frames = loading.findViewById(R.id.frame_iv);
        assertEquals(ImageResources.getInstance().getAdFrames()[0],
                shadowOf(frames.getDrawable()).getCreatedFromResId());
        // The loading screen shows its loaded ad by starting an activity; launching that intent
        // opens the ad.
        Activity ad = launch(nextStarted());
        assertTrue(AdManager.getInstance().isAdShowing());
        assertFalse(loading.isFinishing());
        // Closing the ad is what finishes the loading screen and clears the showing state.
        closeAd(ad);
        assertTrue(loading.isFinishing());
        assertFalse(AdManager.getInstance().isAdShowing());
    }

    @Test
    public void thanksAndSignInSuccessShowTheirInterstitialAndThanksClosesAfterTwoSeconds() {
        ThanksActivity thanks = launch(ThanksActivity.class);
        assertEquals(AdActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The looper clock advances cumulatively: 1900 ms is still short of the two seconds, and
        // the next 100 ms reaches them.
        idleFor(1900);
        assertFalse(thanks.isFinishing());
        idleFor(100);
        assertTrue(thanks.isFinishing());

        launch(new Intent(app(), SignInSuccessDialogActivity.class).putExtra("remain_days", "3"));
        assertEquals(AdActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Closed before its ad has loaded: no ad follows the user out.
        ActivityController<SignInSuccessDialogActivity> closed = Robolectric.buildActivity(
                SignInSuccessDialogActivity.class, new Intent().putExtra("remain_days", "3")).create().start().resume();
        // Built by hand and never idled between resume and destroy, so no queued main-looper work
        // runs before the screen is gone; the idle afterwards shows that nothing gets started.
        closed.get().findViewById(R.id.sign_in_ok).performClick();
        closed.pause().stop().destroy();
        idle();
        assertNull(nextStarted());
    }

    /** The banner's label in the screen's ad container, or null when it holds none. */
    private static String banner(Activity screen, int container) {
        ViewGroup slot = screen.findViewById(container);
        // Assumes the banner is the slot's first child and a TextView.
        return slot.getChildCount() == 0 ? null : ((TextView) slot.getChildAt(0)).getText().toString();
    }
}
