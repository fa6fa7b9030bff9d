/*
 * Binds each application record to a row of item_personal_result, choosing which status icon,
 * buttons and texts show from the record's expiry flag and status. bindView first resets every
 * optional view to a default, then applies at most one status branch. Finally it wires click
 * handlers that forward to the OnPersonalResultListener set by the hosting screen. Upload taps
 * report the row position, which the activity turns back into a record through getItem.
 */
package com.mivivel.business.dub.customized.wantaccept.personalresult;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mivivel.R;
import com.mivivel.base.recyclerview.RecyclerViewAdapter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.utils.ToastUtil;
import com.mivivel.widget.NoDoubleClickListener;

/**
 * 说明：个人定制的申请结果
 */
public class PersonalResultAdapter extends RecyclerViewAdapter<PersonalResultItem> {

    /**
     * Kept for Glide loading and for resolving color resources.
     */
    private Context context;
    private OnPersonalResultListener listener;

    public PersonalResultAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void bindView(RecyclerViewHolder holder, final int position) {
        final PersonalResultItem item = getItem(position);

        holder.setText(R.id.tv_item_personal_result_name, item.vpName);
        // The thumbnail gets 40dp rounded corners, and SizeUtils converts that dp value to pixels
        // for the current screen density.
        Glide.with(context)
                .load(item.imgUrl)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(40))))
                .into((ImageView) holder.getView(R.id.iv_item_personal_result_pic));
        holder.setText(R.id.tv_item_personal_result_tips, item.content);

        // Every optional view is reset because rows are recycled: without this, an icon or benefit
        // text shown for an earlier record would stay visible on a record whose branch does not
        // touch that view.
        holder.setVisibility(R.id.iv_item_personal_status_expired, View.GONE);
        holder.setVisibility(R.id.iv_item_personal_status_verifying, View.GONE);
        holder.setVisibility(R.id.iv_item_personal_status_uploaded, View.GONE);
        holder.setVisibility(R.id.tv_item_personal_result_benefit, View.GONE);
        holder.setVisibility(R.id.tv_item_personal_result_warning, View.GONE);
        holder.setVisibility(R.id.tv_item_personal_result_expired_time, View.GONE);
        holder.setVisibility(R.id.ib_item_personal_result_upload, View.VISIBLE);
        holder.setTextColor(R.id.tv_item_personal_result_tips,
                context.getResources().getColor(R.color.fontApplyTips));
        // Expiry is tested before status, so an expired record shows only the expired icon
        // whatever its status; for example, isExpired true with status 1 gets no benefit text and
        // no warning.
        if (item.isExpired) {
            holder.setVisibility(R.id.ib_item_personal_result_upload, View.GONE);
            holder.setVisibility(R.id.iv_item_personal_status_expired, View.VISIBLE);
            //已过期后续申明的颜色不变
            holder.setTextColor(R.id.tv_item_personal_result_tips,
                    context.getResources().getColor(R.color.fontApplyTips));
        } else if (item.status == PersonalResultItem.STATUS_VERIFY) {
            // A record under review hides the upload button and shows the verifying icon.
            holder.setVisibility(R.id.ib_item_personal_result_upload, View.GONE);
            holder.setVisibility(R.id.iv_item_personal_status_verifying, View.VISIBLE);
        } else if (item.status == PersonalResultItem.STATUS_ACCEPT) {
            //说明颜色变为同意状态的颜色
            holder.setTextColor(R.id.tv_item_personal_result_tips,
                    context.getResources().getColor(R.color.fontResultAgree));
            //享受定制福利
            holder.setVisibility(R.id.tv_item_personal_result_benefit, View.VISIBLE);
            //其中注意内容
            holder.setText(R.id.tv_item_personal_result_warning, item.tip);
            holder.setVisibility(R.id.tv_item_personal_result_warning, View.VISIBLE);
            //隐藏定制转换的按钮
            holder.setVisibility(R.id.ib_item_personal_result_upload, View.GONE);
        } else if (item.status == PersonalResultItem.STATUS_REJECT) {
            // A rejected record keeps the upload button and shows its expiry time formatted into
            // format_expired_time.
            holder.setText(R.id.tv_item_personal_result_expired_time, String.format(
                    StringUtils.getString(R.string.format_expired_time), item.expiredTime));
            holder.setVisibility(R.id.tv_item_personal_result_expired_time, View.VISIBLE);
        } else if (item.status == PersonalResultItem.STATUS_CHANGE_SM) {
            // A converted record shows the uploaded icon and hides the upload button.
            holder.setVisibility(R.id.iv_item_personal_status_uploaded, View.VISIBLE);
            holder.setVisibility(R.id.ib_item_personal_result_upload, View.GONE);
        }

        //按钮监听
        if (listener != null) {
            // Handlers are attached only when a listener was set before binding;
            // NoDoubleClickListener filters out rapid repeated taps.
            holder.setOnClickListener(R.id.tv_item_personal_result_benefit,
                    new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            listener.OnClickBenefit();
                        }
                    });
            holder.setOnClickListener(R.id.ib_item_personal_result_upload,
                    new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            // A converted record gets a toast instead of the upload callback.
                            if (item.status == PersonalResultItem.STATUS_CHANGE_SM) {
                                ToastUtil.show(StringUtils.getString(R.string.toast_already_convert_sm));
                            } else {
                                // The position passed is the one captured when this row was bound.
                                listener.OnClickUpload(position);
                            }
                        }
                    });
        }
    }

    public void setListener(OnPersonalResultListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_personal_result;
    }

    /**
     * Implemented by the hosting activity: OnClickUpload receives the row position, and
     * OnClickBenefit takes no argument.
     */
    public interface OnPersonalResultListener {
        void OnClickUpload(int position);
        void OnClickBenefit();
    }

}
