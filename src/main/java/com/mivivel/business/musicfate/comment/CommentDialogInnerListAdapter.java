/*
 * Binds a comment's reply rows: avatar, name, time and text. Taps on the avatar, name, reply
 * button and a reply target's name go to the optional CommentListListener. When a reply names a
 * target user, the text is rebuilt as a "回复 name: content" string whose name part is a clickable
 * span that opens that user. The list is held by reference, so its owner changes it and then
 * notifies this adapter to refresh.
 */
package com.mivivel.business.musicfate.comment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mivivel.R;
import com.mivivel.business.musicfate.comment.bean.CommentDialogListBean;
import com.mivivel.business.musicfate.comment.widget.TextClickSpans;
import com.mivivel.business.musicfate.comment.widget.TextMovementMethods;

import java.util.List;

public class CommentDialogInnerListAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<CommentDialogListBean.InnerListBean> list;

    /**
     * Optional: every click handler checks it for null, so rows still bind and clicks do nothing
     * when none is set.
     */
    public CommentListListener commentListListener;

    public interface CommentListListener {
        void onReplyClick(View v,String commentId,String replyName);
        void onClickUserDetail(String userId);
    }




    public class ViewHolder extends RecyclerView.ViewHolder{
        public RoundedImageView icon;
        public TextView name;
        public TextView content;
        public TextView time;
        public TextView replyBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_header);
            name = itemView.findViewById(R.id.tv_user_name);
            content = itemView.findViewById(R.id.tv_content);
            time = itemView.findViewById(R.id.tv_time);
            replyBtn = itemView.findViewById(R.id.tv_reply_btn);
            RecyclerView innerListView = itemView.findViewById(R.id.rv_inner_com_list);
            RelativeLayout moreLayoutParent = itemView.findViewById(R.id.rl_more_layout_parent);
            LinearLayout moreItem = itemView.findViewById(R.id.ll_more_item);
            TextView moreText = itemView.findViewById(R.id.tv_more_text);
            ImageView moreIcon = itemView.findViewById(R.id.iv_more_icon);

        }
    }



    public CommentDialogInnerListAdapter(Context context,List<CommentDialogListBean.InnerListBean> list){
        this.context = context;
        this.list = list;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment_dialog_inner, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder)holder;
        CommentDialogListBean.InnerListBean item = list.get(position);

        Glide.with(context).load(item.getHeadImg()).into(viewHolder.icon);
        viewHolder.name.setText(item.getUserName());
        // String concatenation makes the argument a CharSequence, so setText never picks its
        // resource-id int overload.
        viewHolder.time.setText(""+item.getCreateTime());

        viewHolder.icon.setOnClickListener((v)->{
            Tracker.onClick(v);
            if (commentListListener!=null){
                commentListListener.onClickUserDetail(item.getUserId());
            }
        });

        viewHolder.name.setOnClickListener((v)->{
            Tracker.onClick(v);
            if (commentListListener!=null){
                commentListListener.onClickUserDetail(item.getUserId());
            }
        });

        viewHolder.replyBtn.setOnClickListener((v)->{
            Tracker.onClick(v);
            if (commentListListener!=null){
                // Passes the reply button itself as the view. The outer adapter's wrapper replaces
                // it with the button's parent before forwarding.
                commentListListener.onReplyClick(v,item.getId(),item.getUserName());
            }
        });
        TextMovementMethods movementMethods = new TextMovementMethods();
        // With no reply target, plain text and a null movement method are set, which clears any
        // link handling a recycled view kept. Otherwise the movement method is needed so that taps
        // reach the span's onClick.
        if (TextUtils.isEmpty(item.getReplyUserId())){
            viewHolder.content.setText(item.getContent());
            viewHolder.content.setMovementMethod(null);
        } else {
            viewHolder.content.setText(item.getContent());
            SpannableString spannableString = makeReplyCommentSpan(item.getReplyUserName(),item.getReplyUserId(),item.getContent());
            viewHolder.content.setText(spannableString);
            viewHolder.content.setMovementMethod(movementMethods);
        }


    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return list==null?0:list.size();
    }

    public void setCommentListListener(CommentListListener commentListListener) {
        this.commentListListener = commentListListener;
    }

    /**
     * Formats the reply prefix, target name and content, then marks part of the text clickable.
     * The span runs from index 2 to 3 plus the name's length. For "Ann" the text is "回复 Ann: hi",
     * and the span covers indices 2 to 5: the space before the name and the name itself. With an
     * empty or null name no span is added, and String.format renders a null name as "null".
     */
    public SpannableString makeReplyCommentSpan(String replyName, final String replyUserId, String conment){
        String preStr = "回复 %s: %s";
        String replyStrTemp = String.format(preStr, replyName, conment);
        SpannableString spanStr = new SpannableString(replyStrTemp);
        if (!TextUtils.isEmpty(replyName)){
            int endIndex = 3 + replyName.length();
            spanStr.setSpan(new TextClickSpans() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (commentListListener!=null){
                        commentListListener.onClickUserDetail(replyUserId);
                    }
                }
            }, 2, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanStr;
    }
}
