/*
 * Binds a list of dub orders to rows of item_dub_order and picks which status views each row shows
 * from the category fixed at construction. The list arrives later through setmList, which redraws
 * every row; until then the adapter reports zero items. Clicks on the accept, result, apply and
 * pay views are logged through Tracker and then passed to one of four optional listeners. A click
 * handler is attached only if its listener was non-null when the row was bound, but the click
 * itself calls whatever listener the field holds at that moment.
 */
package com.mivivel.business.dub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.utils.TextViewUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class DubOrderAdapter extends RecyclerView.Adapter<DubOrderAdapter.ViewHolder> {

    /**
     * Stored by reference from setmList; null until then.
     */
    private List<DubOrderItem> mList;
    private LayoutInflater mInflater;
    /**
     * Assigned only in the constructor, so every row of one adapter uses the same category branch
     * in onBindViewHolder.
     */
    private @DubCategory
    int status;

    public static final int DUB_NORMAL = 0, DUB_UPLOAD = 1, DUB_FAVORITE = 2, DUB_CUSTOMIZED = 3;

    /**
     * Source retention means lint checks the values but nothing is enforced at runtime; an
     * unlisted int reaches the default branch and turns on no category views.
     */
    @IntDef({DUB_NORMAL, DUB_UPLOAD, DUB_FAVORITE, DUB_CUSTOMIZED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DubCategory {
    }

    /**
     * Looks up each child view once per inflated row, so binding reuses the references instead of
     * searching the tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvRequire, tvPrice, tvResult, tvVpName;
        ImageView ivAccept, ivApply, ivNeedPay, ivUploaded, ivFavorite;

        public ViewHolder(View view) {
            super(view);
            tvRequire = view.findViewById(R.id.tv_item_order_require);
            tvPrice = view.findViewById(R.id.tv_order_price);
            tvResult = view.findViewById(R.id.tv_item_order_look_detail);
            tvVpName = view.findViewById(R.id.tv_item_order_name);
            ivAccept = view.findViewById(R.id.iv_item_order_want_accept);
            ivApply = view.findViewById(R.id.iv_item_order_accept_list);
            ivNeedPay = view.findViewById(R.id.iv_item_order_need_pay);
            ivUploaded = view.findViewById(R.id.iv_order_status_upload);
            ivFavorite = view.findViewById(R.id.iv_order_status_favorite);
        }
    }

    /**
     * All four are optional; a null listener means the matching view gets no click handler when a
     * row is bound.
     */
    private OnOrderAcceptListener acceptListener;
    private OnOrderDetailListener detailListener;
    private OnAcceptListListener acceptListListener;
    private OnPayListener payListener;

    public interface OnOrderAcceptListener {
        void onClickAccept(DubOrderItem item);
    }

    /**
     * Gets only the order's vpId, unlike the accept and pay callbacks, which get the whole item.
     */
    public interface OnOrderDetailListener {
        void onClickDetail(int vpId);
    }

    public interface OnAcceptListListener {
        void onClickList(int vpId);
    }

    public interface OnPayListener {
        void OnClickPay(DubOrderItem item);
    }

    /**
     * The context is used only to obtain the inflater.
     */
    public DubOrderAdapter(Context context, @DubCategory int category) {
        mInflater = LayoutInflater.from(context);
        status = category;
    }

    @NonNull
    @Override
    public DubOrderAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so the
        // layout params of the root resolve.
        return new ViewHolder(mInflater.inflate(R.layout.item_dub_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DubOrderAdapter.ViewHolder holder, int position) {
        // mList is non-null here because getItemCount returns 0 while it is null, so no row is
        // bound before setmList.
        DubOrderItem item = mList.get(position);
        // The listener is registered before setText, so it sees the layout pass that the new text
        // triggers.
        holder.tvRequire.getViewTreeObserver()
                .addOnGlobalLayoutListener(TextViewUtil.getListener(holder.tvRequire, item.orderRequire));
        holder.tvRequire.setText(item.orderRequire);
        // Cost is text: it is parsed as a float and cast to int, which truncates toward zero, so
        // "12.9" shows 12; text that is not a number throws NumberFormatException.
        holder.tvPrice.setText(String.valueOf((int) Float.parseFloat(item.orderPrice)));
        holder.tvVpName.setText(item.orderVoicePackage);

        // Each branch turns views on; only the customized branch also hides any.
        switch (status) {
            case DUB_NORMAL:
                holder.ivAccept.setVisibility(View.VISIBLE);
                break;
            case DUB_UPLOAD:
                holder.ivUploaded.setVisibility(View.VISIBLE);
                holder.tvResult.setVisibility(View.VISIBLE);
                break;
            case DUB_FAVORITE:
                holder.ivFavorite.setVisibility(View.VISIBLE);
                holder.ivAccept.setVisibility(View.VISIBLE);
                break;
            case DUB_CUSTOMIZED:
                // Status 1 shows ivApply and hides ivNeedPay, status 0 does the reverse; any other
                // value leaves both as they were.
                if (item.status == 1) {
                    holder.ivApply.setVisibility(View.VISIBLE);
                    holder.ivNeedPay.setVisibility(View.GONE);
                } else if (item.status == 0) {
                    holder.ivApply.setVisibility(View.GONE);
                    holder.ivNeedPay.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

        // item is captured per bind, so a click reports the order this row showed when it was last
        // bound.
        if (acceptListener != null) {
            holder.ivAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is logged before the listener runs, in each of the four handlers.
                    Tracker.onClick(view);
                    acceptListener.onClickAccept(item);
                }
            });
        }
        if (detailListener != null) {
            holder.tvResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    detailListener.onClickDetail(item.vpId);
                }
            });
        }
        if (acceptListListener != null) {
            holder.ivApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    acceptListListener.onClickList(item.vpId);
                }
            });
        }
        if (payListener != null) {
            holder.ivNeedPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    payListener.OnClickPay(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty so the RecyclerView can be attached before data arrives.
        return mList == null ? 0 : mList.size();
    }

    public List<DubOrderItem> getmList() {
        return mList;
    }

    /**
     * Replaces the whole list and redraws every row; passing null makes the view empty.
     */
    public void setmList(List<DubOrderItem> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    public void setOrderAcceptListener(OnOrderAcceptListener listener) {
        acceptListener = listener;
    }

    public void setOrderDetailListener(OnOrderDetailListener listener) {
        detailListener = listener;
    }

    public void setAcceptListListener(OnAcceptListListener listListener) {
        this.acceptListListener = listListener;
    }

    public void setPayListener(OnPayListener payListener) {
        this.payListener = payListener;
    }
}
