/*
 * Floating overlay panel for recording a voice clip, playing it back, cycling through voice and
 * background effects, and browsing the user's own recordings or favorites. Every button tap goes
 * through onClick, which switches the visible sub-panels and forwards the action to the
 * onOriginOperationFloatListener; the owner then calls back into the public click and set methods
 * to fill lists, advance effects or update timers. Dragging anywhere on the inflated layout moves
 * the whole overlay by rewriting layoutParams and passing them to the WindowManager. The owner
 * must assign layoutParams and call setListener before use, and the two static effect counters are
 * shared by every instance.
 */
package com.mivivel.voice.business.floatwindow;

import android.annotation.SuppressLint;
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
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.effects.VoiceEffectItem;
import com.mivivel.voice.business.favorite.FavoriteManager;
import com.mivivel.voice.business.floatwindow.FloatViewSetting.FloatViewPresenter;
import com.mivivel.voice.business.mine.minevoice.MineVoiceItem;
import com.mivivel.voice.business.mine.minevoice.MineVoicePresenter;
import com.mivivel.voice.business.voicepackage.anchor.VoicePackAnchorItem;
import com.mivivel.voice.business.voicepackage.detail.VoicePackDetailItem;
import com.mivivel.voice.business.voicepackage.detail.VoicePackDetailPresenter;
import com.mivivel.voice.utils.AnalysisReportUtil;
import com.mivivel.voice.utils.StringUtil;
import com.mivivel.voice.widget.button.RoundCornerButton;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The touch listener only moves the window and returns false, so taps still reach the child click
 * listeners.
 */
@SuppressLint("ClickableViewAccessibility")
public class FloatOriginalOperationView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener{

    /**
     * Inflated content that holds every child view; it is attached to this RelativeLayout, and
     * this outer view is what updateViewLayout repositions.
     */
    private View view;
    private TextView tvBack, tvClose, tvExpand, tvRecordTime, tvMyFavorite, tvMyVoice, tvEffectChange, tvVoiceTitle, tvDelayTimer, tvBackgroundEffectChange;
    private ImageView ivBack, ivExpand, ivStopSoundWave, ivStopPlaySoundWave;
    private RoundCornerButton rcbHeadline;
    private WindowManager windowManager;
    /**
     * Assigned by the owner, not here, and must be the same params used to add this view to the
     * window, because updateViewPosition changes x and y on it in place.
     */
    public WindowManager.LayoutParams layoutParams;
    private RelativeLayout rlFloatOrigin, rlStopRecord, rlStartRecord, rlPlayRecord, rlFloatWindowList, rlFloatWindowNoFile, rlStopPlay;
    private ListView lvFloat;
    private LRecyclerView lrvFloatDetail;
    private FloatMineVoiceAdapter mineVoiceAdapter;
    private FloatFavoriteAdapter favoriteAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private FloatVoicePackageDetailAdapter voicePackageDetailAdapter;
    private VoicePackDetailPresenter packDetailPresenter;
    private FloatViewPresenter floatViewPresenter;
    /**
     * When null, onClick ignores every tap, including the ones that only change visibility.
     */
    private onOriginOperationFloatListener listener;
    /**
     * Static, so the position in the voice-effect list is shared across instances and survives
     * re-creating the view; it is reset only by close, expand, or wrapping past the end.
     */
    private static int effectSerial = 0;
    /**
     * Same rule as effectSerial, applied to the background effect list.
     */
    private static int backgroundEffectsSerial = 0;
    private ArrayList<FloatListItem> floatListItems;
    private ArrayList<MineVoiceItem> mineVoiceItems;
    private ArrayList<VoiceEffectItem> effectItems, backgroundEffectItems;
    private ArrayList<VoicePackDetailItem> detailItems;
    /**
     * Rebuilt on each clickFavorite call; these two lists are merged into floatListItems, with
     * anchors first.
     */
    private ArrayList<FloatListItem> floatDetailItems = new ArrayList<>();
    private ArrayList<FloatListItem> floatAnchorItems = new ArrayList<>();
    private ArrayList<VoicePackAnchorItem> anchorItems;
    /**
     * Voice package chosen in clickVoicePackage; it keeps the previous value if no favorite anchor
     * matches the clicked id.
     */
    private VoicePackAnchorItem anchorItem;
    private MineVoicePresenter mineVoicePresenter;
    /**
     * Only lastX/lastY and nowX/nowY take part in dragging; tranX/tranY hold the per-event delta.
     */
    private float xInScreen, yInScreen, xDownInScreen, yDownInScreen, xInView, yInView, lastX, lastY, nowX, nowY, tranX, tranY;
    /**
     * isBack is set when the user leaves playback through the back text and tells
     * setDelayTimerShow not to reopen the stop-play panel.
     */
    private boolean isAnchoring = false, isBack = false;

    /**
     * Paging for the voice-package detail list; it uses the presenter and adapter created by the
     * latest clickVoicePackage call, so it can only fire after that call.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            packDetailPresenter.nextPage(() -> {
                voicePackageDetailAdapter.setDataList(packDetailPresenter.getList());
                // Passing the current page index lets the recycler end its loading footer for the
                // page that was just appended.
                lrvFloatDetail.refreshComplete(packDetailPresenter.getPageIndex());
            });
        }
    };

    /**
     * All four constructors build the same content through initView, whatever attributes are
     * passed.
     */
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
     * Inflates the layout, caches every child view, wires all click targets to onClick, and starts
     * the animated sound-wave images before adding the content as the only child.
     */
    private void initView(Context context) {
        view = View.inflate(context, R.layout.view_float_original_operation, null);
        view.setClickable(true);
        view.setOnTouchListener(this::onTouch);

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        rlFloatOrigin = (RelativeLayout) view.findViewById(R.id.rl_float_origin);
        rlFloatWindowList = view.findViewById(R.id.rl_float_window_list);
        rlFloatWindowNoFile = view.findViewById(R.id.rl_float_window_no_file);
        rlPlayRecord = view.findViewById(R.id.rl_float_play_record);
        rlStartRecord = view.findViewById(R.id.rl_float_start_record);
        rlStopRecord = view.findViewById(R.id.rl_float_stop_record);
        rlStopPlay = view.findViewById(R.id.rl_float_stop_play);
        tvBack = (TextView) view.findViewById(R.id.tv_float_back);
        tvClose = (TextView) view.findViewById(R.id.tv_float_close);
        tvExpand = (TextView) view.findViewById(R.id.tv_float_expand);
        tvRecordTime = (TextView) view.findViewById(R.id.tv_float_voice_time);
        tvMyFavorite = (TextView) view.findViewById(R.id.tv_float_favorite);
        tvMyVoice = (TextView) view.findViewById(R.id.tv_float_mine_voice);
        tvVoiceTitle = view.findViewById(R.id.tv_float_voice_title);
        tvEffectChange = view.findViewById(R.id.tv_float_effect_change);
        tvBackgroundEffectChange = view.findViewById(R.id.tv_float_background_effect_change);
        tvDelayTimer = view.findViewById(R.id.tv_float_play_title);
        ivBack = (ImageView) view.findViewById(R.id.iv_float_back);
        ivExpand = (ImageView) view.findViewById(R.id.iv_float_expand);
        ivStopSoundWave = view.findViewById(R.id.iv_float_stop_sound_wave);
        ivStopPlaySoundWave = view.findViewById(R.id.iv_float_stop_play_sound_wave);
        rcbHeadline = (RoundCornerButton) view.findViewById(R.id.rcb_float_window_headline);
        lvFloat = (ListView) view.findViewById(R.id.lv_float_window);
        lrvFloatDetail = view.findViewById(R.id.lrv_float_detail);

        // This second registration replaces the lambda set above with the same onTouch handler.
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
        tvMyVoice.setOnClickListener(this);
        tvEffectChange.setOnClickListener(this);
        tvBackgroundEffectChange.setOnClickListener(this);
        // Glide is bound to the application context rather than this view's context, so the image
        // loads are not tied to an activity lifecycle.
        Glide.with(MainApplication.getInstance().getApplicationContext())
                .load(R.drawable.play_sound_wave).placeholder(R.drawable.play_sound_wave).into(ivStopSoundWave);
        Glide.with(MainApplication.getInstance().getApplicationContext())
                .load(R.drawable.play_sound_wave).placeholder(R.drawable.play_sound_wave).into(ivStopPlaySoundWave);
        addView(view);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Each case switches which sub-panel is visible and then notifies the listener; the start,
        // stop, play and stop-play panels are kept so that only one of them shows at a time.
        switch (v.getId()) {
            case R.id.rl_float_play_record:
                isBack = false;
                listener.onPlayRecordVoice();
                break;
            case R.id.tv_float_favorite:
                AnalysisReportUtil.postEvent("2009007", "悬浮窗点击我的收藏按钮");
                listener.onClickFavorite();
                break;
            case R.id.tv_float_mine_voice:
                AnalysisReportUtil.postEvent("2009005", "悬浮窗点击我的声音按钮");
                listener.onClickMineVoice();
                break;
            // Two-level back: from a voice-package detail list it returns to the favorites list,
            // otherwise it leaves the list area and restores the idle record screen.
            case R.id.iv_float_back:
                if (lrvFloatDetail.getVisibility() == View.VISIBLE) {
                    lvFloat.setVisibility(View.VISIBLE);
                    lrvFloatDetail.setVisibility(View.GONE);
                } else {
                    rlFloatOrigin.setVisibility(View.VISIBLE);
                    rlFloatWindowList.setVisibility(View.GONE);
                    rlStopRecord.setVisibility(View.GONE);
                    rlPlayRecord.setVisibility(View.GONE);
                    rlStopPlay.setVisibility(View.GONE);
                    rlStartRecord.setVisibility(View.VISIBLE);
                }
                break;
            // Leaving the recorded-clip screen first stops any playback in progress, then restores
            // the idle controls and hides the effect buttons.
            case R.id.tv_float_back:
                if (rlStopPlay.getVisibility() == View.VISIBLE) {
                    rlStopPlay.setVisibility(View.GONE);
                    listener.onStopPlay();
                    playEndOrStopPlay();
                }
                isBack = true;
                tvBack.setVisibility(View.GONE);
                rlPlayRecord.setVisibility(View.GONE);
                rlStopRecord.setVisibility(View.GONE);
                tvEffectChange.setVisibility(View.GONE);
                tvBackgroundEffectChange.setVisibility(View.GONE);
                rlStartRecord.setVisibility(View.VISIBLE);
                tvMyFavorite.setVisibility(View.VISIBLE);
                tvMyVoice.setVisibility(View.VISIBLE);
                tvClose.setVisibility(View.VISIBLE);
                listener.onRecordBack();
                break;
            case R.id.tv_float_close:
                AnalysisReportUtil.postEvent("2009010", "悬浮窗点击退出按钮");
                listener.onClickClose();
                // Resetting the shared counters makes the next session start from the first effect
                // again.
                effectSerial = 0;
                backgroundEffectsSerial = 0;
                break;
            case R.id.tv_float_expand:
            case R.id.iv_float_expand:
                AnalysisReportUtil.postEvent("2009001", "显示小悬浮窗次数");
                listener.onClickExpand();
                effectSerial = 0;
                backgroundEffectsSerial = 0;
                break;
            case R.id.tv_float_effect_change:
                AnalysisReportUtil.postEvent("2009004", "悬浮窗点击切换音效");
                listener.onClickEffects();
                break;
            case R.id.tv_float_background_effect_change:
                AnalysisReportUtil.postEvent("2009009", "悬浮窗点击切换背景音效次数");
                listener.onClickBackgroundEffects();
                break;
            // Shows only the stop-record panel while recording is under way.
            case R.id.rl_float_start_record:
                AnalysisReportUtil.postEvent("2009003", "悬浮窗点击录音");
                rlStartRecord.setVisibility(View.GONE);
                rlPlayRecord.setVisibility(View.GONE);
                rlStopPlay.setVisibility(View.GONE);
                rlStopRecord.setVisibility(View.VISIBLE);
                listener.onClickRecordButton();
                break;
            // After recording, favorites and my-voice are swapped out for the effect buttons, and
            // close is replaced by back.
            case R.id.rl_float_stop_record:
                rlStopRecord.setVisibility(View.GONE);
                rlPlayRecord.setVisibility(View.VISIBLE);
                rlStartRecord.setVisibility(View.GONE);
                rlStopPlay.setVisibility(View.GONE);
                tvMyFavorite.setVisibility(View.GONE);
                tvMyVoice.setVisibility(View.GONE);
                tvEffectChange.setVisibility(View.VISIBLE);
                tvBackgroundEffectChange.setVisibility(View.VISIBLE);
                tvClose.setVisibility(View.GONE);
                tvBack.setVisibility(View.VISIBLE);
                listener.onClickStopRecordButton();
                break;
            case R.id.rl_float_stop_play:
                listener.onStopPlay();
                playEndOrStopPlay();
                break;
        }
    }

    /**
     * Only acts while the stop-play panel is shown, so a second call, or a call after back already
     * hid it, changes nothing.
     */
    public void playEndOrStopPlay() {
        if (rlStopPlay.getVisibility() == View.VISIBLE) {
            rlStopPlay.setVisibility(View.GONE);
            rlPlayRecord.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the next voice effect in a cycle that ends with a default entry and updates the
     * button label. For a list of three: calls return items 0, 1 and 2, the fourth call resets the
     * counter and returns a new default item labeled with the default string, and the fifth
     * returns item 0. Returns null if the presenter supplies no list.
     */
    public VoiceEffectItem clickEffects() {
        if (floatViewPresenter == null) {
            floatViewPresenter = new FloatViewPresenter(getContext());
        }

        if (effectItems == null) {
            effectItems = new ArrayList<>();
            // Loaded once and cached; later calls reuse the same list objects, which
            // setEffectFileNull relies on.
            effectItems = FloatViewPresenter.getFloatWindowEffectList();
        }

        if (effectItems == null) {
            return null;
        }

        VoiceEffectItem item;
        if (effectSerial < effectItems.size()) {
            item = effectItems.get(effectSerial);
            effectSerial ++;
            tvEffectChange.setText(item.getTitle());
        } else {
            effectSerial = 0;
            tvEffectChange.setText(StringUtils.getString(R.string.default_selected));
            // The default entry is built fresh on each wrap, not taken from the list.
            item = new VoiceEffectItem("原声", 50, 50);
        }
        return item;
    }

    /**
     * Same cycle as clickEffects but over the background list, with its own shared counter and its
     * own default label.
     */
    public VoiceEffectItem clickBackgroundEffect() {
        if (floatViewPresenter == null) {
            floatViewPresenter = new FloatViewPresenter(getContext());
        }

        if (backgroundEffectItems == null) {
            backgroundEffectItems = new ArrayList<>();
            backgroundEffectItems = FloatViewPresenter.getFloatWindowBackgroundList();
        }

        if (backgroundEffectItems == null) {
            return null;
        }

        VoiceEffectItem item;
        if (backgroundEffectsSerial < backgroundEffectItems.size()) {
            item = backgroundEffectItems.get(backgroundEffectsSerial);
            backgroundEffectsSerial ++;
            tvBackgroundEffectChange.setText(item.getTitle());
        } else {
            backgroundEffectsSerial = 0;
            tvBackgroundEffectChange.setText(StringUtils.getString(R.string.float_origin_background));
            item = new VoiceEffectItem("原声", 50, 50);
        }
        return item;
    }

    /**
     * Switches to the list area and shows the user's recordings, or the empty panel when there are
     * none.
     */
    public void clickMyVoice() {
        rlFloatOrigin.setVisibility(View.GONE);
        rlFloatWindowList.setVisibility(View.VISIBLE);
        rcbHeadline.setText(StringUtils.getString(R.string.float_my_voice));

        // If loading throws IOException, the list area stays open but its contents are left as
        // they were from the previous call.
        try {
            mineVoicePresenter = new MineVoicePresenter(getContext());
            mineVoiceItems = mineVoicePresenter.getMineVoiceItems();
            if (mineVoiceItems.size() <= 0) {
                lvFloat.setVisibility(View.GONE);
                rlFloatWindowNoFile.setVisibility(View.VISIBLE);
            } else {
                lvFloat.setVisibility(View.VISIBLE);
                rlFloatWindowNoFile.setVisibility(View.GONE);
                mineVoiceAdapter = new FloatMineVoiceAdapter(mineVoiceItems, R.layout.item_float_window);
                lvFloat.setAdapter(mineVoiceAdapter);
                lvFloat.setOnItemClickListener(mineVoiceItemClick);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows favorites as one list, with favorited voice packages (anchors) first and single voice
     * items after them.
     */
    public void clickFavorite() {
        rlFloatOrigin.setVisibility(View.GONE);
        rlFloatWindowList.setVisibility(View.VISIBLE);
        rcbHeadline.setText(StringUtils.getString(R.string.float_my_favorite));

        detailItems = FavoriteManager.getDetailItemList();
        anchorItems = FavoriteManager.getAnchorItemList();
        // The empty panel appears only when both sources are null; empty but non-null lists
        // produce a visible, empty list.
        if (detailItems == null && anchorItems == null) {
            lvFloat.setVisibility(View.GONE);
            rlFloatWindowNoFile.setVisibility(View.VISIBLE);
        } else {
            lvFloat.setVisibility(View.VISIBLE);
            rlFloatWindowNoFile.setVisibility(View.GONE);

            if (floatListItems == null) {
                floatListItems = new ArrayList<>();
            }

            // floatDetailItems and floatAnchorItems are rebuilt from the source lists on every
            // call, so removed or reordered favorites are reflected.
            floatDetailItems.clear();
            floatAnchorItems.clear();
            if (detailItems != null) {
                for (int i = 0; i < detailItems.size(); i ++) {
                    // Because the list was just cleared, this size check holds for every index, so
                    // every source item is converted.
                    if (floatDetailItems.size() <= i) {
                        VoicePackDetailItem loopItem = detailItems.get(i);
                        FloatListItem floatListItem = new FloatListItem(loopItem.id, loopItem.title, loopItem.url, false);
                        floatDetailItems.add(floatListItem);
                    }
                }
            }

            if (anchorItems != null) {
                for (int i = 0; i < anchorItems.size(); i ++) {
                    if (floatAnchorItems.size() <= i) {
                        VoicePackAnchorItem loopItem = anchorItems.get(i);
                        // Anchor entries carry no URL; selecting one opens the package detail list
                        // instead of playing audio.
                        FloatListItem item = new FloatListItem(loopItem.id, loopItem.title, null, true);
                        floatAnchorItems.add(item);
                    }
                }
            }

            floatListItems.clear();
            floatListItems.addAll(floatAnchorItems);
            floatListItems.addAll(floatDetailItems);
            // A new adapter is built on each call rather than refreshing the old one.
            favoriteAdapter = new FloatFavoriteAdapter(floatListItems, R.layout.item_float_window);
            lvFloat.setAdapter(favoriteAdapter);
            lvFloat.setOnItemClickListener(favoriteItemClick);
        }
    }

    /**
     * Matches the clicked favorite to its anchor by id, then replaces the favorites list with a
     * paged recycler of that package's items.
     */
    public void clickVoicePackage(FloatListItem item) {
        for (VoicePackAnchorItem loopItem : anchorItems) {
            if (loopItem.id == item.id) {
                anchorItem = loopItem;
                break;
            }
        }

        lvFloat.setVisibility(View.GONE);
        lrvFloatDetail.setVisibility(View.VISIBLE);
        packDetailPresenter = new VoicePackDetailPresenter(getContext(), anchorItem);
        voicePackageDetailAdapter = new FloatVoicePackageDetailAdapter(getContext());
        // The request is asynchronous; the adapter stays empty until the callback supplies the
        // first page.
        packDetailPresenter.request(() -> voicePackageDetailAdapter.setDataList(packDetailPresenter.getList()));
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        lrvFloatDetail.setLayoutManager(manager);
        lrvFloatDetail.setOnLoadMoreListener(loadMoreListener);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(voicePackageDetailAdapter);
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                VoicePackDetailItem item = (VoicePackDetailItem) voicePackageDetailAdapter.getItem(position);
                // Detail items play through the same callback as single favorites, passing the
                // item's URL and id.
                listener.onFavoriteItemPlay(item.url, item.id);
            }
        });
        lrvFloatDetail.setAdapter(lRecyclerViewAdapter);
    }

    public void setListener(onOriginOperationFloatListener listener) {
        this.listener = listener;
    }

    /**
     * The raw timer value is formatted by StringUtil before display.
     */
    public void setTimer(int timer) {
        tvRecordTime.setText(StringUtil.getStringTime(timer));
    }

    /**
     * While counting, the number is shown as-is. On completion, if back was pressed during the
     * countdown, only the label resets and the flag is cleared; otherwise the panel switches from
     * play to stop-play.
     */
    public void setDelayTimerShow(int time, boolean isComplete) {
        if (isComplete) {
            if (isBack) {
                isBack = false;
                tvDelayTimer.setText(StringUtils.getString(R.string.float_play));
            } else {
                rlStopPlay.setVisibility(View.VISIBLE);
                rlPlayRecord.setVisibility(View.GONE);
                tvDelayTimer.setText(StringUtils.getString(R.string.float_play));
            }
        } else {
            tvDelayTimer.setText(String.valueOf(time));
        }
    }

    /**
     * Clears the audio file on each cached voice effect item; background effect items are not
     * touched.
     */
    public void setEffectFileNull() {
        if (effectItems != null) {
            for (int i = 0; i < effectItems.size(); i ++) {
                effectItems.get(i).setEffectsAudioFile(null);
            }
        }
    }

    /**
     * Callbacks through which the owner performs the real recording, playback and window actions
     * that onClick and the list item clicks request.
     */
    public interface onOriginOperationFloatListener {
        void onClickClose();

        void onClickExpand();

        void onClickEffects();

        void onClickBackgroundEffects();

        void onClickMineVoice();

        void onClickFavorite();

        void onClickStopRecordButton();

        void onFavoriteItemPlay(String url, int voicePackId);

        void onListItemClick(final String filePath);

        void onMineVoiceItemClick(String filePath);

        void onStopPlay();

        void onClickRecordButton();

        void onRecordBack();

        void onPlayRecordVoice();
    }

    /**
     * Resolves the tapped recording to a file path with the presenter created in clickMyVoice, so
     * it depends on that call having run.
     */
    AdapterView.OnItemClickListener mineVoiceItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AnalysisReportUtil.postEvent("2009006", "悬浮窗我的声音播放语音");
            if (listener != null) {
                MineVoiceItem item = (MineVoiceItem) parent.getAdapter().getItem(position);
                listener.onMineVoiceItemClick(mineVoicePresenter.getFilePath(item));
            }
        }
    };

    AdapterView.OnItemClickListener favoriteItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener == null) {
                return;
            }
            // Items come from the adapter, so positions match the merged anchors-then-details
            // order built in clickFavorite.
            FloatListItem item = (FloatListItem) parent.getAdapter().getItem(position);
            if (item.isAnchor) {
                clickVoicePackage(item);
            } else {
                listener.onFavoriteItemPlay(item.url, item.id);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While isAnchoring is true every touch is consumed and the window cannot be dragged.
        if (isAnchoring) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based, so the drag delta does not change as the
                // window itself moves.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                nowX = event.getRawX();
                nowY = event.getRawY();
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(xDownInScreen - xInScreen) <= ViewConfiguration.get(getContext()).getScaledTouchSlop() &&Math.abs(yDownInScreen - yInScreen) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                }
                break;
        }
        // Returning false lets clicks on child views still fire after a short press.
        return false;
    }

    /**
     * Moves the window by the pointer delta since the last event. Example: lastX 100 and nowX 112
     * give tranX 12, so layoutParams.x goes up by 12 and lastX becomes 112. The compound
     * assignment truncates the float sum to int, so x 10 plus 2.7 becomes 12.
     */
    private void updateViewPosition() {
        tranX = nowX - lastX;
        tranY = nowY - lastY;
        layoutParams.x += tranX;
        layoutParams.y += tranY;
        windowManager.updateViewLayout(FloatOriginalOperationView.this, layoutParams);
        lastX = nowX;
        lastY = nowY;
    }
}
