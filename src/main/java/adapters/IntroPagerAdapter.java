/*
 * Feeds the intro pager a list of page codes and creates a fresh IntroPageFragment for each
 * position. The list alone decides which pages appear and in what order.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the permission intro. Each entry of pages is a page code (0 intro, 1 location,
 * 2 phone state, 3 draw over apps, 4 OEM autostart, 5 Xiaomi permission, 6 final page).
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    private final List<Integer> pages;

    public IntroPagerAdapter(FragmentManager fm, int behavior, List<Integer> pages) {
        super(fm, behavior);
        // The caller's list is kept by reference, so getCount follows any later change to it.
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return IntroPageFragment.newInstance(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
