/*
 * Pager adapter that pairs each fragment with the title at the same index. A null or empty
 * fragment list gives a count of 0. A position at or past the count is clamped to the last index,
 * so 3 fragments asked for position 5 return index 2.
 */
package com.solravik.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabAdapter extends FragmentStatePagerAdapter {

    List<Fragment> fragments = null;

    String[] titles;

    public TabAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        int p = (position >= getCount()) ? getCount() - 1 : position;
        return fragments.get(p);
    }

    @Override
    public int getCount() {
        return isEmpty() ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int p = (position >= getCount()) ? getCount() - 1 : position;
        // titles must have at least as many entries as fragments, or the clamped index can still
        // fall outside the array.
        return titles[p];
    }

    boolean isEmpty() {
        return (fragments != null && fragments.size() != 0) ? false : true;
    }
}
