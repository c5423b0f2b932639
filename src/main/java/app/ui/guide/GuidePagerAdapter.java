/*
 * Gives the guide pager exactly three pages, building a new GuideFragment for positions 0 to 2 so
 * each position selects its own images.
 */
package app.ui.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public final class GuidePagerAdapter extends FragmentStatePagerAdapter {
    public GuidePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        return GuideFragment.factory.newInstance(position);
    }
}
