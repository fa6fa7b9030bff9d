package com.mivivel.business.tutorial;

import com.mivivel.R;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.helper.ResourceHelper;

/**
 * @description 帮助列表选项
 */
public class TutorialAdapter extends SimpleAdapter<TutorialItem> {
    public TutorialAdapter(int layout) {
        super(layout);
    }

    @Override
    protected void bindView(SimpleAdapter.ViewHolder holder, TutorialItem item) {
        //设置标题
        holder.setText(R.id.tv_item_tutorial_title,ResourceHelper.getString(item.getTitleId()));

        //设置帮助图片
        holder.setImageResource(R.id.iv_item_tutorial_content_image,item.getContentImageId());
    }
}
