/*
 * Supplies the pager's channel tabs: tab i is titled channelName[i] and shows an AdFragment for
 * channelId[i]. getCount follows the names array, so both arrays must keep the same length and
 * order.
 */
package com.mivivel.business.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class AdTabAdapter extends FragmentPagerAdapter {
    private static int[] channelId = {1022, 1001, 1081, 1043, 1012, 1042, 1035, 1040, 1007,1006,1013,1009};
    private static String[] channelName = {"推荐", "娱乐", "热讯", "健康", "军事", "母婴", "生活", "游戏", "汽车", "财经","科技","时尚"};
    public AdTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment per call, carrying its channel in its arguments.
        AdFragment fragment = new AdFragment(channelId[position]);
        return fragment;
    }

    @Override
    public int getCount() {
        return channelName.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channelName[position];
    }

}
