/*
 * Supplies a two-page pager with YetUploadFragment at index 0 and AlreadyUploadFragment at index
 * 1, an order the caller's title array has to match.
 */
package com.mivivel.business.dub.selfmade;

import androidx.fragment.app.FragmentManager;

import com.mivivel.base.BaseViewPagerAdapter;

import java.util.ArrayList;

public class SMViewPagerAdapter extends BaseViewPagerAdapter {
    public SMViewPagerAdapter(FragmentManager fm,String[] titleArr) {
        super(fm,titleArr);
        this.mFragmentManager = fm;
        mFragmentList = new ArrayList<>();
        mFragmentList.add(new YetUploadFragment());
        mFragmentList.add(new AlreadyUploadFragment());
        super.setFragment(mFragmentList);
    }
}
