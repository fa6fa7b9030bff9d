/*
 * Feeds a ViewPager from a list of fragments set after construction, with page titles taken by
 * index from the array given to the constructor. Only the visible fragment is resumed; the others
 * stop at STARTED.
 */
package com.mivivel.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a fixed list of fragments, titled by the titles given.
 */
public class BaseViewPagerAdapter extends FragmentPagerAdapter {

    protected FragmentManager mFragmentManager;
    protected List<Fragment> mFragmentList = new ArrayList<>();
    private final String[] mTitles;

    public BaseViewPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragmentManager = fm;
        mTitles = titles;
    }

    public void setFragment(List<Fragment> fragments) {
        // The caller's list is kept, not copied, so later edits to it show after the next
        // notifyDataSetChanged.
        mFragmentList = fragments;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed like the fragments, so the array needs at least as many entries as
        // the list or this throws.
        return mTitles[position];
    }
}
