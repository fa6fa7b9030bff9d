package com.mivivel.business.tutorial;

import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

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

        // The row shows the item's own open state, as the activity's click leaves it: content and
        // arrow turned 180 degrees when open.
        holder.setVisibility(R.id.ll_item_tutorial_content, item.isContentShow() ? View.VISIBLE : View.GONE);
        Matrix matrix = new Matrix();
        ImageView arrow = (ImageView) holder.getView(R.id.ib_item_tutorial_open);
        arrow.setScaleType(ImageView.ScaleType.MATRIX);
        matrix.postRotate(item.isContentShow() ? 180 : 0, arrow.getPivotX(), arrow.getPivotY());
        arrow.setImageMatrix(matrix);
    }
}
