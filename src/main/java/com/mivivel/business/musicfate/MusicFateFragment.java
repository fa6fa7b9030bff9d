/*
 * Shows a horizontally swiped deck of voice cards, plays each card's clip when the deck settles on
 * it, and handles card actions such as like, gift, report, profile and chat. Card taps come in
 * through musicFateListener and settled positions through stateChangeListener. Both pass work to
 * the presenter, which replies with Message objects into handleMessage, where message.what picks
 * the reaction. Paging is gated by canRequest: requestData clears it, and only a delivered page or
 * code -3 sets it again. Playback goes through playAudios, which plays a file on disk or downloads
 * it first, while a CountDownTimer writes the remaining seconds onto the card and is ended through
 * stopTimer.
 */
package com.mivivel.business.musicfate;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseFragment;
import com.mivivel.base.IView;
import com.mivivel.base.Message;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.musicfate.detailbean.MusicFateAdapter;
import com.mivivel.business.musicfate.detailbean.MusicFatePresenter;
import com.mivivel.business.musicfate.detailbean.bean.MusicFateBean;
import com.mivivel.business.musicfate.detailbean.bean.UserInfoBean;
import com.mivivel.business.musicfate.fateMine.EditPersonalInfoActivity;
import com.mivivel.business.musicfate.fateMine.MusicFateMineActivity;
import com.mivivel.business.musicfate.gift.GiftBean;
import com.mivivel.business.musicfate.gift.GiftShowView;
import com.mivivel.business.musicfate.message.MessageActivity;
import com.mivivel.business.voicepackage.VoicePackageDownloadTask;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.dialog.CommentSheetDialog;
import com.mivivel.dialog.InfoTipsDialog;
import com.mivivel.dialog.LoadingDialog;
import com.mivivel.dialog.SendGiftDialog;
import com.mivivel.dialog.UserDetailsDialog;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.imui.mvvm.activity.ChatActivity;
import com.mivivel.imui.mvvm.model.entity.UserBean;
import com.mivivel.utils.ToastUtil;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class MusicFateFragment extends BaseFragment implements View.OnClickListener, IView {

    // A fragment's request codes must fit in 16 bits, or starting the settings screen throws.
    public final static int CHANGE_FILTER_REFRESH = 1558;

    /**
     * GiftShowView draws received gifts into this container; both are created in initView.
     */
    public RelativeLayout mGiftShowContainer;

    public GiftShowView giftShowView;

    /**
     * The deck's current item is the card that handleMessage cases 9 to 11 act on, so
     * isClickCurrentItem turns taps on side cards into a scroll.
     */
    public DiscreteScrollView dsvMusicFate;
    public ImageView ivRecord, ivMore, ivPrivateChat;

    public MusicFateAdapter mAdapter;
    public MusicFatePresenter mPresenter;

    /**
     * Countdown for the clip now playing, or null when none runs; stopTimer ends and clears it
     * only while the deck is idle.
     */
    public CountDownTimer timer = null;
    /**
     * One player shared by all cards: created in onCreate, stopped in onPause and released in
     * onDestroy.
     */
    public AudioPlayer mPlayer;

    public UserDetailsDialog detailsDialog;
    public SendGiftDialog sendGiftDialog;
    public PopupWindow popupWindow;
    public LoadingDialog loadingDialog;

    /**
     * Compared in onScrollEnd so that a swipe which snaps back to the same card neither restarts
     * playback nor triggers paging.
     */
    public int scrollBeforePos; // 滑动前的position
    /**
     * False while a page request is outstanding; setData and error code -3 set it back to true.
     */
    public boolean canRequest = true;

    /**
     * Each card action first passes isClickCurrentItem, so a tap on a side card only scrolls that
     * card to the center.
     */
    public MusicFateAdapter.OnMusicFateListener musicFateListener = new MusicFateAdapter.OnMusicFateListener() {

        @Override
        public void onClickAvatar(int viewPosition, final MusicFateBean item) {
            if (!isClickCurrentItem(viewPosition)) {
                return;
            }

            UserInfoBean userInfoBean = item.userInfoBean;
            if (userInfoBean != null) {
                // A new dialog is built on every tap; its chat button leads to infoDialogListener,
                // which sends action code 9.
                detailsDialog = new UserDetailsDialog(getActivity(), userInfoBean);
                detailsDialog.setListener(infoDialogListener);
                detailsDialog.show();
            }
        }

        @Override
        public void onClickReport(int viewPosition, final MusicFateBean item) {
            if (!isClickCurrentItem(viewPosition)) {
                return;
            }

            Intent intent = new Intent(getActivity(), MusicFateReportActivity.class);
            Bundle bundle = new Bundle();
            // The whole card, not only its user info, is serialized to JSON and passed as the item
            // extra.
            String userInfoBean = JSON.toJSONString(item);
            bundle.putString("item", userInfoBean);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onClickGift(int viewPosition, final MusicFateBean item) {
            if (!isClickCurrentItem(viewPosition)) {
                return;
            }

            if (mPresenter != null) {
                if (mPresenter != null) {
                    // The card is not passed on; case 11 reads the centered card again, which is
                    // this card because isClickCurrentItem has already passed.
                    mPresenter.hasInitUserInfo(11, Message.obtain(MusicFateFragment.this));
                }
            }

        }

        @Override
        public void onClickAppreciate(int viewPosition, final MusicFateBean item) {
            if (!isClickCurrentItem(viewPosition)) {
                return;
            }

            if (mPresenter != null) {
                // With code 10, handleMessage sends a like or an unlike for the centered card,
                // chosen from its isAppreciate flag.
                mPresenter.hasInitUserInfo(10, Message.obtain(MusicFateFragment.this));
            }
        }

        @Override
        public void onChangePlayState(int viewPosition, final MusicFateBean item) {
            if (!isClickCurrentItem(viewPosition)) {
                return;
            }

            // An empty audio string, or one equal to this fixed URL, counts as a missing clip, and
            // nothing plays.
            if (item.audios.equals("https://files.example/audio") || item.audios.length() <= 0) {
                ToastUtil.show("音频文件丢失");
                return;
            }
            // Acts as a toggle: a clip that is playing is stopped together with its countdown;
            // otherwise this card's clip is played or downloaded.
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                stopTimer();
            } else {
                playAudios(item, viewPosition);
            }
        }

        @Override
        public void onClickShare(int viewPosition) {
            if (!isClickCurrentItem(viewPosition)) {
                return;
            }

            new InfoTipsDialog(getActivity()).show();
        }

        @Override
        public void onBackInitPos() {
            // Called by the adapter to jump back to the first card without a smooth scroll.
            dsvMusicFate.scrollToPosition(0);
        }
    };

    // 滑动状态监听
    public DiscreteScrollView.ScrollStateChangeListener stateChangeListener = new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {

        @Override
        public void onScrollStart(@NonNull final RecyclerView.ViewHolder currentItemHolder, final int adapterPosition) {

            // Image loading stays paused for the whole swipe and is resumed in onScrollEnd.
            Glide.with(MusicFateFragment.this.getContext()).pauseRequests();
            // 记录滑动前播放的position
            scrollBeforePos = adapterPosition;
        }

        @Override
        public void onScrollEnd(@NonNull final RecyclerView.ViewHolder currentItemHolder, final int adapterPosition) {
            // 开启图片加载
            Glide.with(MusicFateFragment.this.getContext()).resumeRequests();

            final MusicFateBean item = mAdapter.getItem(adapterPosition);
            if (item == null) {
                // 获取不到当前item依旧不做任何操作
                return;
            }

            if (mPresenter == null) {
                return;
            }
            if (scrollBeforePos == adapterPosition) {
                // 判断是否点击的同一个位置，不是的话才会相应响应播放事件
                return;
            }

            // userInfoBean为null则进行请求
            if (item.userInfoBean == null) {
                // User info is fetched the first time a card settles without any; only the first
                // element of the result is used, and the card at the same position is rebound.
                mPresenter.requestUserInfo(item.userId, new TaskCallback<List<UserInfoBean>>() {
                    @Override
                    public void onSuccess(List<UserInfoBean> items) {
                        item.userInfoBean = items.get(0);
                        mAdapter.setItemDataOnPos(adapterPosition, item);
                    }

                    @Override
                    public void onFailed(Exception exception) {
                    }
                });
            }

            // A missing clip here also stops whatever the previous card was playing, because the
            // deck has moved on.
            if (item.audios.equals("https://files.example/audio") || item.audios.length() <= 0) {
                mPlayer.stop();
                stopTimer();
                ToastUtil.show("音频文件丢失");
            } else {
                // 获取音频文件下载
                playAudioJudge(item, adapterPosition);
            }
            // With 10 cards, settling on position 6 gives 10 - 6 + 1 = 5 and does nothing, while
            // position 7 gives 4 and asks for the next page; requestData drops the call if a page
            // is still pending.
            if (mAdapter.getItemCount() - adapterPosition + 1 < 5) {
                requestData();
            }
        }

        @Override
        public void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newCurrent) {
        }
    };

    // 消息处理
    @Override
    public void handleMessage(@NonNull Message message) {
        // Message codes come from the presenter: 2 gives a list page, 1 a like or unlike, 3 a gift
        // list, 4 a sent gift, 6 and 7 open profile edit and chat, 8 to 11 are actions passed
        // through hasInitUserInfo, and negative codes are errors.
        switch (message.what) {
            case 1: {
                Object[] params = (Object[]) message.objs;
                if (params == null || mAdapter == null) {
                    return;
                }
                // objs holds the behaviour (1 like, 2 unlike) at 0 and the item position at 1,
                // matching the position given to uploadUserBehavior in case 10.
                int appreciatedNum = (int) params[0];
                mAdapter.updateBehavior(((int) message.objs[1]), appreciatedNum);
            }
            break;
            case 3: {
                final Object[] objParams = (Object[]) message.objs;
                if (objParams != null) {
                    // objs holds the gift list at 0 and the card it was requested for at 1, so the
                    // send dialog targets that card even if the deck moves.
                    List<GiftBean> giftBeans = (List<GiftBean>) objParams[0];
                    MusicFateBean musicFateBean = (MusicFateBean) objParams[1];
                    if (giftBeans == null || musicFateBean == null) {
                        return;
                    }
                    initGiftShowLayout(giftBeans, musicFateBean);
                }
                // Closes the loader opened in case 11.
                dismissLoadingDialog();
            }
            break;
            case 4: {
                Object objData = message.obj;
                if (objData == null) {
                    return;
                }
                GiftBean giftBean = (GiftBean) objData;
                // The sent gift is shown in the gift container, and the loader opened in
                // onSendClick is closed.
                giftShowView.show(giftBean);
                dismissLoadingDialog();
            }
            break;
            case 2: {
                Object objData = message.obj;
                if (objData != null) {
                    ArrayList<MusicFateBean> musicFateBeans = (ArrayList<MusicFateBean>) objData;
                    // The page goes to the adapter through setData, which also reopens canRequest.
                    setData(musicFateBeans);
                }
            }
            break;
            case 11: {
                // The loader shown here stays until the gift list arrives as code 3 or a negative
                // code closes it.
                final MusicFateBean musicFateBean = mAdapter.getItem(dsvMusicFate.getCurrentItem());
                mPresenter.requestGiftList(musicFateBean, Message.obtain(this));
                showConvertLoadingDialog();
            }
            break;
            case 8: {
                // Code 8 comes from the record button and opens the recording screen.
                AddRecordVoiceActivity.startActivity(getContext());
            }
            break;
            case 9: {
                final MusicFateBean musicFateBean = mAdapter.getItem(dsvMusicFate.getCurrentItem());
                // Reached from the private chat button or from the user details dialog; it always
                // uses the centered card.
                mPresenter.requestChatAccount(musicFateBean, Message.obtain(this));
            }
            break;
            case 10: {
                final MusicFateBean musicFateBean = mAdapter.getItem(dsvMusicFate.getCurrentItem());
                // Behaviour 2 is sent when the card is already appreciated and 1 when it is not.
                mPresenter.uploadUserBehavior(musicFateBean.id, musicFateBean.isAppreciate ? 2 : 1, musicFateBean.userId, dsvMusicFate.getCurrentItem(), musicFateBean.dataKey, Message.obtain(this));
            }
            break;
            case 6: {
                Object objData = message.obj;
                if (objData != null) {
                    UserInfoBean userInfoBean = (UserInfoBean) objData;
                    Intent intent = new Intent(getActivity(), EditPersonalInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // The profile goes to the edit screen as JSON under item, with the evpi flag
                    // set to true.
                    bundle.putString("item", JSON.toJSONString(userInfoBean));
                    bundle.putBoolean("evpi", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
            break;
            case 7: {
                Object objData = message.obj;
                if (objData != null) {
                    UserBean info = (UserBean) objData;
                    // The chat contact id is read from the id field of the centered card.
                    int userId = mAdapter.getItem(dsvMusicFate.getCurrentItem()).id;
                    ChatActivity.startWithContact(getActivity(), userId, info);
                }
                // Any open user details dialog is closed, whether or not a contact came with the
                // message.
                if (detailsDialog != null && detailsDialog.isShowing()) {
                    detailsDialog.dismiss();
                }
            }
            break;
            case -1:
                // Closes any loader and shows a generic busy message; canRequest is left as it is.
                dismissLoadingDialog();
                ToastUtil.show("服务器繁忙，请稍后再试");
                break;
            case -2:
                String text = message.str;
                // Code -2 carries its own text in str and does its dialog and toast work through a
                // post to the main thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        ToastUtil.show(text);
                    }
                });
                break;
            case -3:
                ToastUtil.show("服务器繁忙，请稍后再试");
                // Of the negative codes, only this one reopens canRequest, so later paging is not
                // blocked.
                canRequest = true;
                break;
        }
    }

    public void showMessage(@NonNull String text) {
    }

    // 刷新数据
    public void refreshDataSetChanged() {
        // Goes through the same canRequest gate, so it does nothing while a page is still loading.
        requestData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen reports through the isChange extra; when it is set, the presenter's
        // last id and the adapter list are reset before a new page is requested.
        if (data != null && requestCode == CHANGE_FILTER_REFRESH) {
            Bundle bundle = data.getExtras();
            boolean isChange = bundle.getBoolean("isChange");
            if (isChange && mAdapter != null && mPresenter != null) {
                mPresenter.resetLastId();
                mAdapter.resetList();

                requestData();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.iv_record_music_fate: {
                // The record and chat buttons do no work here; that work runs in handleMessage
                // cases 8 and 9.
                mPresenter.hasInitUserInfo(8, Message.obtain(this));
            }
            break;
            case R.id.iv_private_chat: {
                mPresenter.hasInitUserInfo(9, Message.obtain(this));
            }
            break;
            case R.id.iv_more:
                showPopupWindow(view);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound first because the player callback calls stopTimer, which reads
        // dsvMusicFate.
        setContentView(R.layout.fragment_music_fate);
        initView();

        mPlayer = new AudioPlayer();
        mPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted(boolean result) {
                // When a clip ends, its countdown is ended early, which restores the card's full
                // duration as long as the deck is idle.
                stopTimer();
            }
        });

        // requestData creates the presenter when none exists, so it has to run before
        // mPresenter.initInfo().
        requestData();

        mPresenter.initInfo();
    }

    private void initView() {
        ivRecord = (ImageView) findViewById(R.id.iv_record_music_fate);
        ivPrivateChat = (ImageView) findViewById(R.id.iv_private_chat);
        ivRecord.setOnClickListener(this);
        ivPrivateChat.setOnClickListener(this);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        ivMore.setOnClickListener(this);

        dsvMusicFate = (DiscreteScrollView) findViewById(R.id.dsv_music_fate);
        mAdapter = new MusicFateAdapter(getContext());
        mAdapter.setListener(musicFateListener);
        dsvMusicFate.setAdapter(mAdapter);
        // 设置下方展示个数
        dsvMusicFate.setOffscreenItems(3);
        // 滑动时 两侧的item大小和中间的有差异
        dsvMusicFate.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.0f)
                // 两边所占占比
                .setMinScale(0.9f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());

        // 设置滑动的方向
        dsvMusicFate.setOrientation(DSVOrientation.HORIZONTAL);
        // 设置滑动效果
        dsvMusicFate.setItemTransitionTimeMillis(100);
        // 滑动停下的Listener
        dsvMusicFate.addScrollStateChangeListener(stateChangeListener);
        // 禁止Item切换动画
        dsvMusicFate.setItemAnimator(null);
        // 越过Item的最小速度
        dsvMusicFate.setSlideOnFlingThreshold(500);

        // 初始化礼物显示的Item样式
        mGiftShowContainer = (RelativeLayout) findViewById(R.id.rl_gift_container);
        // Gifts delivered in case 4 are drawn into this container.
        giftShowView = new GiftShowView(getContext(), mGiftShowContainer);
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            // Frees the player's resources before the fragment is torn down.
            mPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mPlayer != null) {
            // Leaving the screen silences the clip and ends the countdown, so the card shows its
            // full duration again.
            mPlayer.stop();
            stopTimer();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        BaseActivity.isBackground = false;
    }

    private boolean isClickCurrentItem(int clickItemPosition) {
        if (dsvMusicFate == null) {
            return false;
        }
        int currentPosition = dsvMusicFate.getCurrentItem();
        if (currentPosition != clickItemPosition) {
            // 如果不是当前item 就滚动过去 并且将当前点击事件拦截
            dsvMusicFate.smoothScrollToPosition(clickItemPosition);
            return false;
        } else {
            return true;
        }
    }

    public UserDetailsDialog.onChatListener infoDialogListener = new UserDetailsDialog.onChatListener() {
        @Override
        public void onChat() {
            mPresenter.hasInitUserInfo(9, Message.obtain(MusicFateFragment.this));
        }
    };

    /**
     * Hands the page to the adapter and reopens canRequest so the next prefetch can fire.
     */
    private void setData(ArrayList<MusicFateBean> data) {
        if (mAdapter == null) {
            mAdapter = new MusicFateAdapter(getContext());
        }
        mAdapter.setList(data);
        canRequest = true;
    }

    private void showCommentDialog() {
        new CommentSheetDialog(getContext()).show();
    }

    private void showPopupWindow(View view) {
        //加载布局文件。
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popup_music_fate_more, null);
        LinearLayout llNews, llMine, llSet;
        llNews = popupView.findViewById(R.id.ll_news);
        llSet = popupView.findViewById(R.id.ll_set);
        llMine = popupView.findViewById(R.id.ll_mine);
        llNews.setOnClickListener(this::onPopItemClick);
        llSet.setOnClickListener(this::onPopItemClick);
        llMine.setOnClickListener(this::onPopItemClick);
        //创建PopUpWindow对象。
        if (popupWindow == null) {
            // The window is built once and reused; focusable true lets it take touches, and the
            // background drawable lets a touch outside close it.
            popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
        }
        // Places the popup 93 dp to the left of and 7 dp below the anchor, converted to pixels.
        popupWindow.showAsDropDown(view, SizeUtils.dp2px(-93), SizeUtils.dp2px(7));
    }


    private void onPopItemClick(View view) {
        if (view == null || popupWindow == null) {
            return;
        }

        // The popup closes before any screen is opened.
        popupWindow.dismiss();
        switch (view.getId()) {
            case R.id.ll_news: {
                // 消息
                MessageActivity.startActivity(getContext());
            }
            break;
            case R.id.ll_set: {
                // 设置
                Intent intent = new Intent(getContext(), MusicFateSetActivity.class);
                // Started for a result so that onActivityResult can reload the deck when the
                // filters changed.
                startActivityForResult(intent, CHANGE_FILTER_REFRESH);
            }
            break;
            case R.id.ll_mine: {
                // 我的
                Intent intent = new Intent(getContext(), MusicFateMineActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    /*音频播放处理***/
    private void playAudioJudge(final MusicFateBean item, final int adapterPosition) {
        // RecyclerView throws if adapter changes arrive while it is computing a layout, so
        // playback, which updates the card, is posted until after the layout in that case.
        if (dsvMusicFate.isComputingLayout()) {
            dsvMusicFate.post(new Runnable() {
                @Override
                public void run() {
                    playAudios(item, adapterPosition);
                }
            });
        } else {
            playAudios(item, adapterPosition);
        }
    }

    private void startCountDown(final int viewPosition, final int totalTime) {
        // For example, playTime 15 gives a 15000 ms timer that ticks once per second; each tick
        // writes the remaining whole seconds, truncated, onto the card at viewPosition.
        timer = new CountDownTimer(totalTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mAdapter != null) {
                    mAdapter.updateItemDuration(viewPosition, (int) (millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                // On finish the card gets back its full playTime and status 4; this also runs when
                // stopTimer calls it directly.
                MusicFateBean item = mAdapter.getItem(viewPosition);
                if (item != null) {
                    mAdapter.updateItemDuration(viewPosition, item.playTime);
                    mAdapter.updatePlayStatus(viewPosition, 4);
                }

                // cancel stops further ticks when this is reached early through stopTimer.
                cancel();
            }
        };
        timer.start();
    }

    private void stopTimer() {
        // While the deck is still scrolling, nothing is stopped and the reference is kept, so a
        // later call made while idle can still end the timer.
        if (timer != null && dsvMusicFate.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            timer.onFinish();
            timer = null;
        }
    }

    private void playAudios(MusicFateBean item, int viewPosition) {
        // The local path depends only on the item id, so a clip downloaded once is played from
        // disk after that.
        String filePath = AudioFileManager.getFateDownloadFilePath(item.id);
        // Any earlier countdown is ended first when the deck is idle, so a new timer does not run
        // alongside it.
        stopTimer();
        if (FileUtils.isFileExists(filePath)) {
            mPlayer.play(filePath);
            startCountDown(viewPosition, item.playTime);
            mAdapter.updatePlayStatus(viewPosition, 3);
        } else {
            // Todo 判断item的url参数是否为空
            final TaskStatus downloadAudioTask = new VoicePackageDownloadTask(item.audios, filePath);
            downloadAudioTask.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String filePath) {
                    // A clip that is still playing is stopped, with its countdown, before the
                    // downloaded file plays.
                    if (mPlayer.isPlaying()) {
                        mPlayer.stop();
                        stopTimer();
                    }
                    mPlayer.play(filePath);
                    startCountDown(viewPosition, item.playTime);
                    mAdapter.updatePlayStatus(viewPosition, 3);
                }

                @Override
                public void onFailed(Exception exception) {
                    // On failure only a toast is shown, and the card keeps status 5.
                    ToastUtil.show("此条音频有误，播放失败");
                }
            });
            ThreadPoolFactory.getThreadPool().execute(downloadAudioTask);

            mAdapter.updatePlayStatus(viewPosition, 5);
        }
    }


    private void showConvertLoadingDialog() {
        // One loader is created on first use and reused for the gift list and gift send requests.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // 礼物显示样式
    private void initGiftShowLayout(final List<GiftBean> data, final MusicFateBean musicFateBean) {
        // A new send dialog is built for every gift list; the list and the card are captured, so a
        // send uses them even if the deck has moved.
        sendGiftDialog = new SendGiftDialog(getActivity(), data);
        sendGiftDialog.setListener(new SendGiftDialog.Listener() {
            @Override
            public void onSendClick(int position) {
                if (mPresenter == null) {
                    return;
                }

                // Sends the chosen gift with the card's userId, dataKey and id; the loader stays
                // up until case 4 or a negative code closes it.
                mPresenter.requestSendGift(data.get(position), musicFateBean.userId, musicFateBean.dataKey, musicFateBean.id, Message.obtain(MusicFateFragment.this));
                showConvertLoadingDialog();
            }
        });
        sendGiftDialog.show();
    }

    // 请求数据
    private synchronized void requestData() {
        // synchronized keeps the check-and-clear of canRequest and the creation of the presenter
        // from running twice at once; the page comes back as code 2.
        if (mPresenter == null) {
            mPresenter = new MusicFatePresenter();
        }
        if (canRequest) {
            canRequest = false;
            mPresenter.requestFateVoices(Message.obtain(this));
        }
    }

}
