package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of an album with pictures: the chapter list at position 0 and the picture grid at
 * position 1, as many pages as the screen has tabs.
 */
public class ChapterPagerAdapter extends FragmentPagerAdapter {
    public int tabCount;

    /**
     * Takes the screen's fragment manager and its number of tabs.
     */
    public ChapterPagerAdapter(FragmentManager fragmentManager, int tabCount) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabCount = tabCount;
    }

    /** The chapter list for the first tab, the picture grid for the second. */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new ChapterListFragment();
        }
        return new ImageGridFragment();
    }

    /** One page per tab. */
    @Override
    public int getCount() {
        return tabCount;
    }
}
