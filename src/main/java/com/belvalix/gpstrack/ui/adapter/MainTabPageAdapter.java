/*
 * Shows a caller-supplied list of fragments in a pager, one page per entry in list order. The list
 * is kept by reference, not copied.
 */
package com.belvalix.gpstrack.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments.
 */
public class MainTabPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public MainTabPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps pages resumed and reports page changes through
        // setUserVisibleHint.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The pager calls getItem only for positions that have no fragment yet, so a fragment is
        // reused after it has been created.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
