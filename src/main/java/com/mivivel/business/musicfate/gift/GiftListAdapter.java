/*
 * Shows each gift's cover image and marks one row as selected. A tap moves the mark to that row,
 * redraws the whole list, and passes the position to the listener if one is set. The first gift
 * starts selected because choosePos begins at 0, but the listener is told only on a tap.
 */
package com.mivivel.business.musicfate.gift;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;

import java.util.List;

/**
 * The gifts to choose from in SendGiftDialog; the tapped one is marked and reported.
 */
public class GiftListAdapter extends RecyclerViewAdapter<GiftBean> {

    private OnRecordPosListener listener;
    /**
     * Selected position; 0 marks the first gift before any tap.
     */
    private int choosePos = 0;

    public GiftListAdapter(Context context, List<GiftBean> list) {
        super(context);
        setDataList(list);
    }

    public void setListener(OnRecordPosListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_gift;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        Glide.with(context).load(getItem(position).coverImg).into((ImageView) holder.getView(R.id.iv_gift));
        holder.itemView.setSelected(position == choosePos);
        holder.itemView.setOnClickListener(v -> {
            choosePos = position;
            // Redrawing every row clears the old mark, because each bind sets selected from
            // choosePos.
            notifyDataSetChanged();
            if (listener != null) {
                listener.setChoosePos(position);
            }
        });
    }

    public interface OnRecordPosListener {
        void setChoosePos(int pos);
    }
}
