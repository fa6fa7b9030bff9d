/*
 * Binds incoming customization requests to rows of item_apply_order_list and picks one of three
 * layouts: expired, accepted (status 1), or pending with reject, agree and try buttons. After the
 * layout branch it fills in the requester id and package name. It then attaches click handlers
 * that forward to OnApplyOrderListener, while the expired label's toast handler is attached
 * whether or not a listener is set.
 */
package com.mivivel.business.dub.customized.wantcustoized;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.utils.ToastUtil;
import com.mivivel.widget.NoDoubleClickListener;

public class ApplyOrderAdapter extends RecyclerViewAdapter<ApplyOrderItem> {

    private OnApplyOrderListener listener;

    public ApplyOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(RecyclerViewHolder holder, final int position) {
        final ApplyOrderItem item = getItem(position);

        // Expiry wins over status: an expired request shows the expired icon and label and hides
        // reject, agree and try.
        if (item.isExpired) {
            //已过期三个按钮全部消失
            holder.setImageResource(R.id.item_apply_status, R.drawable.ic_order_status_expired);
            holder.setVisibility(R.id.item_apply_status, View.VISIBLE);
            holder.setVisibility(R.id.tv_item_expired, View.VISIBLE);
            holder.setVisibility(R.id.tv_item_reject, View.GONE);
            holder.setVisibility(R.id.tv_item_agree, View.GONE);
            holder.setVisibility(R.id.tv_item_try, View.GONE);
        } else if (item.status == 1) {
            holder.setImageResource(R.id.item_apply_status, R.drawable.ic_order_status_agree);
            holder.setVisibility(R.id.item_apply_status, View.VISIBLE);
            holder.setText(R.id.tv_item_expired_time, String.format(
                    StringUtils.getString(R.string.format_expired_time), item.expiredTime));
            holder.setVisibility(R.id.tv_item_reject, View.GONE);
            holder.setVisibility(R.id.tv_item_agree, View.GONE);
            holder.setVisibility(R.id.tv_item_try, View.GONE);
            holder.setVisibility(R.id.tv_item_download, View.VISIBLE);
            holder.setVisibility(R.id.tv_item_expired_time, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.item_apply_status, View.GONE);
            holder.setVisibility(R.id.tv_item_expired, View.GONE);
            holder.setVisibility(R.id.tv_item_download, View.GONE);
            holder.setVisibility(R.id.tv_item_expired_time, View.GONE);
            holder.setVisibility(R.id.tv_item_reject, View.VISIBLE);
            holder.setVisibility(R.id.tv_item_agree, View.VISIBLE);
            holder.setVisibility(R.id.tv_item_try, View.VISIBLE);
        }

        // The requester id is formatted into the format_item_user_id string.
        holder.setText(R.id.tv_item_apply_user_id, String.format(
                StringUtils.getString(R.string.format_item_user_id), item.userId));
        holder.setText(R.id.item_order_vp_name, item.orderVpName);

        // Reject and agree report the row position, while try and download pass the bound item
        // itself.
        if (listener != null) {
            holder.setOnClickListener(R.id.tv_item_reject, new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    listener.OnClickReject(position);
                }
            });
            holder.setOnClickListener(R.id.tv_item_agree, new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    listener.OnClickAgree(position);
                }
            });
            holder.setOnClickListener(R.id.tv_item_try, new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    listener.OnClickTry(item);
                }
            });
            holder.setOnClickListener(R.id.tv_item_download, new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    listener.OnClickDownload(item);
                }
            });
        }
        // Set outside the listener check, so tapping the expired label shows the toast even when
        // no listener is set.
        holder.setOnClickListener(R.id.tv_item_expired, new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                ToastUtil.show(StringUtils.getString(R.string.toast_expired));
            }
        });
    }

    public void setListener(OnApplyOrderListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_apply_order_list;
    }

    /**
     * Implemented by the hosting screen to act on the four row buttons.
     */
    public interface OnApplyOrderListener {
        void OnClickReject(int position);
        void OnClickAgree(int position);
        void OnClickTry(ApplyOrderItem item);
        void OnClickDownload(ApplyOrderItem item);
    }

}
