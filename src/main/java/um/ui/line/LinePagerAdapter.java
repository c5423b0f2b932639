/*
 * Gives LineActivity's ViewPager one LineFragment per page and builds the custom tab views. Page 0
 * creates the premium-type fragment (type 1) and page 1 the free one (type 0). The page count
 * comes from the titles array, so it must hold exactly two entries.
 */
package um.ui.line;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.vpn.unblock.proxy.surfvpn.R;

public class LinePagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;
    private Context context;

    public LinePagerAdapter(FragmentManager fm, Context context, String[] titles) {
        super(fm);
        this.context = context;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0: // 优选线路
                return LineFragment.newInstance(1);
            case 1: // 免费线路
                return LineFragment.newInstance(0);
            default:
                break;
        }
        // Reached for any position other than 0 or 1.
        return null;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public View createTabView(int position) {
        // Inflated without a parent; the logo is hidden first and then shown again only for
        // position 0, the faster-line tab.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_tab, null);
        ImageView logoView = view.findViewById(R.id.logo);
        TextView nameView = view.findViewById(R.id.name);
        logoView.setVisibility(View.GONE);

        if (position == 0) {
            logoView.setVisibility(View.VISIBLE);
        }

        nameView.setText(titles[position]);
        return view;
    }

}
