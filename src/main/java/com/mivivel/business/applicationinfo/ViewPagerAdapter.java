/*
 * Pages through a fixed list of prebuilt views. Each page's key object is the view itself, so
 * isViewFromObject compares by identity. Destroyed pages are only removed from the container and
 * stay in the list, ready to be added again.
 */
package com.mivivel.business.applicationinfo;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> viewLists;

    public ViewPagerAdapter(List<View> mViewLists) {
        viewLists = mViewLists;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView(viewLists.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        container.addView(viewLists.get(position));
        return viewLists.get(position);
    }

    @Override
    public int getCount() {
        return viewLists != null ? viewLists.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
