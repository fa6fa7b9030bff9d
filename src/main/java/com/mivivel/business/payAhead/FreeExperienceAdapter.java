/*
 * Lists voice effects with an icon and a title, and marks at most one row with a selected badge.
 * The mark follows selectItemPosition, which starts at -1, a value that matches no row. A tap on
 * an icon is only passed to the listener with the item and its position. The adapter never moves
 * the mark itself, so the listener must call setSelectItemPosition for the badge to change.
 */
package com.mivivel.business.payAhead;

import android.content.Context;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.effects.VoiceEffectItem;

public class FreeExperienceAdapter extends RecyclerViewAdapter<VoiceEffectItem> {

    /**
     * -1 means no row is selected.
     */
    private int selectItemPosition = -1;

    private OnFreeEffectListener mListener;

    public FreeExperienceAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_float_effect;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, int position) {
        final VoiceEffectItem item = getItem(position);

        holder.setImageResource(R.id.iv_voice_effects_icon, item.getEffectsIconId());
        holder.setText(R.id.tv_voice_effects_title, item.getTitle());

        // Every row is set one way or the other because recycled views keep their old visibility.
        if (selectItemPosition == position) {
            holder.setVisibility(R.id.iv_selected_status, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_selected_status, View.GONE);
        }

        holder.setOnClickListener(R.id.iv_voice_effects_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the tap to the app log tracker before the listener runs.
                Tracker.onClick(view);
                if (mListener != null) {
                    // The position is the one captured when the row was bound.
                    mListener.onChildClick(item, position);
                }
            }
        });

    }

    public void setSelectItemPosition(int pos) {
        selectItemPosition = pos;
        // Rebinds all rows so the old row loses its badge and the new one gains it.
        notifyDataSetChanged();
    }

    public void setListener(OnFreeEffectListener listener) {
        mListener = listener;
    }

    public interface OnFreeEffectListener {
        void onChildClick(VoiceEffectItem voiceEffectItem, int position);
    }
}
