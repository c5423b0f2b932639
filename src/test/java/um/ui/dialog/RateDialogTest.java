/*
 * Checks the rating dialog's row of five star images: all start empty, a touch fills every star up
 * to the one touched, and the count chosen decides where the user goes next. Stars are driven by
 * raw down and up touch events, and the looper clock is advanced after launch and after each touch
 * before anything is read.
 */
package um.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.free.vpn.unblock.proxy.surfvpn.R;

import org.junit.Test;

import um.AppTestCase;

public class RateDialogTest extends AppTestCase {

    @Test
    public void starsGrowInEmptyAndFewStarsAreThanked() {
        RateDialogActivity dialog = launch(RateDialogActivity.class);
        ViewGroup stars = stars(dialog);
        for (int i = 0; i < 5; i++) {
            // All five stars start with the star_null image.
            assertEquals(R.drawable.star_null, drawable(stars, i));
        }
        // Touching index 1 fills stars 0 and 1, two stars, which opens ThanksActivity and finishes
        // the dialog.
        touch(stars, 1);
        assertEquals(R.drawable.star_full, drawable(stars, 0));
        assertEquals(R.drawable.star_full, drawable(stars, 1));
        assertEquals(R.drawable.star_null, drawable(stars, 2));
        assertEquals(ThanksActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void fourStarsOpenTheStorePage() {
        RateDialogActivity dialog = launch(RateDialogActivity.class);
        ViewGroup stars = stars(dialog);
        // Index 3 is four stars: exactly one VIEW intent, whose data ends in id= and the package
        // name, and nothing after it.
        touch(stars, 3);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + dialog.getPackageName()));
        assertNull(nextStarted());
        assertTrue(dialog.isFinishing());
        // A quick lower tap empties the stars above it.
        touch(stars, 1);
        assertEquals(R.drawable.star_null, drawable(stars, 2));
        assertEquals(R.drawable.star_null, drawable(stars, 3));
    }

    private ViewGroup stars(RateDialogActivity dialog) {
        // Advances the looper 1100 ms before reading; the star row is the first child of the
        // container.
        idleFor(1100);
        return (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.container)).getChildAt(0);
    }

    private void touch(ViewGroup stars, int index) {
        // A down then an up event on the same star at zero coordinates, then 300 ms of looper time
        // for the response to run.
        stars.getChildAt(index).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        stars.getChildAt(index).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(300);
    }

    private static int drawable(ViewGroup stars, int index) {
        return shadowOf(((ImageView) stars.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }
}
