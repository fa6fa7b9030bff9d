/*
 * A draggable floating-window panel for recording, previewing and browsing saved voices. The view
 * inflates its layout, wires its buttons to onClick, and reports each tap to an
 * onOriginOperationFloatListener, which changes no panel by itself. The list and effect panels
 * change only when the public methods such as clickMyVoice, clickFavorite, clickEffects,
 * setDelayTimerShow and playEndOrStopPlay are called. Dragging moves the whole window by updating
 * layoutParams through the WindowManager, so the host must assign layoutParams before the view is
 * dragged. The effect indexes are static and shared by every instance; expand and close reset
 * them.
 */
package com.mivivel.business.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.customized.wantcustoized.ApplyOrderItem;
import com.mivivel.business.dub.selfmade.SelfMadePresenter;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.effects.VoiceEffectItem;
import com.mivivel.business.favorite.FavoriteManager;
import com.mivivel.business.floatwindow.FloatViewSetting.FloatViewPresenter;
import com.mivivel.business.mine.minevoice.MineVoiceItem;
import com.mivivel.business.mine.minevoice.MineVoicePresenter;
import com.mivivel.business.voicepackage.anchor.VoicePackAnchorItem;
import com.mivivel.business.voicepackage.detail.VoicePackDetailItem;
import com.mivivel.business.voicepackage.detail.VoicePackDetailPresenter;
import com.mivivel.data.ConfigInfo;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.StringUtil;
import com.mivivel.widget.button.RoundCornerButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FloatOriginalOperationView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Read and changed on every drag step and passed to updateViewLayout; it stays null until the
     * host assigns it, so it must be set before any ACTION_MOVE arrives.
     */
    public WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    private View view;

    private RelativeLayout rlFloatOrigin;              //初始界面
    private RelativeLayout rlFloatWindowList;    //列表播放语音界面
    private RelativeLayout rlFloatWindowNoFile;   //提示没有文件

    private RelativeLayout rlStartRecord;
    private RelativeLayout rlStopRecord;
    private RelativeLayout rlPlayRecord;
    private RelativeLayout rlStopPlay;

    private TextView tvBack;
    private TextView tvClose;
    private TextView tvExpand;
    private TextView tvRecordTime;

    private TextView tvMyFavorite;
    private TextView tvMyVoice;

    private TextView tvVoiceTitle;       //显示我的收藏、我的语音文字
    private TextView tvEffectChange;     //显示音效切换
    private TextView tvBackgroundEffectChange;       //显示背景音切换
    private TextView tvDelayTimer;

    private RelativeLayout realTimeLayout;//实时变声按钮布局
    private TextView realTimeButton;//实时变声按钮

    private ImageView ivBack;
    private ImageView ivExpand;
    private ImageView ivStopSoundWave;       //正在录音中的波形
    private ImageView ivStopPlaySoundWave;   //端普试听中的波形

    private ListView lvFloat;

    /**
     * Combined list shown in the favorites ListView: anchor entries first, then order entries,
     * then detail entries, rebuilt by clickFavorite.
     */
    private ArrayList<FloatListItem> floatListItems;        //列表数据

    private ArrayList<FloatListItem> floatDetailItems = new ArrayList<FloatListItem>();         //我的收藏详情的用户数据   detail
    /**
     * Holds anchor entries followed by order entries; the order loop in clickFavorite relies on
     * this order when it computes its indexes.
     */
    private ArrayList<FloatListItem> floatAnchorItems = new ArrayList<FloatListItem>();         //我的收藏内的主播歌单     anchorItem + orderItem

    private FloatFavoriteAdapter favoriteAdapter;           //我的收藏适配器
    private FloatMineVoiceAdapter mineVoiceAdapter;         //我的语音适配器
    private FloatVoicePackageDetailAdapter voicePackageDetailAdapter;       //语音包适配器

    private LRecyclerViewAdapter lRecyclerViewAdapter;      //语音包子类详情

    /**
     * When true, onTouch consumes every touch, so the panel can't be dragged.
     */
    private boolean isAnchoring = false;                    //正在被绑定歌单
    /**
     * Set by the text back button and cleared by play; setDelayTimerShow reads it to decide
     * whether to show the stop-play button when the countdown ends.
     */
    private boolean isBack = false;                         //当前是否是初始界面

    private LRecyclerView lrvFloatDetail;         //显示主播的歌单详情列表
    private VoicePackDetailPresenter packDetailPresenter;      //语音包详情逻辑代理
    /**
     * List size seen after the last load-more; loadMoreListener compares against it to detect an
     * empty page, and the icon back button resets it to 0.
     */
    private int nowCount = 0;
    private VoicePackAnchorItem anchorItem;

    private MineVoicePresenter mineVoicePresenter;
    private ArrayList<MineVoiceItem> mineVoiceItems;

    /**
     * Static, so every instance shares one position in the effect cycle; it points at the next
     * item clickEffects will return.
     */
    private static int effectSerial;      //现在所播放音效的引索
    private static int backgroundEffectsSerial;     //现在的背景音效引索
    private FloatViewPresenter floatViewPresenter;
    private ArrayList<BaseVoiceEffectItem> effectItems;         //设置列表
    private ArrayList<BaseVoiceEffectItem> backgroundEffectItems;       //设置列表

    private RoundCornerButton rcbHeadline;          //显示标题

    private ArrayList<VoicePackDetailItem> detailItems;
    private ArrayList<VoicePackAnchorItem> anchorItems;
    private ArrayList<ApplyOrderItem> orderItems;

    private FloatVoiceOrderDetailAdapter voiceOrderDetailAdapter;



    private onOriginOperationFloatListener listener;

    public FloatOriginalOperationView(Context context) {
        super(context);
        initView(context);
    }

    public FloatOriginalOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatOriginalOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FloatOriginalOperationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Called by every constructor, so all four build the same child tree, listeners and wave
     * animations.
     */
    private void initView(Context context) {
        // Inflated without a parent, so the root's layout_ attributes aren't applied; addView at
        // the end attaches it with this layout's default parameters.
        view = View.inflate(context, R.layout.view_float_original_operation, null);
        view.setClickable(true);
        view.setOnTouchListener(this::onTouch);

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        rlFloatOrigin = (RelativeLayout) view.findViewById(R.id.rl_float_origin);
        rlFloatWindowList = (RelativeLayout) view.findViewById(R.id.rl_float_window_list);
        rlFloatWindowNoFile = (RelativeLayout) view.findViewById(R.id.rl_float_window_no_file);
        rlPlayRecord = (RelativeLayout) view.findViewById(R.id.rl_float_play_record);
        rlStartRecord = (RelativeLayout) view.findViewById(R.id.rl_float_start_record);
        rlStopRecord = (RelativeLayout) view.findViewById(R.id.rl_float_stop_record);
        rlStopPlay = (RelativeLayout) view.findViewById(R.id.rl_float_stop_play);
        tvBack = (TextView) view.findViewById(R.id.tv_float_back);
        tvClose = (TextView) view.findViewById(R.id.tv_float_close);
        tvExpand = (TextView) view.findViewById(R.id.tv_float_expand);
        tvRecordTime = (TextView) view.findViewById(R.id.tv_float_voice_time);

        tvMyFavorite = (TextView) view.findViewById(R.id.tv_float_favorite);
        tvMyVoice = (TextView) view.findViewById(R.id.tv_float_mine_voice);
        tvVoiceTitle = (TextView) view.findViewById(R.id.tv_float_voice_title);
        tvEffectChange = (TextView) view.findViewById(R.id.tv_float_effect_change);
        tvBackgroundEffectChange = (TextView) view.findViewById(R.id.tv_float_background_effect_change);
        tvDelayTimer = (TextView)view.findViewById(R.id.tv_float_play_title);

        realTimeLayout = (RelativeLayout) view.findViewById(R.id.rl_real_time_button_layout);
        realTimeButton = (TextView) view.findViewById(R.id.tv_real_time_button);

        ivBack = (ImageView) view.findViewById(R.id.iv_float_back);
        ivExpand = (ImageView) view.findViewById(R.id.iv_float_expand);
        ivStopSoundWave = (ImageView) view.findViewById(R.id.iv_float_stop_sound_wave);
        ivStopPlaySoundWave = (ImageView) view.findViewById(R.id.iv_float_stop_play_sound_wave);

        rcbHeadline = (RoundCornerButton) view.findViewById(R.id.rcb_float_window_headline);

        lvFloat = (ListView) view.findViewById(R.id.lv_float_window);

        lrvFloatDetail = (LRecyclerView) view.findViewById(R.id.lrv_float_detail);

        lrvFloatDetail.setFooterViewHint(ResourceHelper.getString(R.string.loading_tips), ResourceHelper.getString(R.string.no_more_tips), ResourceHelper.getString(R.string.net_error_tips));


        // This replaces the method-reference listener set right after inflation; both route
        // touches to onTouch.
        view.setOnTouchListener(this);
        rlStartRecord.setOnClickListener(this);
        rlStopRecord.setOnClickListener(this);
        rlPlayRecord.setOnClickListener(this);
        rlStopPlay.setOnClickListener(this);
        ivExpand.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        tvExpand.setOnClickListener(this);
        tvMyFavorite.setOnClickListener(this);
        realTimeButton.setOnClickListener(this);
        tvMyVoice.setOnClickListener(this);
        tvEffectChange.setOnClickListener(this);
        tvBackgroundEffectChange.setOnClickListener(this);
        // The real-time button's visibility is decided once here, from the VIP and audit-mode
        // state at construction; later changes to either don't show or hide it.
        boolean isShowRealTimeButton = AccountManager.isVip() || ConfigInfo.getInstance().isAuditMode();
        realTimeLayout.setVisibility(isShowRealTimeButton ? VISIBLE : GONE);

        // Both wave images load the same drawable through the application context, so Glide ties
        // these loads to the application's lifecycle rather than to this view.
        Glide.with(MainApplication.getInstance().getApplicationContext()).load(R.drawable.play_sound_wave).placeholder(R.drawable.play_sound_wave).into(ivStopSoundWave);
        Glide.with(MainApplication.getInstance().getApplicationContext()).load(R.drawable.play_sound_wave).placeholder(R.drawable.play_sound_wave).into(ivStopPlaySoundWave);

        addView(view);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_float_start_record:            //开始录音
                AnalysisReportUtil.postEvent("2009003", "悬浮窗点击录音");
                // Only the stop-record control stays visible while recording.
                rlStartRecord.setVisibility(GONE);
                rlPlayRecord.setVisibility(GONE);
                rlStopPlay.setVisibility(GONE);
                rlStopRecord.setVisibility(VISIBLE);
                listener.onClickRecordButton();
                break;
            case R.id.rl_float_stop_record:             //停止录音
                // After recording, the panel switches to preview mode: play, both effect toggles
                // and the back text are shown; favorites, my-voice and close are hidden.
                rlStopRecord.setVisibility(GONE);
                rlPlayRecord.setVisibility(VISIBLE);
                rlStartRecord.setVisibility(GONE);
                rlStopPlay.setVisibility(GONE);
                tvMyFavorite.setVisibility(GONE);
                tvMyVoice.setVisibility(GONE);
                tvEffectChange.setVisibility(VISIBLE);
                tvBackgroundEffectChange.setVisibility(VISIBLE);
                tvClose.setVisibility(GONE);
                tvBack.setVisibility(VISIBLE);
                listener.onClickStopRecordButton();
                break;
            case R.id.rl_float_play_record:             //播放试听录音
                // Clearing isBack here lets the countdown that follows end by showing the
                // stop-play button in setDelayTimerShow.
                isBack = false;
                listener.onPlayRecordVoice();
                break;
            case R.id.rl_float_stop_play:               //停止试听录音
                listener.onStopPlay();
                playEndOrStopPlay();
                break;
            case R.id.iv_float_expand:                  //扩到图片
            case R.id.tv_float_expand:                  //扩到文字
                AnalysisReportUtil.postEvent("2009001", "显示小悬浮窗次数");
                listener.onClickExpand();
                // Resetting the shared indexes makes the next clickEffects or
                // clickBackgroundEffect call start from the first item of its list.
                effectSerial = 0;
                backgroundEffectsSerial = 0;
                break;
            case R.id.iv_float_back:                    //返回播放音效界面
                // Leaving a detail list resets paging, so the next opened anchor list starts its
                // no-more check from a count of 0.
                nowCount = 0;
                lrvFloatDetail.setNoMore(false);
                // A two-level back: from an anchor or order detail list it returns to the
                // favorites list; otherwise it leaves the list panel for the initial panel with
                // only the start-record control. Playback is stopped in both cases.
                if (lrvFloatDetail.getVisibility() == View.VISIBLE) {
                    lvFloat.setVisibility(VISIBLE);
                    lrvFloatDetail.setVisibility(GONE);
                } else {
                    rlFloatOrigin.setVisibility(VISIBLE);
                    rlFloatWindowList.setVisibility(GONE);
                    rlStopRecord.setVisibility(GONE);
                    rlPlayRecord.setVisibility(GONE);
                    rlStopPlay.setVisibility(GONE);
                    rlStartRecord.setVisibility(VISIBLE);
                }
                listener.onStopPlay();
                break;
            case R.id.tv_real_time_button:
                listener.onRealTimeButtonClick();
                break;
            case R.id.tv_float_mine_voice:              //我的语音
                AnalysisReportUtil.postEvent("2009005", "悬浮窗点击我的声音按钮");
                listener.onClickMineVoice();
                break;
            case R.id.tv_float_favorite:                //我的收藏
                AnalysisReportUtil.postEvent("2009007", "悬浮窗点击我的收藏按钮");
                listener.onClickFavorite();
                break;
            case R.id.tv_float_back:                    //返回光圈界面
                // A preview still playing is stopped first, so the play controls aren't left in
                // their stop-play state.
                if (rlStopPlay.getVisibility() == View.VISIBLE) {
                    rlStopPlay.setVisibility(GONE);
                    listener.onStopPlay();
                    playEndOrStopPlay();
                }
                // Restores the initial button set (start record, favorites, my voice, close) and
                // marks isBack so that a countdown still running won't show the stop-play button.
                isBack = true;
                tvBack.setVisibility(GONE);
                rlPlayRecord.setVisibility(GONE);
                rlStopRecord.setVisibility(GONE);
                tvEffectChange.setVisibility(GONE);
                tvBackgroundEffectChange.setVisibility(GONE);
                rlStartRecord.setVisibility(VISIBLE);
                tvMyFavorite.setVisibility(VISIBLE);
                tvMyVoice.setVisibility(VISIBLE);
                tvClose.setVisibility(VISIBLE);
                listener.onRecordBack();
                break;
            case R.id.tv_float_effect_change:
                AnalysisReportUtil.postEvent("2009004", "悬浮窗点击切换音效");
                listener.onClickEffects();
                break;
            case R.id.tv_float_background_effect_change:
                AnalysisReportUtil.postEvent("2009009", "悬浮窗点击切换背景音效次数");
                listener.onClickBackgroundEffects();
                break;
            case R.id.tv_float_close:                //退出悬浮窗
                AnalysisReportUtil.postEvent("2009010", "悬浮窗点击退出按钮");
                listener.onClickClose();
                effectSerial = 0;
                backgroundEffectsSerial = 0;
                break;
        }
    }

    /**
     * Swaps stop-play back to play only if stop-play is showing, so calling it when nothing is
     * playing changes nothing.
     */
    public void playEndOrStopPlay() {
        if (rlStopPlay.getVisibility() == View.VISIBLE) {
            rlStopPlay.setVisibility(GONE);
            rlPlayRecord.setVisibility(VISIBLE);
        }
    }

    /**
     * 点击切换音效
     */
    public BaseVoiceEffectItem clickEffects() {
        BaseVoiceEffectItem effectItem = null;
        if (floatViewPresenter == null) {
            floatViewPresenter = new FloatViewPresenter(getContext());
        }
        if (effectItems == null) {
            effectItems = new ArrayList<BaseVoiceEffectItem>();
            effectItems = FloatViewPresenter.getFloatWindowEffectList();
        }
        if (effectItems == null) {
            return  null;
        }
        if (effectSerial < effectItems.size()) {
            effectItem = effectItems.get(effectSerial);
            effectSerial ++;
            tvEffectChange.setText(effectItem.getTitle());
        } else {
            effectSerial = 0;
            tvEffectChange.setText(StringUtils.getString(R.string.default_selected));
            effectItem = new VoiceEffectItem(R.string.voice_effect_title_original, R.drawable.voice_effects_icon_1,
                    StringUtils.getString(R.string.default_voice), false, false, 50, 50);
        }
        return effectItem;
    }

    /**
     * 点击切换背景音效次数
     */
    public BaseVoiceEffectItem clickBackgroundEffect() {
        BaseVoiceEffectItem effectItem = null;
        if (floatViewPresenter == null) {
            floatViewPresenter = new FloatViewPresenter(getContext());
        }
        if (backgroundEffectItems == null) {
            backgroundEffectItems = new ArrayList<BaseVoiceEffectItem>();
            backgroundEffectItems = FloatViewPresenter.getFloatWindowBackgroundList();
        }
        if (backgroundEffectItems == null) {
            return null;
        }
        if (backgroundEffectsSerial < backgroundEffectItems.size()) {
            effectItem = backgroundEffectItems.get(backgroundEffectsSerial);
            backgroundEffectsSerial ++;
            tvBackgroundEffectChange.setText(effectItem.getTitle());

        } else {
            backgroundEffectsSerial = 0;
            tvBackgroundEffectChange.setText(StringUtils.getString(R.string.float_origin_background));
            effectItem = new VoiceEffectItem(R.string.voice_effect_title_original, R.drawable.voice_effects_icon_1, "",
                    false, false, 50, 50);
        }
        return effectItem;
    }

    /**
     * 点击我的语音
     */
    public void clickMyVoice() {
        rlFloatOrigin.setVisibility(GONE);
        rlFloatWindowList.setVisibility(VISIBLE);
        rcbHeadline.setText(StringUtils.getString(R.string.float_my_voice));
        try {
            mineVoicePresenter = new MineVoicePresenter(getContext());
            mineVoiceItems = mineVoicePresenter.getMineVoiceItems();
            if (mineVoiceItems.size() <= 0) {
                lvFloat.setVisibility(GONE);
                rlFloatWindowNoFile.setVisibility(VISIBLE);
            } else {
                lvFloat.setVisibility(VISIBLE);
                rlFloatWindowNoFile.setVisibility(GONE);
                mineVoiceAdapter = new FloatMineVoiceAdapter(mineVoiceItems, R.layout.item_float_window);
                lvFloat.setAdapter(mineVoiceAdapter);
                lvFloat.setOnItemClickListener(mineVoiceItemClick);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击我的收藏
     */
    public void clickFavorite() {
        SelfMadePresenter smPresenter = new SelfMadePresenter(getContext());
        // The activation-code request is fired with an empty callback, so nothing here waits for
        // it or uses its result.
        smPresenter.requestActivateCode(2, () -> {
        });
        rlFloatOrigin.setVisibility(GONE);
        rlFloatWindowList.setVisibility(VISIBLE);
        rcbHeadline.setText(StringUtils.getString(R.string.float_my_favorite));

        // These fields are kept after this call; clickVoicePackage later searches anchorItems and
        // orderItems by id, so it relies on clickFavorite having run first.
        detailItems = FavoriteManager.getDetailItemList();
        anchorItems = FavoriteManager.getAnchorItemList();
        orderItems = FavoriteManager.getOrderItemList();

        if (isCollectionDataNone(detailItems, anchorItems, orderItems)) {
            lvFloat.setVisibility(GONE);
            rlFloatWindowNoFile.setVisibility(VISIBLE);
        } else {
            lvFloat.setVisibility(VISIBLE);
            rlFloatWindowNoFile.setVisibility(GONE);

            if (floatListItems == null) {
                floatListItems = new ArrayList<FloatListItem>();
            }
            // Because both lists are emptied here, each size check in the loops below holds on
            // every pass, and every source item is appended once in order.
            floatDetailItems.clear();
            floatAnchorItems.clear();
            if (detailItems != null) {
                for (int i = 0; i < detailItems.size(); i ++) {
                    // The converted lists are rebuilt from the current favorites on each call.
                    if (floatDetailItems.size() <= i) {
                        VoicePackDetailItem voicePackDetailItem = detailItems.get(i);
                        FloatListItem item = new FloatListItem(voicePackDetailItem.id, voicePackDetailItem.title,
                                voicePackDetailItem.url, false, false);
                        floatDetailItems.add(item);
                    }
                }
            }
            if (anchorItems != null) {
                for (int i = 0; i < anchorItems.size(); i ++) {
                    if (floatAnchorItems.size() <= i) {
                        VoicePackAnchorItem voicePackAnchorItem = anchorItems.get(i);
                    FloatListItem item = new FloatListItem(voicePackAnchorItem.id, voicePackAnchorItem.title,
                            null, true, false);
                    floatAnchorItems.add(item);
                    }
                }
            }
            // Order items share floatAnchorItems after the anchors.
            int anchorNum = floatAnchorItems.size();
            if (orderItems != null) {
                for (int i = 0; i < orderItems.size(); i ++) {
                    // At pass i the list holds anchorNum + i entries, so the check passes and
                    // order i lands right after the anchors; with 2 anchors, order 0 goes to index
                    // 2.
                    if (floatAnchorItems.size() <= anchorNum + i) {
                        ApplyOrderItem orderItem = orderItems.get(i);
                        FloatListItem item = new FloatListItem(orderItem.id, orderItem.orderVpName,
                                null, true, true);
                        floatAnchorItems.add(item);
                    }
                }
            }

            // The final order is anchors, then orders, then details, and a new adapter is built
            // each call instead of refreshing the old one.
            floatListItems.clear();
            floatListItems.addAll(floatAnchorItems);
            floatListItems.addAll(floatDetailItems);
            favoriteAdapter = new FloatFavoriteAdapter(floatListItems, R.layout.item_float_window);
            lvFloat.setAdapter(favoriteAdapter);
            lvFloat.setOnItemClickListener(favoriteItemClick);

        }
    }

    /**
     * 判断是否还有收藏数据
     * @param detailItems
     * @param anchorItems
     * @param smItems
     * @return  true -- 数据为空      false -- 数据不为空
     */
    private boolean isCollectionDataNone(List<VoicePackDetailItem> detailItems,
                                List<VoicePackAnchorItem> anchorItems, List<ApplyOrderItem> smItems) {
        int nullCount = 0;
        if (detailItems != null && detailItems.size() != 0) {
            nullCount --;
        }
        if (anchorItems != null && anchorItems.size() != 0) {
            nullCount --;
        }
        if (smItems != null && smItems.size() != 0) {
            nullCount --;
        }
        if (nullCount == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示主播歌单或定制订单的语音列表
     */
    public void clickVoicePackage(FloatListItem item, boolean isOrder) {
        lvFloat.setVisibility(GONE);
        lrvFloatDetail.setVisibility(VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        lrvFloatDetail.setLayoutManager(linearLayoutManager);
        lrvFloatDetail.setPullRefreshEnabled(false);    //屏蔽下拉刷新
        lrvFloatDetail.setOnLoadMoreListener(loadMoreListener);

        if (!isOrder) {
            // The first anchor with the same id is used. If none matches, anchorItem keeps
            // whatever it held from an earlier call.
            for (VoicePackAnchorItem anchorItem1 : anchorItems) {
                if (anchorItem1.id == item.id) {
                    anchorItem = anchorItem1;
                    break;
                }
            }

            packDetailPresenter = new VoicePackDetailPresenter(getContext(), anchorItem);
            voicePackageDetailAdapter = new FloatVoicePackageDetailAdapter(getContext());           //端普适配器调取详情
            // The adapter stays empty until the first page arrives in this callback; later pages
            // come through loadMoreListener.
            packDetailPresenter.request(() -> {
                voicePackageDetailAdapter.setDataList(packDetailPresenter.getList());
            });
            lRecyclerViewAdapter = new LRecyclerViewAdapter(voicePackageDetailAdapter);
            lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    VoicePackDetailItem voicePackDetailItem = voicePackageDetailAdapter.getItem(position);
                    // Uses the listener without a null check; favoriteItemClick only reaches this
                    // method after its own null check.
                    listener.onFavoriteItemPlay(voicePackDetailItem.url, voicePackDetailItem.id);
                }
            });

            lrvFloatDetail.setAdapter(lRecyclerViewAdapter);
            lrvFloatDetail.setLoadMoreEnabled(true);
        } else {
            voiceOrderDetailAdapter = new FloatVoiceOrderDetailAdapter(getContext());
            ArrayList<MadeVoiceItem> madeVoiceItems = new ArrayList<MadeVoiceItem>();
            // No break here, so if several orders share the id, the last one's voices are shown;
            // if none matches, the empty list from above is shown.
            for (ApplyOrderItem orderItem : orderItems) {
                if (orderItem.id == item.id) {
                    // Assumes voiceItems is an ArrayList at runtime; any other List type would
                    // throw ClassCastException here.
                    madeVoiceItems = (ArrayList<MadeVoiceItem>) orderItem.voiceItems;
                }
            }
            voiceOrderDetailAdapter.setDataList(madeVoiceItems);
            lRecyclerViewAdapter = new LRecyclerViewAdapter(voiceOrderDetailAdapter);
            lrvFloatDetail.setAdapter(lRecyclerViewAdapter);
            lrvFloatDetail.setLoadMoreEnabled(false);
            lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    MadeVoiceItem orderItem = voiceOrderDetailAdapter.getItem(position);
                    listener.OnOrderVoiceItemClick(orderItem.sourceUrl);
                }
            });
        }
    }


    public void setListener(onOriginOperationFloatListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks the view fires on user actions. The view reports taps and item selections through
     * them and changes its list and effect panels only when its public methods are called.
     */
    public interface onOriginOperationFloatListener {
        void onClickRecordButton();
        void onClickStopRecordButton();
        void onPlayRecordVoice();
        void onStopPlay();
        void onClickExpand();
        void onRealTimeButtonClick();
        void onRecordBack();
        void onClickMineVoice();
        void onClickFavorite();
        void onClickEffects();
        void onListItemClick(String voiceUrl);
        void OnOrderVoiceItemClick(String voiceUrl);
        void onMineVoiceItemClick(String localPath);
        void onClickBackgroundEffects();
        void onClickClose();
        void onFavoriteItemPlay(String url, int id);
    }

    /**
     * 点击设置音效文件为空
     */
    public void setEffectFileNull() {
        if (effectItems != null) {
            for (int i = 0; i < effectItems.size(); i ++) {
                effectItems.get(i).setEffectsAudioFile(null);
            }
        }
    }


    /**
     * Shows the recording time formatted by StringUtil.getStringTime.
     */
    public void setTimer(int currentTime){
        tvRecordTime.setText(StringUtil.getStringTime(currentTime));
    }

    /**
     * Shows the remaining count while isOver is false. When the countdown ends, the label returns
     * to "play". The stop-play button replaces play only if the user didn't go back meanwhile; if
     * isBack was set, it is cleared and the buttons are left as the back action set them.
     */
    public void setDelayTimerShow(int countDown, boolean isOver){
        if(isOver){
            if(isBack){
                isBack = false;
                tvDelayTimer.setText(StringUtils.getString(R.string.float_play));
            } else {
                rlStopPlay.setVisibility(VISIBLE);
                rlPlayRecord.setVisibility(GONE);
                tvDelayTimer.setText(StringUtils.getString(R.string.float_play));
            }

        }else {
            tvDelayTimer.setText(String.valueOf(countDown));
        }
    }

    private float nowX, nowY;//移动后位置
    private float lastX, lastY;//按下时位置
    private float tranX, tranY;

    private float xInScreen;//手指在窗口中的绝对位置
    private float yInScreen;
    private float xDownInScreen;//手指按下时在窗口中的绝养位置
    private float yDownInScreen;
    private float xInView;//手指按下时在控件（textview）中的位置
    private float yInView;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (isAnchoring) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                /** 记录按下时手指的屏幕坐标*/
                lastX = event.getRawX();
                lastY = event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                nowX = event.getRawX();
                nowY = event.getRawY();

                updateViewPosition();
                break;

            case MotionEvent.ACTION_UP:

                if (Math.abs(xDownInScreen - xInScreen) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(yDownInScreen - yInScreen) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    /*抬起时不做处理*/
                }


                break;
        }
        return false;
    }

    private void updateViewPosition() {
        // Moves by the delta since the last event, not since DOWN. With lastX 100, nowX 130 and
        // layoutParams.x 50, the window moves to 80 and lastX becomes 130, so the next MOVE is
        // measured from 130.
        tranX = nowX - lastX;
        tranY = nowY - lastY;
        // The int cast drops the fractional part of each step's delta, so very slow drags can move
        // slightly less than the finger.
        layoutParams.x = (int) (layoutParams.x + tranX);
        layoutParams.y = (int) (layoutParams.y + tranY);
        windowManager.updateViewLayout(this, layoutParams);
        lastX = nowX;
        lastY = nowY;
    }


    /**
     * 点击Listview播放的声音
     *
     */
    AdapterView.OnItemClickListener favoriteItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Tracker.onItemClick(parent, view, position, id);
            if(listener == null) return;
            // Reads the entry from the clicked ListView's adapter, so the same position mapping as
            // the displayed floatListItems applies.
            FloatListItem item = (FloatListItem) parent.getAdapter().getItem(position);

            if (item.isAnchor) {
                if (item.isOrder) {
                    clickVoicePackage(item, true);
                } else {
                    clickVoicePackage(item, false);
                }
            } else {
                listener.onFavoriteItemPlay(item.url, item.id);
            }
        }
    };

    /**
     * 点击我的语音播放语音
     */
    AdapterView.OnItemClickListener mineVoiceItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Tracker.onItemClick(parent, view, position, id);
            AnalysisReportUtil.postEvent("2009006", "悬浮窗我的声音播放语音");
            if(listener == null) return;
            MineVoiceItem item = (MineVoiceItem) parent.getAdapter().getItem(position);
            String filePath = mineVoicePresenter.getFilePath(item);
            listener.onMineVoiceItemClick(filePath);
        }
    };

    /**
     * Loads the next anchor-list page and refreshes the adapter with the full accumulated list. If
     * a page leaves the size equal to nowCount, no new items came and the footer switches to "no
     * more". For example, with nowCount 40 and a page that returns nothing, the size stays 40, so
     * "no more" is set. nowCount then takes the new size.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // packDetailPresenter is set only for anchor lists; order lists turn load-more off, so
            // this listener only runs after an anchor list has been opened.
            packDetailPresenter.nextPage(() -> {
                voicePackageDetailAdapter.setDataList(packDetailPresenter.getList());
                lrvFloatDetail.refreshComplete(packDetailPresenter.getPageIndex());
                if (nowCount == packDetailPresenter.getList().size()) {
                    lrvFloatDetail.setNoMore(true);
                }
                nowCount = packDetailPresenter.getList().size();
            });
        }
    };
}
