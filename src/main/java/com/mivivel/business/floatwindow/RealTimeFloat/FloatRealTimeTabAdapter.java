/*
 * Pages through a list of views built beforehand for a ViewPager. Each page's key object is the
 * view itself, added to the container when instantiated and removed when destroyed. A null list
 * yields zero pages.
 */
package com.mivivel.business.floatwindow.RealTimeFloat;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 悬浮窗：语音包页 Item tab 适配器
 */
public class FloatRealTimeTabAdapter extends PagerAdapter {

    List<View> viewList;

    public FloatRealTimeTabAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view by its position rather than through the passed object; both refer to
        // the same view.
        container.removeView(viewList.get(position));
    }

    @Override
    public int getCount() {
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the view itself as the page key.
        return view == object;
    }

}
