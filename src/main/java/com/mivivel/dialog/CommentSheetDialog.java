/*
 * Bottom sheet that lists comments with nested replies and opens a CommentDialog for writing a
 * comment or a reply. onCreate inflates the layout and runs initView, which sizes the window, sets
 * the sheet's drag behaviour and builds the list. The preview text view and a reply click both
 * open a CommentDialog sharing mCommentDialogListener, whose onDismiss copies the returned draft
 * into the preview and whose onSendClick passes the message to doCommentToService. mCurrentReplyId
 * records the target: a reply click sets it to the replied user's id, and the preview resets it to
 * mVoiceId.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.applog.tracker.Tracker;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mivivel.R;
import com.mivivel.business.musicfate.comment.CommentDialogOuterListAdapter;
import com.mivivel.business.musicfate.comment.bean.CommentDialogListBean;
import com.mivivel.business.musicfate.comment.widget.RecyclerViewUtil;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.widget.button.RoundCornerButton;

import java.util.ArrayList;
import java.util.List;

public class CommentSheetDialog extends BottomSheetDialog {

    public View view;
    public ImageView mCloseBtn;

    //评论内容预览框
    public TextView mShowInputText;

    public RoundCornerButton mSendBtn;

    public LRecyclerView mCommentListView;

    public List<CommentDialogListBean> mCommentList;

    public RecyclerViewUtil mRecyclerViewUtil;

    /**
     * One listener instance serves every CommentDialog opened here, so drafts from replies and
     * top-level comments land in the same preview.
     */
    public CommentDialog.Listener mCommentDialogListener = new CommentDialog.Listener() {
        @Override
        public void onDismiss(String inputStr) {
            refreshInputState(inputStr);
            // Passes the negated reply offset, reversing the scrollLocation(offsetY) made when a
            // reply was opened; for the preview box offsetY is 0.
            scrollLocation(-offsetY);
        }

        @Override
        public void onSendClick(String msg) {
            doCommentToService(msg);
        }
    };

    public String mVoiceId;

    /**
     * mCurrentReplyId
     * 当前点击回复的评论ID，每次点击回复按钮都会更新，方便发送评论的时候使用。
     */
    public String mCurrentReplyId = "";

    /**
     * 外层点击回复的时候的偏移量
     */
    public int offsetY;

    /**
     * Latest offset reported by onSlide, read when a new drag starts to decide whether to dismiss.
     */
    public float slideOffset = 0;
    public Context mContext;

    public CommentSheetDialog(@NonNull Context context) {
        super(context, R.style.SheetDialog);
        new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        };
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(mContext, R.layout.view_for_comment_dialog, null);
        setContentView(view);
        initView();
        initData();
        initListener();
    }

    public final void initView() {
        mCloseBtn = findViewById(R.id.iv_close_dialog);
        mShowInputText = findViewById(R.id.tv_comment_hint);
        mSendBtn = findViewById(R.id.btn_send);
        mCommentListView = findViewById(R.id.lrv_list_comment);
        FrameLayout mLoadingView = findViewById(R.id.fl_loading_view);
        TextView mCommentTipsView = findViewById(R.id.tv_none_comment_tips);

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window takes three quarters of the screen height, e.g. 2400 px gives 1800 px,
        // anchored to the bottom.
        params.height = ScreenUtils.getScreenHeight() * 3 / 4;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        // The behaviour comes from the inflated view's parent, so this must run after
        // setContentView.
        BottomSheetBehavior mDialogBehavior = BottomSheetBehavior.from((View) view.getParent());
        int windowHeight = getWindowHeight();
        // The peek height equals the full display height, larger than the window, so the collapsed
        // state already shows the whole sheet.
        mDialogBehavior.setPeekHeight(windowHeight);
        mDialogBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A sheet that reaches the hidden state is put back to collapsed instead of
                // staying hidden.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    // Closing is decided on the transition into dragging, using the offset left
                    // from the previous slide: if the sheet was last pulled at least 28% of the
                    // way toward hidden, the dialog dismisses.
                    if (slideOffset <= -0.28) {
                        dismiss();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                CommentSheetDialog.this.slideOffset = slideOffset;
            }
        });

        // Starts disabled; refreshInputState enables it only once the preview holds a non-empty
        // draft.
        mSendBtn.setEnabled(false);

        initListView();
    }

    @Override
    public void dismiss() {
        // The scroll helper is destroyed and dropped after the dialog closes; initListView creates
        // a new one.
        super.dismiss();
        if (mRecyclerViewUtil != null) {
            mRecyclerViewUtil.destroy();
            mRecyclerViewUtil = null;
        }
    }

    public final void initListView() {

        mRecyclerViewUtil = new RecyclerViewUtil();

        mCommentListView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mCommentListView.setLayoutManager(linearLayoutManager);

        // Zero durations and no change animations make item updates appear at once.
        closeDefaultAnimator(mCommentListView);

        if (null != mRecyclerViewUtil) {
            mRecyclerViewUtil.initScrollListener(mCommentListView);
        }

        //获取外层评论列表数据
        getDataForOuter();

        // getDataForOuter must run first because it assigns mCommentList, which the adapter
        // receives here.
        CommentDialogOuterListAdapter outerListAdapter = new CommentDialogOuterListAdapter(mContext, mCommentList);
        LRecyclerViewAdapter mAdapter = new LRecyclerViewAdapter(outerListAdapter);
        mCommentListView.setAdapter(mAdapter);

        outerListAdapter.setCommentListListener(new CommentDialogOuterListAdapter.CommentListListener() {

            @Override
            public void onReplyClick(View parent, String replyUserId, String replyUserName) {
                //点击某一条评论下的回复按钮
                if (null != parent) {
                    // Records the clicked item's top in pixels so the list can scroll to it now
                    // and back by the same amount when the dialog closes.
                    offsetY = parent.getTop();
                    scrollLocation(offsetY);
                }

                mCurrentReplyId = replyUserId; // 当前点击回复的评论ID

                // The cast requires the context given to this sheet to be an Activity.
                CommentDialog.Builder builder = CommentDialog.with((Activity) mContext);
                // The replied name appears only as the hint; no starting draft is set, so a reply
                // always begins empty.
                builder.setHintText("@" + replyUserName);
                builder.setListener(mCommentDialogListener);
                builder.create().show();
            }

            @Override
            public void onClickUserDetail(String userId) {
                UserDetailsDialog dialog = new UserDetailsDialog((Activity) mContext, userId);
                dialog.show();
            }
        });
    }

    /**
     * 虚假的获取数据的方法
     */
    public final void getDataForOuter() {
        mCommentList = new ArrayList<>();
        mVoiceId = "获取的外部id";
        // 当前点击的评论回复ID，一级评论是mVoiceId
        mCurrentReplyId = mVoiceId;

        // Builds five top-level entries: indices 0 and 3 get the long extra text, and indices 0, 2
        // and 4 get a count of 5 and five inner replies each.
        for (int i = 0; i < 5; i++) {
            CommentDialogListBean bean = new CommentDialogListBean();
            bean.setContent("第" + (i + 1) + "人评论内容" + ((i % 3 == 0) ? "我如果爱你—— 绝不像攀援的凌霄花，借你的高枝炫耀自己；我如果爱你—— 绝不学痴情的鸟儿，为绿荫重复单调的歌曲；" + (i + 1) + "次" : ""));
            bean.setHeadImg("https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=3370302115,85956606&fm=26&gp=0.jpg");
            bean.setCreateTime(System.currentTimeMillis());
            bean.setId(i + "");
            bean.setUserName("啊嘞");
            bean.setInnerCommentCount((i % 2 == 0) ? 5 : 0);
            mCommentList.add(bean);

            if (i % 2 == 0) {
                //添加假数据
                List<CommentDialogListBean.InnerListBean> innerList = new ArrayList<>();
                for (int j = 0; j < 5; j++) {
                    CommentDialogListBean.InnerListBean innerBean = new CommentDialogListBean.InnerListBean();
                    innerBean.setContent("第" + (i + 1) + "人回复内容");
                    innerBean.setHeadImg("https://ss1.bdstatic.com/70cFuXSh_Q1YnxGkpoWK1HF6hhy/it/u=1918451189,3095768332&fm=26&gp=0.jpg");
                    innerBean.setCreateTime(System.currentTimeMillis());
                    innerBean.setId(i + "");
                    innerBean.setUserName("回复侠");
                    innerBean.setReplyUserId(i % 2 == 0 ? (j + "") : "");
                    innerBean.setReplyUserName("被回复的人");
                    innerList.add(innerBean);
                }
                bean.setInnerCommentList(innerList);
            }
        }
    }

    public final void initData() {
        //TODO:获取列表数据
    }

    public final void initListener() {
        mCloseBtn.setOnClickListener(view -> {
            Tracker.onClick(view);
            dismiss();
        });

        mShowInputText.setOnClickListener(view -> {
            Tracker.onClick(view);
            // A top-level comment has no reply offset and targets mVoiceId rather than the last
            // replied user.
            offsetY = 0;
            mCurrentReplyId = mVoiceId;
            CommentDialog.Builder builder = CommentDialog.with((Activity) mContext);
            // When the preview still shows the hint string, an empty draft is passed; otherwise
            // its text becomes the starting draft, so an unsent comment reopens where it left off.
            builder.setPreString(mShowInputText.getText().toString().equals(ResourceHelper.getString(R.string.comment_dialog_comment_hint))? "":mShowInputText.getText().toString());
            builder.setListener(mCommentDialogListener);
            builder.create().show();
        });

        mSendBtn.setOnClickListener(view -> {
            Tracker.onClick(view);
            // Sends whatever the preview shows; the button is enabled only after refreshInputState
            // received a non-empty draft.
            doCommentToService(mShowInputText.getText().toString());
        });
    }

    public final void doCommentToService(String msg) {
        if (!TextUtils.isEmpty(msg)
                && TextUtils.isEmpty(mCurrentReplyId)) {
        }
    }

    /**
     * Non-empty text is shown in dark grey with sending enabled; empty text restores the hint in
     * light grey and disables sending, the state the preview click handler detects by comparing
     * with the hint.
     */
    public final void refreshInputState(String inputStr) {
        if (!TextUtils.isEmpty(inputStr)) {
            mShowInputText.setText(inputStr);
            mShowInputText.setTextColor(Color.parseColor("#333333"));
            mSendBtn.setEnabled(true);
        } else {
            mShowInputText.setText(ResourceHelper.getString(R.string.comment_dialog_comment_hint));
            mShowInputText.setTextColor(Color.parseColor("#AAAAB3"));
            mSendBtn.setEnabled(false);
        }
    }

    //获取屏幕的高
    public final int getWindowHeight() {
        // Returns the display height in pixels from the resources' metrics, not the height of this
        // dialog's window.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    //滑动到指定位置todo 待做
    public void scrollLocation(int y) {

    }

    /**
     * 禁止默认动画效果：共通方法
     */
    public void closeDefaultAnimator(RecyclerView list) {
        if (list == null) {
            return;
        }
        list.getItemAnimator().setAddDuration(0);
        list.getItemAnimator().setChangeDuration(0);
        list.getItemAnimator().setMoveDuration(0);
        list.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
    }
}
