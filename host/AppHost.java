/*
 * Drives the app under Robolectric the way a host would. It registers the VPN service's binder, so
 * a bindService for that component from the app gets it, then launches the package's launcher
 * activity. After that it follows each activity the app starts by itself, up to ten screens. For
 * each screen it builds the activity, advances the main looper by one second so posted work runs,
 * and prints the class name and the visible text of the view tree. The chain ends when nothing was
 * started, the started intent has no component, or the tenth screen is done.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import de.blinkt.openvpn.api.CustomizedExternalVpnService;

/**
 * Starts the app in its host, as Android would: the launcher activity, the VPN service's binder for
 * bindService, the main looper, and each activity the app starts by itself. Prints every screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate; the binder from onBind(null) is
        // what the shadow returns for any bind to this component.
        CustomizedExternalVpnService vpn = Robolectric.setupService(CustomizedExternalVpnService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CustomizedExternalVpnService.class), vpn.onBind(null));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cap of 10 ends the walk even when screens keep starting one another.
        for (int screens = 0; intent != null && intent.getComponent() != null && screens < 10; screens++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume until it is visible, so
            // its layout exists before printing.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // The main looper is paused, so work posted during setup runs only here, for tasks due
            // within the next second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("== " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
            print(activity.getWindow().getDecorView(), "  ");
            // Takes the next recorded started intent; null when the screen started none, which
            // ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /**
     * Depth-first, and the indent is passed on unchanged, so all lines share one indent whatever
     * their depth.
     */
    private static void print(View view, String indent) {
        // A view that is not VISIBLE, or has no area on screen, is skipped along with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Text wins over a content description; an empty TextView falls through to its
        // description, if it has one.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
