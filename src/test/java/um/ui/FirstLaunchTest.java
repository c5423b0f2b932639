/*
 * Follows the first run through the three-page guide, its close button, the splash screen and
 * home, then checks that a second guide launch forwards straight to splash. Pages are located by
 * the "page" argument of each fragment, and dot images are compared by the drawable resource they
 * were created from, so the test sees which dot is highlighted without naming the images.
 */
package um.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.free.vpn.unblock.proxy.surfvpn.R;

import org.junit.Test;

import app.ui.guide.GuideActivity;
import um.AppTestCase;
import um.ui.home.HomeActivity;
import um.ui.splash.SplashActivity;

public class FirstLaunchTest extends AppTestCase {

    @Test
    public void guideShowsOnFirstLaunchOnlyThenSplashOpensHome() {
        registerVpnService();
        GuideActivity guide = launch(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.pager);
        // Three pages; on the first only skip shows, and dot1 differs from dot2 and dot3, which
        // share one image.
        assertEquals(3, pager.getAdapter().getCount());
        View first = page(guide, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.skip).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.close).getVisibility());
        assertNotEquals(image(first, R.id.dot1), image(first, R.id.dot2));
        assertEquals(image(first, R.id.dot2), image(first, R.id.dot3));

        // Jumps to the last page and lets queued main-looper work run before the page's views are
        // read.
        pager.setCurrentItem(2);
        idle();
        View last = page(guide, 2);
        assertEquals(View.GONE, last.findViewById(R.id.skip).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.close).getVisibility());
        // The highlighted image that sat on dot1 of the first page now sits on dot3 of the last.
        assertEquals(image(first, R.id.dot1), image(last, R.id.dot3));

        last.findViewById(R.id.close).performClick();
        assertTrue(guide.isFinishing());
        // Closing the guide starts splash, which finishes and starts home; by then first_launch is
        // stored as false.
        SplashActivity splash = launch(nextStarted());
        assertTrue(splash.isFinishing());
        HomeActivity home = launch(nextStarted());
        assertFalse(store().decodeBool("first_launch", true));

        // With first_launch cleared, a new guide finishes at once and forwards to splash, while
        // the first home screen stays open.
        GuideActivity again = launch(GuideActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(home.isFinishing());
    }

    private static View page(GuideActivity guide, int index) {
        // Fragment order in the manager need not match page order, so the page argument decides; a
        // missing page fails the test with its index.
        for (Fragment fragment : guide.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("page") == index) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + index);
    }

    private static int image(View page, int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
