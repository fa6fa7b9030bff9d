/*
 * Fills tv_using_tutorial_title in each row of the constructor's layout with the text of the
 * item's title string resource.
 */
package com.mivivel.business.usingtutorial;

import com.mivivel.R;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.helper.ResourceHelper;

public class UsingTutorialAdapter extends SimpleAdapter<UsingTutorialItem> {

    public UsingTutorialAdapter(int layoutRes) {
        super(layoutRes);
    }

    @Override
    protected void bindView(ViewHolder holder, UsingTutorialItem item) {
        // getTitleId is 0 for an item made with the no-argument constructor, and
        // Resources.getString throws for an id it cannot find.
        holder.setText(R.id.tv_using_tutorial_title, ResourceHelper.getString(item.getTitleId()));
    }
}
