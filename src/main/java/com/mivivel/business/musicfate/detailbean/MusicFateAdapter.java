/*
 * Binds a list of MusicFateBean items into RecyclerView cards. A full bind sets the texts and
 * icons and loads the cover twice with Glide: plain into rlCenter's background, and blurred with
 * rounded corners into rlItem's background. It then wires click listeners that forward to
 * OnMusicFateListener. The update methods change the data or the shared second field, then call
 * notifyItemChanged with an integer payload: 1 user info, 2 elapsed time, 3 stop icon, 4 play
 * icon, 5 loading icon, 6 liked, 7 unliked. The payload bind then refreshes only those views.
 * setList replaces a null or empty list and appends to anything else.
 */
package com.mivivel.business.musicfate.detailbean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.business.musicfate.detailbean.bean.MusicFateBean;
import com.mivivel.imui.view.CircleImageView;
import com.mivivel.utils.StringUtil;
import com.mivivel.utils.TimeUtil;
import com.mivivel.widget.glidehandle.GlideBlurTransformation;
import com.mivivel.widget.glidehandle.GlideRoundedCornerTransform;

import java.util.ArrayList;
import java.util.List;

public class MusicFateAdapter extends RecyclerView.Adapter {
    /**
     * Null until setList or after resetList; getItemCount then reports 0.
     */
    public List<MusicFateBean> list;
    public Context mContext;
    public OnMusicFateListener listener;
    /**
     * Elapsed seconds written by updateItemDuration and read by payload 2. One value is shared
     * across all items.
     */
    public int second;
    /**
     * Built once with a blur of 4 followed by 12dp rounded corners, and reused for every item's
     * backdrop.
     */
    public MultiTransformation multiTransformation;

    public MusicFateAdapter(Context context) {
        mContext = context;
        multiTransformation = new MultiTransformation(new GlideBlurTransformation(context, 4),
                new GlideRoundedCornerTransform(SizeUtils.dp2px(12), GlideRoundedCornerTransform.CornerType.ALL));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_fate,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final MusicFateBean bean = list.get(position);

        viewHolder.tvAppreciateNum.setText(String.valueOf(bean.loveNum));
        viewHolder.tvDuration.setText(TimeUtil.secondConvertTime(bean.playTime));

        viewHolder.tvContent.setText(StringUtil.replaceBlank(bean.content));

        // A recycled holder may still show the previous user's avatar, so the default is set
        // first; it stays if updateUserInfo returns early or the header is empty.
        viewHolder.ivAvatar.setImageResource(R.drawable.music_fate_default_avatar); //默认头像

        // Cancels any loading-icon request from payload 5 left on the recycled play icon, so it
        // cannot overwrite the play icon set next.
        Glide.with(mContext).clear(viewHolder.ivPlayStatus);
        viewHolder.ivPlayStatus.setImageResource(R.drawable.ic_music_fate_play);

        if(bean.isAppreciate){
            viewHolder.ivAppreciate.setImageResource(R.drawable.ic_music_fate_appreciate);
        }else{
            viewHolder.ivAppreciate.setImageResource(R.drawable.ic_music_fate_not_appreciate);
        }

        updateUserInfo(viewHolder, bean);

        boolean isBackground = false;
        // The cover goes into a custom target because it becomes a layout background, not an
        // ImageView source.
        if (bean.coverImg != null && bean.coverImg.length() > 0) {
            isBackground = true;
            Glide.with(mContext).load(bean.coverImg)
                    .into(new CustomViewTarget<RelativeLayout, Drawable>(viewHolder.rlCenter) {
                        @Override
                        public void onResourceCleared(@Nullable Drawable placeholder) {
                            viewHolder.rlCenter.setBackground(placeholder);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            viewHolder.rlCenter.setBackground(errorDrawable);
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            viewHolder.rlCenter.setBackground(resource.getCurrent());
                        }
                    });
        }else{
            // Clearing first stops an earlier cover request for this holder from replacing the
            // default background.
            Glide.with(mContext).clear(viewHolder.rlCenter);
            viewHolder.rlCenter.setBackgroundResource(R.drawable.music_fate_default_cover);
        }

        // The backdrop uses the same cover as rlCenter. With no cover, the default drawable is
        // passed through the same blur and rounding instead.
        Object imgUrl = isBackground ? bean.coverImg : mContext.getDrawable(R.drawable.music_fate_default_cover); //使用背景图， 否则取默认背景

        Glide.with(mContext).load(imgUrl)
                .apply(RequestOptions.bitmapTransform(multiTransformation))
                .into(new CustomViewTarget<RelativeLayout, Drawable>(viewHolder.rlItem) {
                    @Override
                    public void onResourceCleared(@Nullable Drawable placeholder) {
                        viewHolder.rlItem.setBackground(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        viewHolder.rlItem.setBackground(errorDrawable);
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        Drawable current = resource.getCurrent();
                        viewHolder.rlItem.setBackground(current);
                    }
                });

        // Without a listener this bind sets no click handlers.
        if (listener == null) { return; }

        viewHolder.llReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // position is the value captured when this item was bound.
                listener.onClickReport(position, bean);
            }
        });

        viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                listener.onClickAvatar(position, bean);
            }
        });

        viewHolder.ivAppreciate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                listener.onClickAppreciate(position, bean);
            }
        });

        viewHolder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                listener.onClickShare(position);
            }
        });

        viewHolder.ivGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                listener.onClickGift(position, bean);
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                listener.onChangePlayState(position, bean);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // No payload means a normal full rebind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

        ViewHolder viewHolder = (ViewHolder) holder;
        MusicFateBean bean = list.get(position);
        // Payloads must be Integer codes; the first one drives the switch below.
        Integer type = (Integer) payloads.get(0);

        // Each payload is replayed alone through this method, and afterwards the switch still
        // applies the first one. For example, payloads [3, 2] run 3, then 2, then 3 again.
        if (payloads.size() > 1) {
            for (Object load : payloads) {
                List<Object> childLoads = new ArrayList<>();
                childLoads.add(load);
                onBindViewHolder(holder, position, childLoads);
            }
        }

        // Codes outside 1 to 7 change nothing.
        switch (type) {
            case 3:
                viewHolder.ivPlayStatus.setImageResource(R.drawable.ic_music_fate_stop); //更新播放状态
                break;
            case 4:
                viewHolder.ivPlayStatus.setImageResource(R.drawable.ic_music_fate_play);
                break;
            case 2:
                // Shows the shared second, not bean.playTime as the full bind does.
                viewHolder.tvDuration.setText(TimeUtil.secondConvertTime(this.second));
                break;
            case 5:
                // The loading icon is loaded by Glide, which is why the full bind clears the play
                // icon before reusing it.
                Glide.with(mContext).load(R.drawable.ic_music_fate_loading)
                        .into(viewHolder.ivPlayStatus);
                break;

            case 6: //更新喜欢，未喜欢状态
                // updateBehavior has already changed loveNum, so the new count is shown here.
                viewHolder.tvAppreciateNum.setText(bean.loveNum + "");  //loveNum在前
                viewHolder.ivAppreciate.setImageResource(R.drawable.ic_music_fate_appreciate);
                break;
            case 7:
                viewHolder.tvAppreciateNum.setText(bean.loveNum + "");  //loveNum在前
                viewHolder.ivAppreciate.setImageResource(R.drawable.ic_music_fate_not_appreciate);
                break;
            case 1: //刷新UserInfo
                updateUserInfo(viewHolder, bean);
                break;
        }
    }

    /**
     * Refreshes name, description, gender icon and avatar from bean.userInfoBean. With no
     * userInfoBean it returns at once and the views keep their current values.
     */
    public final void updateUserInfo(ViewHolder holder, MusicFateBean bean) {
        if (bean.userInfoBean == null) { return; }

        holder.tvName.setText(bean.userInfoBean.userName);
        // A null constellation becomes an empty string before it is formatted with the age.
        holder.tvDes.setText(String.format(StringUtils.getString(R.string.format_user_des,
                bean.userInfoBean.age,
                bean.userInfoBean.constellation == null ? "" : bean.userInfoBean.constellation)
        ));

        // Sex 1 shows the male icon; any other value shows the female icon.
        if(bean.userInfoBean.sex == 1){
            holder.ivGender.setImageResource(R.drawable.ic_gender_male);
        }else{
            holder.ivGender.setImageResource(R.drawable.ic_gender_female);
        }

        // A null or empty header cancels any earlier avatar request for this view instead of
        // loading one.
        if (bean.userInfoBean.userHeader != null && bean.userInfoBean.userHeader.length() > 0) {
            Glide.with(mContext).load(bean.userInfoBean.userHeader)
                    .placeholder(R.drawable.music_fate_default_avatar) //默认头像
                    .into(holder.ivAvatar);
        } else {
            Glide.with(mContext).clear(holder.ivAvatar);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public MusicFateBean getItem(int pos) {
        // Returns null when there is no list or pos is at or past the end.
        if (list == null || pos >= list.size()) {
            return null;
        }

        return this.list.get(pos);
    }

    /**
     * 设置列表指定位置的item数据
     * @param pos 列表下标
     * @param bean item数据
     */
    public void setItemDataOnPos(int pos, MusicFateBean bean){
        // Ignores positions past the end. Payload 1 then refreshes only the user info of that
        // card.
        if(pos > list.size() - 1) return;

        this.list.set(pos, bean);
        notifyItemChanged(pos, 1);
    }

    /**
     * 在Holder中更新当前item已经播放的时长
     * @param pos 列表下标
     * @param second 当前已播放的时长
     */
    public void updateItemDuration(int pos, int second){
        if(pos > list.size() - 1) return;

        // The value is stored before notifying, because payload 2 reads it from this field rather
        // than from the bean.
        this.second = second;
        notifyItemChanged(pos, 2);
    }

    /**
     * 播放状态改变处理
     * @param pos item列表位置
     */
    public void updatePlayStatus(int pos,int playStatus){
        if(pos > list.size() - 1) return;

        // playStatus is passed straight through as the payload code, so callers pass 3 (stop), 4
        // (play) or 5 (loading).
        notifyItemChanged(pos, playStatus);
    }

    /**
     * 更新喜欢数
     * @param pos item位置
     * @param type 喜欢，未喜欢
     */
    public void updateBehavior(int pos, int type) {
        // Type 1 adds one like and marks the item liked, for example loveNum 5 becomes 6 with
        // payload 6. Type 2 removes one and sends payload 7. Any other type changes nothing.
        if(pos > list.size() - 1) return;

        MusicFateBean musicFateBean = list.get(pos);
        switch (type) {
            case 1: //喜欢
                musicFateBean.loveNum++;
                musicFateBean.isAppreciate = true;
                notifyItemChanged(pos, 6);
                break;
            case 2: //不喜欢
                musicFateBean.loveNum--;
                musicFateBean.isAppreciate = false;
                notifyItemChanged(pos, 7);
                break;
        }

    }

    public void setListener(OnMusicFateListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty list takes the new list by reference, redraws everything and calls
     * onBackInitPos. Any later call appends into the held list and reports only the new range. For
     * example, 10 held and 5 added inserts at 10 with a count of 5.
     */
    public void setList(List<MusicFateBean> list) {
        if (this.list == null || this.list.size() == 0) {
            this.list = list;
            notifyDataSetChanged();

            if (listener != null) {
                listener.onBackInitPos();
            }

            return;
        }

        int start = this.list.size();
        this.list.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Notifies that the data set changed. The next setList is then handled as a first page.
     */
    public void resetList() {
        // getItemCount returns 0 until the next setList.
        this.list = null;
        notifyDataSetChanged();
    }

    /**
     * Looks up every child view once per holder so binds can reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlItem, rlCenter; //Item布局, 内容中间主体布局
        public LinearLayout llReport; //Report layout

        public CircleImageView ivAvatar; //用户头像
        public ImageView ivAppreciate; //是否喜欢
        public TextView tvAppreciateNum; //喜欢数目
        public ImageView ivShare; //作品分享
        public TextView tvDuration; //作品时长

        public TextView tvName; //用户名
        public ImageView ivGender; //性别
        public TextView tvDes; //用户描述
        public TextView tvContent; //作品内容
        public ImageView ivGift; //赠送礼物

        public ImageView ivPlayStatus; //中间播放按钮图片

        public ViewHolder(View itemView) {
            super(itemView);

            rlItem = itemView.findViewById(R.id.ll_item_music_fate);
            rlCenter = itemView.findViewById(R.id.rl_music_fate_center);
            llReport = itemView.findViewById(R.id.ll_report);
            ivAvatar = itemView.findViewById(R.id.iv_user_avatar);
            ivAppreciate = itemView.findViewById(R.id.iv_appreciate);
            tvAppreciateNum = itemView.findViewById(R.id.tv_appreciate_num);
            ivShare = itemView.findViewById(R.id.iv_share);
            tvDuration = itemView.findViewById(R.id.tv_music_duration);
            tvName = itemView.findViewById(R.id.tv_author_name);
            ivGender = itemView.findViewById(R.id.iv_author_gender);
            tvDes = itemView.findViewById(R.id.tv_author_des);
            tvContent = itemView.findViewById(R.id.tv_music_fate_content);

            ivGift = itemView.findViewById(R.id.iv_music_fate_gift);

            ivPlayStatus = itemView.findViewById(R.id.iv_play_status);
        }
    }

    /**
     * The click methods are called from the listeners set in onBindViewHolder, and onBackInitPos
     * is called when setList loads a first page.
     */
    public interface OnMusicFateListener {

        /**
         * 恢复列表初始位置
         */
        void onBackInitPos();

        /**
         * 点击举报
         *
         * @param pos item位置
         */
        void onClickReport(int pos, MusicFateBean bean);

        /**
         * 点击头像
         *
         * @param pos item位置
         */
        void onClickAvatar(int pos, MusicFateBean bean);

        /**
         * 点击喜欢
         *
         * @param pos item位置
         */
        void onClickAppreciate(int pos, MusicFateBean bean);

        /**
         * 点击分享
         *
         * @param pos item位置
         */
        void onClickShare(int pos);

        /**
         * 点击赠送礼物
         *
         * @param pos  item位置
         * @param bean MusicFate业务数据模型
         */
        void onClickGift(int pos, MusicFateBean bean);

        /**
         * 切换item播放状态
         *
         * @param pos  item位置
         * @param bean MusicFate业务数据模型
         */
        void onChangePlayState(int pos, MusicFateBean bean);
    }
}
