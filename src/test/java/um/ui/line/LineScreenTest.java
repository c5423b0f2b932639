package um.ui.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import um.AppTestCase;
import um.core.EventHub;
import um.core.PingCache;
import um.model.VpnServiceModel;
import um.ui.dialog.RetryTipsActivity;
import um.ui.vip.VipActivity;

public class LineScreenTest extends AppTestCase {

    @Before
    public void storeServers() throws Exception {
        store().encode("server_data", Files.readString(Paths.get("stubs/backend/servers.json")));
        store().encode("current_service_desc", "127.0.0.1");
        Map<String, Integer> pings = new ArrayMap<>();
        String[] names = {"United States", "Germany", "Japan", "United Kingdom", "Singapore", "Canada"};
        int[] values = {600, 300, 900, 800, 400, 500};
        for (int i = 0; i < names.length; i++) {
            pings.put(names[i], values[i]);
        }
        PingCache.getInstance().setPings(pings);
        PingCache.getInstance().setTimestamp(System.currentTimeMillis() - 60_000);
    }

    @Test
    public void tappingARowReturnsThatServerFromEitherTab() {
        LineActivity free = open(1);
        assertEquals(1, ((ViewPager) free.findViewById(R.id.view_pager)).getCurrentItem());
        LineFragment tab = tab(free, 1);
        assertEquals("[Germany, United States, Japan]", names(tab).toString());
        assertEquals("3/4", bars(tab.getView()));
        List<View> rows = rows(tab);
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.ok).getVisibility());
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.ok).getVisibility());
        assertEquals("Free server", ((TextView) rows.get(0).findViewById(R.id.desc)).getText().toString());
        assertEquals(R.drawable.flag_de, shadowOf(((ImageView) rows.get(0).findViewById(R.id.logo))
                .getDrawable()).getCreatedFromResId());
        rows.get(2).performClick();
        assertPicked(free, "Japan", 0);

        store().encode("enable_premium", true);
        LineActivity premium = open(0);
        assertEquals(0, ((ViewPager) premium.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.GONE, premium.findViewById(R.id.frame_iv).getVisibility());
        rows(tab(premium, 0)).get(1).performClick();
        assertPicked(premium, "Canada", 0);
    }

    @Test
    public void freeUserFindsTheFasterTabLockedUntilPremium() {
        LineActivity line = open(0);
        LineFragment tab = tab(line, 0);
        View view = tab.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.vip_trail).getVisibility());
        assertEquals("[United Kingdom, Singapore, Canada]", names(tab).toString());
        assertEquals("4/4", bars(view));
        for (View row : rows(tab)) {
            assertEquals("4/4", bars(row));
            assertEquals(View.VISIBLE, row.findViewById(R.id.lock).getVisibility());
        }

        rows(tab).get(1).performClick();
        // A second tap before the rows are laid out again does nothing.
        rows(tab).get(1).performClick();
        assertEquals(VipActivity.class.getName(), nextStarted().getComponent().getClassName());
        view.findViewById(R.id.select).performClick();
        assertEquals(VipActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("127.0.0.1", store().decodeString("current_service_desc", ""));
        assertFalse(line.isFinishing());

        view.findViewById(R.id.vip_trail).performClick();
        assertEquals(RetryTipsActivity.class.getName(), nextStarted().getComponent().getClassName());

        store().encode("enable_premium", true);
        EventHub.getInstance().notifyPremiumChanged(true);
        idle();
        assertEquals(View.GONE, line.findViewById(R.id.frame_iv).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.lock).getVisibility());
        assertEquals("[Singapore, Canada, United Kingdom]", names(tab).toString());
        assertEquals("3/4", bars(view));
    }

    @Test
    public void selectReturnsTheLowestPingFromYoungPingsAndOldPingsAreMeasuredAgain() throws Exception {
        LineActivity line = open(1);
        tab(line, 1).getView().findViewById(R.id.select).performClick();
        assertPicked(line, "Germany", 1);
        assertEquals("127.0.0.2", store().decodeString("current_service_desc", ""));

        PingCache.getInstance().setTimestamp(System.currentTimeMillis() - 181_000);
        LineActivity again = open(1);
        assertNull(PingCache.getInstance().getPings());
        Thread.sleep(1500);
        idleFor(2000);
        assertEquals("4/4", bars(tab(again, 1).getView()));
    }

    @Test
    public void refreshReloadsAndPingsBothTabsOrShowsAnUnreachableServer() throws Exception {
        store().encode("enable_premium", true);
        LineActivity line = open(1);
        startBackend();
        store().encode("server_data", "");
        line.findViewById(R.id.refresh).performClick();
        waitUntil(() -> PingCache.getInstance().getPings() == null);
        Thread.sleep(1500);
        idleFor(2000);
        assertEquals("4/4", bars(tab(line, 0).getView()));
        assertEquals("4/4", bars(tab(line, 1).getView()));

        stopBackend();
        Field swipe = SwipeRefreshLayout.class.getDeclaredField("mListener");
        swipe.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) swipe.get(
                tab(line, 0).getView().findViewById(R.id.swipe_refresh_layout))).onRefresh();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(6, PingCache.getInstance().getPings().size());
    }

    private LineActivity open(int page) {
        return launch(new Intent(app(), LineActivity.class).putExtra("page", page));
    }

    private void assertPicked(Activity activity, String name, int fastConnect) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(name, result.<VpnServiceModel>getParcelableExtra("data").getName());
        assertEquals(fastConnect, result.getIntExtra("fastConnect", -1));
    }

    /** The tab at this position of the pager. */
    private static LineFragment tab(LineActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        return (LineFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static List<View> rows(LineFragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> names(LineFragment tab) {
        List<String> names = new ArrayList<>();
        for (View row : rows(tab)) {
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** The bars in the first R.id.fl of the view: the header of a tab, or a row's. */
    private static String bars(View view) {
        return ((ViewGroup) view.findViewById(R.id.fl)).getChildAt(0).getContentDescription().toString();
    }
}
