/*
 * Supplies a ViewPager with a fixed list of fragments and their tab titles, both handed in by the
 * caller; position p maps to fragments.get(p) and titles[p], so the two must line up by index.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** The album's pages: one fragment per tab, titled in the same order. */
public class MediaPagerAdapter extends FragmentPagerAdapter {
    public final String[] titles;
    public final ArrayList<Fragment> fragments;

    public MediaPagerAdapter(FragmentManager fm, String[] titles, ArrayList<Fragment> fragments) {
        // Only the page on screen is moved to RESUMED; the other pages stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as fragments, because getCount is taken from
        // fragments alone.
        return titles[position];
    }
}
