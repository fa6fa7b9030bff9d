/*
 * Supplies the ad-feed tabs: position i gets a new AdFragment for channelId[i], titled
 * channelName[i]. The tab count comes from the name array, so both arrays must keep the same
 * length and order.
 */
package com.mivivel.voice.business.home.baiduAd;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class AdTabAdapter extends FragmentPagerAdapter {


    private static int[] channelId = {1022, 1001, 1081, 1043, 1012, 1042, 1035, 1040, 1007, 1006, 1013, 1009};
    private static String[] channelName = { "推荐", "娱乐", "热讯", "健康", "军事", "母婴", "生活", "游戏", "汽车", "财经", "科技", "时尚"};


    public AdTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter only calls this when it holds no fragment for the position yet.
        Fragment f = new AdFragment(channelId[position]);
        return f;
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
