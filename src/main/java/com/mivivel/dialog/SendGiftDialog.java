/*
 * Bottom-anchored gift picker: the constructor stores the gift list, and onCreate lays out the
 * window and fills a three-column grid whose adapter reports the chosen position through
 * recordPosListener into choosePos. The send button hands choosePos to the Listener set by
 * setListener and then closes the dialog; the close button only closes it.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.musicfate.gift.GiftBean;
import com.mivivel.business.musicfate.gift.GiftListAdapter;

import java.util.List;

/**
 * 赠送礼物
 */
public class SendGiftDialog extends BaseDialog {

    public Context mContext;

    public RecyclerView mGiftListView;

    public List<GiftBean> giftBeanList;

    public interface Listener{
        void onSendClick(int pos);
    }

    public Listener listener;

    /**
     * Starts at 0, so sending before any choice reports the first position.
     */
    public int choosePos = 0;

    /**
     * The adapter calls this on selection; the dialog keeps only the latest position.
     */
    public GiftListAdapter.OnRecordPosListener recordPosListener = new GiftListAdapter.OnRecordPosListener() {
        @Override
        public void setChoosePos(int pos) {
            choosePos = pos;
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public SendGiftDialog(@NonNull Activity context, List<GiftBean> list) {
        super(context);
        mContext = context;
        giftBeanList = list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_send_gift);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.windowAnimations = R.style.BottomInAndOutStyle;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        // Runs after setContentView so findViewById can locate the grid.
        initView();

        findViewById(R.id.iv_close_dialog).setOnClickListener(view -> {
            Tracker.onClick(view);
            dismiss();
        });

        findViewById(R.id.tv_send_gift_btn).setOnClickListener(view->{
            Tracker.onClick(view);
            // The dialog closes after sending whether or not a listener is set.
            if(listener!=null){
                listener.onSendClick(choosePos);
            }
            dismiss();
        });

    }

    public final void initView(){
        mGiftListView = findViewById(R.id.rv_gift_list);
        // Three columns, filled row by row from top to bottom.
        LinearLayoutManager layoutManager = new GridLayoutManager(mContext,3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mGiftListView.setLayoutManager(layoutManager);
        GiftListAdapter adapter = new GiftListAdapter(mContext, giftBeanList);
        adapter.setListener(recordPosListener);
        mGiftListView.setAdapter(adapter);
    }
}
