/*
 * Binds a list of effect items to grid cells in a RecyclerView and tracks one selected position.
 * Each bound cell shows the title, the icon through Glide and a VIP tag, and highlights itself
 * when its position equals the selected index. Clicks go to OnVoiceEffectListener, and its return
 * value decides whether the grid redraws.
 */
package com.mivivel.business.effects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;

import java.util.List;

public class VoiceEffectsAdapter  extends RecyclerView.Adapter<VoiceEffectsAdapter.GridViewHolder> implements View.OnClickListener {


    private Context context;
    private List<BaseVoiceEffectItem> effectItems;
    private View view;
    private RecyclerView recyclerView;

    /**
     * 当前选中项索引
     */
    private int selectItemPosition = 0;

    public int getSelectItemPosition() {
        return selectItemPosition;
    }

    /**
     * The index starts at 0, so the first cell is highlighted before any click, and it is not
     * checked against the list size. Every cell is redrawn because both the old and the new
     * highlighted cells change.
     */
    public void setSelectItemPosition(int selectItemPosition) {
        this.selectItemPosition = selectItemPosition;
        notifyDataSetChanged();
    }

    public void resetDataItems(List<BaseVoiceEffectItem> items) {
        effectItems = items;
        notifyDataSetChanged();
    }

    public VoiceEffectsAdapter(Context context, List<BaseVoiceEffectItem> mList, OnVoiceEffectListener listener) {
        this.context = context;
        this.listener = listener;
        effectItems = mList;
    }

    /**
     * The attached RecyclerView is kept for click callbacks. After detach it is null, and clicks
     * are then ignored.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.item_voice_effects, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int i) {
        BaseVoiceEffectItem item = effectItems.get(i);
        if (selectItemPosition == i) {
            holder.selectedMask.setVisibility(View.VISIBLE);
            holder.title.setTextColor(context.getResources().getColor(R.color.colorWhite));
        } else {
            holder.selectedMask.setVisibility(View.GONE);
            holder.title.setTextColor(context.getResources().getColor(R.color.textFont));
        }
        holder.title.setText(item.getTitle());
        Glide.with(context)
                .load(item.getEffectsIconId())
                .into(holder.icon);
        // Uses the ad-adjusted lock check, so the VIP tag is hidden while ads are off, even for
        // items whose stored flag is locked.
        if (item.isNeedVipUnlocked()) {
            holder.vipTag.setVisibility(View.VISIBLE);
        } else {
            holder.vipTag.setVisibility(View.GONE);
        }

        // The handler captures the bind position i. The selected index is updated before the
        // callback even when it returns false, and only a true result triggers
        // notifyDataSetChanged. After a refused click the new index is stored but the old
        // highlight stays on screen.
        holder.item.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (recyclerView != null && listener != null) {
                selectItemPosition = i;
                boolean nextPlay = listener.onChildClick(recyclerView, v, i, effectItems.get(i));
                if (nextPlay) {
                    notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list throws here; the constructor and resetDataItems store the reference as
        // given.
        return effectItems.size();
    }

    class GridViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout item;
        TextView title;
        ImageView icon;
        ImageView selectedMask;
        ImageView vipTag;

        GridViewHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.rl_item);
            title = itemView.findViewById(R.id.tv_voice_effects_title);
            icon = itemView.findViewById(R.id.iv_voice_effects_icon);
            selectedMask = itemView.findViewById(R.id.iv_voice_effects_selected);
            vipTag = itemView.findViewById(R.id.vip_permission_effects);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
    }

    OnVoiceEffectListener listener;

    public interface OnVoiceEffectListener {
        boolean onChildClick(RecyclerView parent, View view, int position, BaseVoiceEffectItem item);
    }
}
