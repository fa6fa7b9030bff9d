/*
 * Binds tutorial steps into item_get_tutorial rows, showing each step's icon, title and text.
 */
package com.mivivel.business.main.gettutorial;

import android.content.Context;

import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;

public class GetTutorialAdapter extends RecyclerViewAdapter<GetTutorialItem> {

    public GetTutorialAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_get_tutorial;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        // The item is looked up by position in the adapter's list.
        GetTutorialItem item = getItem(position);
        holder.setImageResource(R.id.iv_get_tutorial_icon, item.getIconId());
        holder.setText(R.id.tv_get_tutorial_title, item.getTitle());
        holder.setText(R.id.tv_get_tutorial_content, item.getContent());
    }
}
