/*
 * Feeds the bottom-tab pager from a list that addFragment fills in order; getCount is the list
 * size. Fragments added after the pager has read the count need notifyDataSetChanged before they
 * show.
 */
package com.renvavik.citylinemobile.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of the bottom menu tabs; page i is the i-th fragment added.
 */
public class BottomBarAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();

    public BottomBarAdapter(FragmentManager fragmentManager) {
        // With this behaviour pages that are off screen get setUserVisibleHint(false) instead of
        // being held at a lower lifecycle state.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
