/*
 * Binds top-level comments. Each row holds a nested RecyclerView for its replies and a footer that
 * shows the reply count, a load-more prompt or an end marker. The notLoadInner array flags rows
 * whose reply adapter has not been built. The first footer tap on a row creates a
 * CommentDialogInnerListAdapter over the bean's reply list, stores it on the bean and wires its
 * clicks to this adapter's listener; later taps reattach and refresh that same adapter. Because
 * the inner adapter lives on the bean, a recycled row picks it up again in onBindViewHolder.
 * Paging state is read from the bean, never written here.
 */
package com.mivivel.business.musicfate.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mivivel.R;
import com.mivivel.business.musicfate.comment.bean.CommentDialogListBean;
import com.mivivel.helper.ResourceHelper;

import java.util.List;

public class CommentDialogOuterListAdapter extends RecyclerView.Adapter{
    public Context context;
    public List<CommentDialogListBean> list;
    public CommentListListener commentListListener;
    /**
     * One flag per position, all true after construction and set false once that row's inner
     * adapter exists. Its length is fixed at the list size when the adapter is built.
     */
    public boolean[] notLoadInner;
    


    public class OuterHolder extends RecyclerView.ViewHolder{

        public RoundedImageView icon;
        public TextView name;
        public TextView content;
        public TextView time;
        public TextView replyBtn;

        public RecyclerView innerListView;
        public RelativeLayout moreLayoutParent;
        public RelativeLayout moreAnim;
        public LinearLayout moreItem;
        public TextView moreText;
        public ImageView moreIcon;

        public OuterHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_header);
            name = itemView.findViewById(R.id.tv_user_name);
            content = itemView.findViewById(R.id.tv_content);
            time = itemView.findViewById(R.id.tv_time);
            replyBtn = itemView.findViewById(R.id.tv_reply_btn);

            innerListView = itemView.findViewById(R.id.rv_inner_com_list);
            moreLayoutParent = itemView.findViewById(R.id.rl_more_layout_parent);
            moreAnim = itemView.findViewById(R.id.rl_loading_more_anim);
            moreItem = itemView.findViewById(R.id.ll_more_item);
            moreText = itemView.findViewById(R.id.tv_more_text);
            moreIcon = itemView.findViewById(R.id.iv_more_icon);

        }
    }
    
    public CommentDialogOuterListAdapter(Context context, List<CommentDialogListBean> list) {
        this.context = context;
        this.list = list;
        // The list must be non-null here because its size is read, even though getItemCount
        // tolerates null.
        notLoadInner = new boolean[list.size()];
        initFirstLoad();
    }

    public final void initFirstLoad(){
        for (int i=0;i<list.size();i++){
            notLoadInner[i] = true;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment_dialog_outer, parent, false);
        return new OuterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OuterHolder viewHolder = (OuterHolder)holder;
        CommentDialogListBean item = list.get(position);

        Glide.with(context).load(item.getHeadImg()).into(viewHolder.icon);
        viewHolder.name.setText(item.getUserName());
        viewHolder.time.setText(""+item.getCreateTime());
        viewHolder.content.setText(item.getContent());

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
                // Passes the whole row view, unlike the inner adapter's reply button, so callers
                // get a row view from either level.
                commentListListener.onReplyClick(viewHolder.itemView,item.getId(),item.getUserName());
            }
        });

        // A RecyclerView keeps its layout manager across rebinds, so a recycled holder skips this
        // setup.
        if (viewHolder.innerListView.getLayoutManager() == null){
            viewHolder.innerListView.setLayoutManager(new LinearLayoutManager(context));
            viewHolder.innerListView.setNestedScrollingEnabled(false);
        }
        // Attaches whatever inner adapter the bean holds, which loadMoreCom sets on the row's
        // first expansion.
        viewHolder.innerListView.setAdapter(item.getInnerListAdapter());

        if (item.getInnerCommentCount() == 0){
            viewHolder.moreLayoutParent.setVisibility(View.GONE);
        } else {
            // The footer is reset to the tappable state and the loading animation hidden, because
            // a recycled holder may still show another row's loading state.
            viewHolder.moreLayoutParent.setVisibility(View.VISIBLE);
            viewHolder.moreItem.setVisibility(View.VISIBLE);
            viewHolder.moreAnim.setVisibility(View.GONE);

            // Page position 0 means nothing has been loaded yet, so the prompt carries the total
            // reply count; for example, a count of 5 fills the format's placeholder with 5. After
            // that the text shows either no-more or expand-more, depending on the load-end flag.
            if (item.getInnerListPagePos()==0){
                String tip = String.format(ResourceHelper.getString(R.string.comment_dialog_list_more_text), item.getInnerCommentCount());
                viewHolder.moreText.setText(tip);
            } else {
                if (item.isInnerListLoadEnd()){
                    viewHolder.moreText.setText(ResourceHelper.getString(R.string.comment_dialog_list_no_more_text));
                } else {
                    viewHolder.moreText.setText(ResourceHelper.getString(R.string.comment_dialog_list_expansion_more_text));
                }
            }

            viewHolder.moreIcon.setImageResource(item.isInnerListLoadEnd()?R.drawable.ic_comment_dialog_list_end_icon:R.drawable.ic_comment_dialog_list_more_icon);
            // The lambda captures the bind-time position and holder. Taps after loading has ended
            // do nothing.
            viewHolder.moreItem.setOnClickListener((v)->{
                Tracker.onClick(v);
                if (!item.isInnerListLoadEnd()){
                    loadMoreCom(item.getId(),position,viewHolder);
                }
            });
        }
    }

    /**
     * Shows the loading animation first. On the first call for a position it builds the inner
     * adapter and wrapping listener and clears the flag. On later calls it reattaches the bean's
     * adapter and refreshes it from the bean's reply list.
     */
    public final void loadMoreCom(String id, int position,OuterHolder holder){
        setItemIsLoad(true,holder);
        CommentDialogListBean listBean = list.get(position);

        if (notLoadInner[position]){
            CommentDialogInnerListAdapter innerListAdapter = new CommentDialogInnerListAdapter(context,listBean.getInnerCommentList());
            listBean.setInnerListAdapter(innerListAdapter);
            holder.innerListView.setLayoutManager(new LinearLayoutManager(context));
            holder.innerListView.setNestedScrollingEnabled(false);
            holder.innerListView.setAdapter(listBean.getInnerListAdapter());
            listBean.getInnerListAdapter().setCommentListListener(new CommentDialogInnerListAdapter.CommentListListener() {
                @Override
                public void onReplyClick(View v, String commentId, String replyName) {
                    if (commentListListener!=null){
                        // The inner row's reply button is swapped for its parent, the reply row
                        // view, before forwarding.
                        commentListListener.onReplyClick((View)v.getParent(),commentId,replyName);
                    }
                }

                @Override
                public void onClickUserDetail(String userId) {
                    if (commentListListener!=null){
                        commentListListener.onClickUserDetail(userId);
                    }
                }
            });

            notLoadInner[position] = false;
        } else {
            // The holder may have been rebound since the first expansion, so the bean's adapter is
            // reattached when it differs. notifyDataSetChanged then re-reads the bean's reply
            // list.
            if (holder.innerListView.getAdapter() != listBean.getInnerListAdapter()){
                holder.innerListView.setAdapter(listBean.getInnerListAdapter());
            }
            listBean.getInnerListAdapter().notifyDataSetChanged();
        }

    }

    /**
     * The footer item and the loading animation are always shown as opposites.
     */
    public final void setItemIsLoad(boolean isLoad, OuterHolder holder){
        holder.moreItem.setVisibility(isLoad?View.GONE:View.VISIBLE);
        holder.moreAnim.setVisibility(isLoad?View.VISIBLE:View.GONE);
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    public void setCommentListListener(CommentListListener commentListListener) {
        this.commentListListener = commentListListener;
    }

    public interface CommentListListener {
        void onReplyClick(View v,String commentId,String replyName);
        void onClickUserDetail(String userId);
    }
}
