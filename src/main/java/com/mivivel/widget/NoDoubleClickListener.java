/*
 * Click listener base that records every click with the tracker, including rejected repeats, and
 * calls onNoDoubleClick only when the view is non-null and TextViewUtil.isFastDoubleClick returns
 * false.
 */
package com.mivivel.widget;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.utils.TextViewUtil;

public abstract class NoDoubleClickListener implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v == null || TextViewUtil.isFastDoubleClick()) {
            return;
        }

        onNoDoubleClick(v);
    }

    protected abstract void onNoDoubleClick(View v);
}
