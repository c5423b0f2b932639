package app.ui.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.o;

public final class GuidePagerAdapter extends o {
    public GuidePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int b() {
        // Must equal the pages GuideFragment.bindPage handles, indexes 0 to 2.
        return 3;
    }

    @Override
    public Fragment a(int i) {
        // A new fragment for each index.
        return GuideFragment.factory.newInstance(i);
    }
}
