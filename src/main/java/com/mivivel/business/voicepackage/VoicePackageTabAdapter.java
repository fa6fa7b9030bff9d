/*
 * Backs a ViewPager with one VoicePackAnchorFragment per category, each tab titled with its
 * category's title. updateData swaps in a new category list. Only the current page's fragment is
 * resumed.
 */
package com.mivivel.business.voicepackage;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mivivel.business.voicepackage.anchor.VoicePackAnchorFragment;

import java.util.ArrayList;

/**
 * One tab per voice-package category, each listing that category's anchors.
 */
public class VoicePackageTabAdapter extends FragmentStatePagerAdapter {

    private ArrayList<VoicePackageCategoryItem> categories;

    public VoicePackageTabAdapter(FragmentManager fm, ArrayList<VoicePackageCategoryItem> categories) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.categories = categories;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment for the category at this position on each call.
        return new VoicePackAnchorFragment(categories.get(position));
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).title;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged. After
        // updateData, each tab then comes from the new list instead of being kept from the old
        // one.
        return POSITION_NONE;
    }

    public void updateData(ArrayList<VoicePackageCategoryItem> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }
}
