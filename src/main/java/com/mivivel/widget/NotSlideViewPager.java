package com.mivivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class NotSlideViewPager extends ViewPager {
    private boolean noScroll = false;

    public NotSlideViewPager(@NonNull Context context) {
        super(context);
    }

    public NotSlideViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * 在 true 禁止滑动 false 恢复滑动
     *
     * @param noScroll true 禁止滑动 false 恢复滑动
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    /**
     * When noScroll is true the event is consumed without calling super, so paging by touch is
     * disabled. true only swallows touches so they don't reach the parent; false hands them to
     * the pager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return noScroll || super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return noScroll;
    }
}
