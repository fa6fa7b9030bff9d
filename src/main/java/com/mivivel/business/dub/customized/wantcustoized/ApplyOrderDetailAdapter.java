/*
 * Binds each MadeVoiceItem to a row showing its one-based number, title and formatted play time,
 * and forwards taps on the listen button to OnPlayListener with the row position. The listener
 * must be set before rows bind.
 */
package com.mivivel.business.dub.customized.wantcustoized;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.utils.StringUtil;
import com.mivivel.widget.NoDoubleClickListener;

public class ApplyOrderDetailAdapter extends RecyclerViewAdapter<MadeVoiceItem> {
    private OnPlayListener listener;
    private Context context;

    public ApplyOrderDetailAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_order_detail;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, final int position) {
        MadeVoiceItem item = getItem(position);
        // The position is shown one-based, so position 0 appears as 1 in the format string.
        holder.setText(R.id.tv_item_self_made_position, String.format(StringUtils
                .getString(R.string.format_self_voice_title), (position + 1)));
        holder.setText(R.id.tv_item_self_made_title, item.title);
        holder.setText(R.id.tv_item_accept_order_time,
                StringUtil.getStringTime(item.playTime));
        // Rows bound while no listener is set get no listen click handler. NoDoubleClickListener
        // filters out repeated taps.
        if (listener != null) {
            holder.setOnClickListener(R.id.ib_item_order_detail_listen, new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    listener.onClickPlay(position);
                }
            });
        }
    }

    public void setListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public interface OnPlayListener {
        /**
         * Receives the adapter position, as bindView passes it, despite the parameter name.
         */
        void onClickPlay(int id);
    }
}
