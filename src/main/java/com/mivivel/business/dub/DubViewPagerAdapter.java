/*
 * Pager adapter with two fixed pages, the self-made dubbing fragment first and the customized
 * fragment second.
 */
package com.mivivel.business.dub;

import androidx.fragment.app.FragmentManager;

import com.mivivel.base.BaseViewPagerAdapter;
import com.mivivel.business.dub.customized.CustomizedFragment;
import com.mivivel.business.dub.selfmade.SelfMadeFragment;

import java.util.ArrayList;

public class DubViewPagerAdapter extends BaseViewPagerAdapter {

    public DubViewPagerAdapter(FragmentManager fm, String[] mTitles) {
        super(fm, mTitles);

        mFragmentManager = fm;

        mFragmentList = new ArrayList<>();
        mFragmentList.add(new SelfMadeFragment());
        mFragmentList.add(new CustomizedFragment());
        // The list is handed to the base class only after both fragments are added, so this add
        // order decides which title each page gets.
        super.setFragment(mFragmentList);
    }
}
