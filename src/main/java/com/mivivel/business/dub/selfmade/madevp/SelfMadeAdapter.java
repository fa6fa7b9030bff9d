/*
 * Binds MadeVoiceItem rows for the self-made voice list. Each row gets a 1-based number, a title
 * and a duration, and the item's status decides which status label and which of the listen, rename
 * and delete buttons are visible. Button taps are forwarded by row position to an
 * OnSelfMadeListener set by the owner; without a listener the buttons get no handlers. The owner
 * can also check that every item has a source URL, find the first row lacking one, and overwrite
 * an item in place after editing.
 */
package com.mivivel.business.dub.selfmade.madevp;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.utils.StringUtil;

public class SelfMadeAdapter extends RecyclerViewAdapter<MadeVoiceItem> {

    private OnSelfMadeListener listener;
    private Context context;
    /**
     * Only consulted for status 1 rows, where it decides whether the rename button is shown.
     */
    private boolean isConvertSM = false;
    /**
     * Index of the first item without a source URL, found by the latest confirmHaveVoice call that
     * failed; it keeps its old value when a later check succeeds.
     */
    private int noVoicePos = 0;

    public SelfMadeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_self_made;
    }

    @Override
    public void bindView(final RecyclerViewHolder holder, int position) {
        final MadeVoiceItem item = getItem(position);
        String title = StringUtils.getString(R.string.format_self_voice_title);
        // Row numbers start at 1, so position 0 is formatted with 1.
        holder.setText(R.id.tv_item_self_made_position, String.format(title, position + 1));
        holder.setText(R.id.tv_item_self_made_title, item.title);
        holder.setText(R.id.tv_item_self_made_time, item.playTime);

        // Each handler reports the adapter position this row was bound with.
        if (listener != null) {
            holder.setOnClickListener(R.id.ib_item_self_made_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    listener.onClickDel(position);
                }
            });

            holder.setOnClickListener(R.id.ib_item_self_made_listen, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    listener.onClickListen(position);
                }
            });

            holder.setOnClickListener(R.id.ib_item_self_made_rename, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    listener.onClickRename(position);
                }
            });

            // Hides the divider under the final row only; this check sits inside the listener
            // block, so it runs only when a listener is set.
            if ((position + 1) == getItemCount()) {
                holder.setVisibility(R.id.v_item_divider, View.GONE);
            }
        }
        // Runs after the plain text was set, so for statuses 0 to 3 the raw time text is replaced
        // by the formatted duration.
        statusChange(holder, item);
    }

    /**
     * Status 0 shows an empty status label and the listen button, 1 shows the status text, 2 and
     * 3 show it as deleted, and 4 hides it and shows all three buttons. Any other status leaves
     * the row as bound before.
     */
    private void statusChange(final RecyclerViewHolder holder, MadeVoiceItem item) {
        if (item.status == 0) {
            // playTime is parsed as an integer here, so these statuses need a numeric playTime
            // string; Integer.valueOf throws NumberFormatException otherwise.
            uploadedItemModify(holder, Integer.valueOf(item.playTime));
            holder.setText(R.id.tv_item_self_made_status, "");
            holder.setVisibility(R.id.ib_item_self_made_listen, View.VISIBLE);
            holder.setVisibility(R.id.ib_item_self_made_rename, View.GONE);
            holder.setVisibility(R.id.ib_item_self_made_delete, View.GONE);
        } else if (item.status == 1) {
            uploadedItemModify(holder, Integer.valueOf(item.playTime));
            holder.setText(R.id.tv_item_self_made_status, StringUtils.getString(R.string.status_open));
            holder.setTextColor(R.id.tv_item_self_made_status, context.getResources().getColor(R.color.fontStatusOpen));
            if (isConvertSM) {
                holder.setVisibility(R.id.ib_item_self_made_rename, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.ib_item_self_made_rename, View.GONE);
            }
            holder.setVisibility(R.id.ib_item_self_made_delete, View.GONE);
            holder.setVisibility(R.id.ib_item_self_made_listen, View.VISIBLE);
        } else if (item.status == 3 || item.status == 2) {
            uploadedItemModify(holder, Integer.valueOf(item.playTime));
            holder.setText(R.id.tv_item_self_made_status, StringUtils.getString(R.string.status_delete));
            holder.setTextColor(R.id.tv_item_self_made_status, context.getResources().getColor(R.color.fontStatusDelete));
            holder.setVisibility(R.id.ib_item_self_made_listen, View.GONE);
            holder.setVisibility(R.id.ib_item_self_made_rename, View.GONE);
            holder.setVisibility(R.id.ib_item_self_made_delete, View.VISIBLE);
        } else if (item.status == 4) {
            holder.setVisibility(R.id.tv_item_self_made_status, View.GONE);
            holder.setVisibility(R.id.ib_item_self_made_listen, View.VISIBLE);
            holder.setVisibility(R.id.ib_item_self_made_rename, View.VISIBLE);
            holder.setVisibility(R.id.ib_item_self_made_delete, View.VISIBLE);
        }
    }

    private void uploadedItemModify(final RecyclerViewHolder holder, int playTime) {
        // Converts the integer duration with StringUtil.getStringTime and makes the status label
        // visible again, undoing a hide left by a status 4 bind on a reused view.
        String timeStr = StringUtil.getStringTime(playTime);
        holder.setText(R.id.tv_item_self_made_time, timeStr);
        holder.setVisibility(R.id.tv_item_self_made_status, View.VISIBLE);
    }

    public boolean confirmHaveVoice() {
        // Scans in list order and stops at the first item whose sourceUrl is null or empty; an
        // empty list returns true.
        for (int i = 0; i < getDataList().size(); i++) {
            if (getItem(i).sourceUrl == null || getItem(i).sourceUrl.equals("")) {
                noVoicePos = i;
                return false;
            }
        }
        return true;
    }

    public int getNoVoicePos() {
        // Adds one to match the 1-based row numbers, so a missing voice at index 2 gives 3.
        return (noVoicePos + 1);
    }

    public void updateItem(int position, MadeVoiceItem item) {
        // Copies eight fields onto the existing object at that position instead of replacing it,
        // so other references to that object see the new values.
        getItem(position).sourceUrl = item.sourceUrl;
        getItem(position).playTime = item.playTime;
        getItem(position).fileSize = item.fileSize;
        getItem(position).title = item.title;
        getItem(position).times = item.times;
        getItem(position).id = item.id;
        getItem(position).status = item.status;
        getItem(position).codeName = item.codeName;
        // Redraws every row, not just the changed one.
        notifyDataSetChanged();
    }

    public void setConvertSM(boolean isConvertSM) {
        this.isConvertSM = isConvertSM;
    }

    public void setSelfMadeListener(OnSelfMadeListener listener) {
        this.listener = listener;
    }

    public interface OnSelfMadeListener {

        void onClickDel(int position);

        void onClickListen(int position);

        void onClickRename(int position);
    }
}
