/*
 * Shows one voice package: the anchor item arrives as JSON in the "item" intent extra, fills the
 * header and creates a VoicePackDetailPresenter, and after every first request, refresh or
 * load-more the presenter's whole list is copied into VoicePackDetailAdapter. The adapter's button
 * listener plays a clip from its cached file, or downloads it first, and remembers the last
 * started item and holder so only one row keeps the stop icon. Sharing stops playback, makes sure
 * the same cached file exists, then switches to the target app and starts AutoSendService with the
 * file path. The anchor's favorite and appreciate states are drawn as compound drawables in the
 * header, and appreciate results come back from the presenter through onFinish.
 */
package com.mivivel.voice.business.voicepackage.detail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.base.BaseDialog;
import com.mivivel.voice.base.BasePresenter;
import com.mivivel.voice.base.recyclerview.RecyclerViewHolder;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.autosend.AutoSendService;
import com.mivivel.voice.business.favorite.FavoriteManager;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.business.voicepackage.VoicePackageDownloadTask;
import com.mivivel.voice.business.voicepackage.anchor.VoicePackAnchorItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.dialog.LoadingDialog;
import com.mivivel.voice.dialog.MineShareDialog;
import com.mivivel.voice.dialog.UsingTutorialDialog;
import com.mivivel.voice.factory.ThreadPoolFactory;
import com.mivivel.voice.utils.AnalysisReportUtil;
import com.mivivel.voice.utils.FileUtil;
import com.mivivel.voice.utils.PackageUtil;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.ToastUtil;

/**
 * Description: 主播声音详情页面
 */
public class VoicePackDetailActivity extends BaseActivity implements View.OnClickListener, BasePresenter.OnEventCallback {
    private ImageView ivAnchorIcon;
    private TextView tvAnchorName;
    private TextView tvAnchorContentCount;
    private TextView tvAppreciate;
    private TextView tvFavorite;
    private TextView tvShare;
    private TextView tvTutorial;
    private TextView tvPackageAuthor;
    private ImageView ivInfringeButton;
    private LRecyclerView lRecyclerView;
    private RelativeLayout rlCommonTop;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private VoicePackDetailAdapter adapter;
    /**
     * List size recorded after the previous load-more, starting at 0; a load-more that leaves the
     * size equal to it marks the list as having no more data.
     */
    private int nowCount = 0;
    private VoicePackDetailPresenter presenter;
    /**
     * Created on the first play click, so it stays null until then; every release or stop below
     * checks for null first.
     */
    private AudioPlayer audioPlayer;
    /**
     * Parsed from the "item" extra; without that extra it stays null and presenter is never
     * created.
     */
    private VoicePackAnchorItem anchorItem;
    private ImageView ivBack;
    /**
     * Built by the first showLoading(true) and reused after that.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_pack_detail);

        updateStatusBarWithTransparent();
        tvAnchorName = findViewById(R.id.tv_voice_pack_name);
        tvAnchorContentCount = findViewById(R.id.tv_voice_pack_count);
        tvAppreciate = findViewById(R.id.tv_appreciate);
        tvFavorite = findViewById(R.id.tv_favorite);
        tvPackageAuthor = findViewById(R.id.tv_package_author);
        tvShare = findViewById(R.id.tv_share_app);
        tvTutorial = findViewById(R.id.tv_detail_right_button);
        ivAnchorIcon = findViewById(R.id.iv_voice_pack_icon);
        ivBack = findViewById(R.id.package_detail_left_button);
        ivInfringeButton = findViewById(R.id.iv_infringe_button);


        // All six header buttons go through the single onClick switch below, which dispatches on
        // the view id.
        ivBack.setOnClickListener(this);
        tvTutorial.setOnClickListener(this);
        ivInfringeButton.setOnClickListener(this);
        tvAppreciate.setOnClickListener(this);
        tvFavorite.setOnClickListener(this);
        tvShare.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        lRecyclerView = findViewById(R.id.lrv_detail);
        lRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new VoicePackDetailAdapter(this);
        adapter.setListener(buttonClickListener);
        // The row adapter is wrapped, and the wrapper rather than adapter is what gets installed
        // on the LRecyclerView.
        recyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        lRecyclerView.setOnLoadMoreListener(loadMoreListener);
        lRecyclerView.setOnRefreshListener(refreshListener);

        lRecyclerView.setAdapter(recyclerViewAdapter);

        lRecyclerView.setFooterViewHint("正在加载中", "我也是有底线的~", "网络错误");
        // The whole header and the presenter depend on this extra; without it the header stays as
        // laid out and presenter stays null.
        if(getIntent() != null && getIntent().getExtras() != null) {
            String itemString = getIntent().getExtras().getString("item");
            if (itemString != null) {
                anchorItem = JSON.parseObject(itemString, VoicePackAnchorItem.class);
                presenter = new VoicePackDetailPresenter(this, anchorItem);
                // The stored favorite status is read before drawing, so only the highlighted case
                // needs setting here; the not-favorite look is left as the layout has it.
                anchorItem.isFavorite = presenter.updateAnchorFavoriteStatus();
                if (anchorItem.isFavorite) {
                    Drawable drawable = getDrawable(R.drawable.ic_voice_package_anchor_favorite_highlight);
                    // setCompoundDrawables draws nothing for a drawable without bounds, so each
                    // drawable in this class gets its intrinsic-size bounds first.
                    drawable.setBounds(0,0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    tvFavorite.setCompoundDrawables(drawable, null, null, null);
                    tvFavorite.setText(R.string.favorite_status_yes);
                }
                tvAnchorName.setText(anchorItem.title);
                tvPackageAuthor.setText(String.format(StringUtils.getString(R.string.voice_package_author), anchorItem.title));
                tvAnchorContentCount.setText(String.format(StringUtils.getString(R.string.voice_package_content_count), anchorItem.packageCount));
                // iconURL is a path joined to a fixed host prefix; the corner radius is 2 dp
                // converted to pixels.
                Glide.with(ivAnchorIcon).load("https://voice.example" + anchorItem.iconURL).apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(2)))).into(ivAnchorIcon);

                // First page; the callback replaces the adapter data with the presenter's full
                // list.
                presenter.request(() -> {
                    adapter.setDataList(presenter.getList());
                });
            }
        }
        if (presenter != null) {
            // The appreciate state is only queried here and is drawn later, when the presenter
            // calls onFinish.
            presenter.isAppreciate(this);
        }
    }

    /**
     * A single listener instance serves every row, so the two fields below are shared across all
     * rows.
     */
    private VoicePackDetailAdapter.onDetailButtonClickListener buttonClickListener = new VoicePackDetailAdapter.onDetailButtonClickListener() {

        // The item that most recently started playing, and its holder; they are used to reset that
        // row's icon when a different item starts.
        private VoicePackDetailItem detailItem;
        private RecyclerViewHolder detailHolder;
        @Override
        public void onPlayClick(RecyclerViewHolder holder, VoicePackDetailItem item) {
            AnalysisReportUtil.postEvent("2008007", "点击语音包详情语音播放次数");

            // Items without a url do nothing when play is tapped.
            if (item.url != null) {
                if (audioPlayer == null) {
                    audioPlayer = new AudioPlayer();
                }
                // Tapping the row whose isPlay is true stops the player instead of starting
                // another clip.
                if(item.isPlay) {
                    audioPlayer.stop();
                } else {
                    // The cache path is keyed by item id, and doShare uses the same path, so one
                    // download serves both playback and sharing.
                    String filePath = AudioFileManager.getDownloadFilePath(item.id);
                    // The listener is set anew on every play, so its callbacks capture this row's
                    // item and holder.
                    audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                        @Override
                        public void onStart() {
                            item.isPlay = true;
                            adapter.updatePlayButtonStatus(holder, item);
                            // Ids are compared so that restarting the same item does not clear the
                            // flag just set; a different earlier item is cleared and redrawn,
                            // leaving one stop icon.
                            if(detailItem != null && detailHolder != null && item.id != detailItem.id) {
                                detailItem.isPlay = false;
                                adapter.updatePlayButtonStatus(detailHolder, detailItem);
                            }
                            detailItem = item;
                            detailHolder = holder;
                            // Hides the dialog shown during a download; onStart is where the
                            // download path ends its wait.
                            showLoading(false);
                        }

                        @Override
                        public void onCompleted() {
                            item.isPlay = false;
                            adapter.updatePlayButtonStatus(holder, item);
                        }
                    });
                    // A cached file plays at once; otherwise the file is downloaded first and the
                    // loading dialog covers the wait.
                    if(FileUtil.isFileExistence(filePath)) {
                        Log.i("TAG", "current voice package is exist");
                        audioPlayer.play(filePath);
                    } else {
                        showLoading(true);
                        VoicePackageDownloadTask task = new VoicePackageDownloadTask("https://voice.example" + item.url, filePath);
                        task.setCallback(new TaskCallback<String>() {
                            @Override
                            public void onSuccess(String filePath) {
                                // When getMediaPlayerId() is 0 or less, the player is stopped and
                                // the last started item is cleared, with a full list redraw,
                                // before the new file plays.
                                if(audioPlayer.getMediaPlayerId() <= 0) {
                                    audioPlayer.stop();
                                    if (detailItem != null) {
                                        detailItem.isPlay = false;
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                audioPlayer.play(filePath);
                            }

                            @Override
                            public void onFailed(Exception e) {
                                // A failed download only hides the loading dialog and shows a
                                // toast; no play flag was set, so no icon changes.
                                showLoading(false);
                                ToastUtil.show("下载失败，请稍后重试");
                            }
                        });
                        // Play downloads run on getSingleThread(), while share downloads in
                        // doShare use getThreadPool().
                        ThreadPoolFactory.getSingleThread().execute(task);
                    }
                }
            }
        }

        @Override
        public void onFavoriteClick(VoicePackDetailItem item, int mPosition) {
            // The adapter has already flipped isFavorite before calling this, so true means the
            // tap just made it a favorite.
            if (item.isFavorite) {
                /** 添加收藏 **/
                AnalysisReportUtil.postEvent("2008008", "点击语音包详情语音收藏");
                FavoriteManager.addDetailItemToFavorite(item);
            } else {
                /** 取消收藏 **/
                AnalysisReportUtil.postEvent("2008009", "点击语音包详情语音取消收藏");
                FavoriteManager.removeDetailItemFromFavorite(item);
            }
        }

        @Override
        public void onShareClick(VoicePackDetailItem item, int type) {
            AnalysisReportUtil.postEvent("2008010", "点击语音包详情语音分享");
            // If the tutorial dialog preference is false, the share only goes ahead from the
            // dialog's onIKnowClick; closing the dialog any other way shares nothing.
            if(!PreferencesUtil.getUsingDialogSelectedStatus()) {
                UsingTutorialDialog usingTutorialDialog = new UsingTutorialDialog(BaseDialog.getActivity(), true, true);
                usingTutorialDialog.show();
                usingTutorialDialog.setOnClickListener(new UsingTutorialDialog.OnClickListener() {
                    @Override
                    public void onIKnowClick() {
                        doShare(item, type);
                    }
                });
            } else {
                doShare(item, type);
            }
        }

        @Override
        public void onSendClick() {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.package_detail_left_button:
                // The player is released before the page closes, so playback does not outlive it.
                if (audioPlayer != null) {
                    audioPlayer.release();
                }
                this.dismiss();
                break;
            case R.id.tv_favorite:
                // Both branches read the state from before the tap; the flag is flipped only after
                // the storage call and the icon update.
                if(anchorItem.isFavorite) { // 取消收藏
                    FavoriteManager.removeAnchorItemFromFavorite(anchorItem);
                    Drawable drawable = getDrawable(R.drawable.ic_voice_package_anchor_favorite);
                    drawable.setBounds(0,0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    tvFavorite.setCompoundDrawables(drawable, null, null, null);
                    tvFavorite.setText(R.string.favorite_status_no);
                } else {    // 收藏
                    FavoriteManager.addAnchorItemToFavorite(anchorItem);
                    Drawable drawable = getDrawable(R.drawable.ic_voice_package_anchor_favorite_highlight);
                    drawable.setBounds(0,0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    tvFavorite.setCompoundDrawables(drawable, null, null, null);
                    tvFavorite.setText(R.string.favorite_status_yes);
                }
                anchorItem.isFavorite = !anchorItem.isFavorite;
                break;
            case R.id.tv_share_app:
                MineShareDialog shareDialog = new MineShareDialog(this);
                shareDialog.show();
                break;
            case R.id.tv_appreciate:
                // The result arrives asynchronously through onFinish, which redraws the icon.
                presenter.onAppreciate(this);
                break;
            case R.id.tv_detail_right_button:
                Intent intent = new Intent(this, UsingTutorialActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_infringe_button:
                Intent intentInfringe = new Intent(this, VoicePackageInfringeActivity.class);
                startActivity(intentInfringe);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hardware back releases the player as well, matching the top-left back button.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    /**
     * A hide request before any dialog was created does nothing.
     */
    private void showLoading(boolean show) {
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        if(show) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        } else {
            if(loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Order matters: the volume toast, then the switch to the target app by package name, then
     * AutoSendService is started through the application instance with the path under the
     * "filepath" key.
     */
    private void sendVoice(String packageName, String filePath) {
        ToastUtil.show("请将声音调大，否则影响使用效果!");
        PackageUtil.gotoPackgae(packageName);
        Intent autoSendIntent = new Intent(VoicePackDetailActivity.this, AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath", filePath);
        autoSendIntent.putExtras(bundle);
        BaseApplication.getInstance().startService(autoSendIntent);
    }

    private void doShare(VoicePackDetailItem item, int type) {
        // Playback is stopped so the clip being sent is not also playing locally.
        if(audioPlayer != null) {
            audioPlayer.stop();
        }
        String packageName;
        String filePath = AudioFileManager.getDownloadFilePath(item.id);
        // type 0 selects the first package name and any other value selects the second, so only 0
        // and 1 are expected.
        if(type == 0) { // 微信
            packageName = "com.tencent.mm";
        } else {  //qq
            packageName = "com.tencent.mobileqq";
        }
        // An uncached clip is downloaded first and sent from the success callback; a failed
        // download sends nothing and shows nothing.
        if(!FileUtil.isFileExistence(filePath)) {
            VoicePackageDownloadTask task = new VoicePackageDownloadTask("https://voice.example" + item.url, filePath);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String downloadedPath) {
                    // The path the task was given is sent, which is the same cached path the play
                    // path checks.
                    sendVoice(packageName, filePath);
                }

                @Override
                public void onFailed(Exception e) {
                }
            });
            ThreadPoolFactory.getThreadPool().execute(task);
        } else {
            sendVoice(packageName, filePath);
        }
    }

    /***
     * 回调函数
     * @param action 0 显示未赞赏图标, 1 显示已赞赏图标
     * @param msg 非空时弹出提示
     */
    @Override
    public void onFinish(int action, String msg) {
        // Actions other than 0 and 1 leave the icon unchanged. msg must not be null because
        // isEmpty is called on it; an empty string shows no toast.
        switch (action) {
            case 0:
                Drawable drawable = getDrawable(R.drawable.ic_voice_package_detail_appreciate);
                drawable.setBounds(0,0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                tvAppreciate.setCompoundDrawables(drawable, null, null, null);
                break;
            case 1:
                Drawable drawableHighLight = getDrawable(R.drawable.ic_voice_package_detail_appreciate_hightlight);
                drawableHighLight.setBounds(0,0, drawableHighLight.getMinimumWidth(),drawableHighLight.getMinimumHeight());
                tvAppreciate.setCompoundDrawables(drawableHighLight, null, null, null);
                break;
            default:
                break;
        }
        if(!msg.isEmpty()) {
            ToastUtil.show(msg);
        }
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The list comes from presenter.lastPage, and refreshComplete receives the presenter's
            // page index.
            presenter.lastPage(() -> {
                adapter.setDataList(presenter.getList());
                lRecyclerView.refreshComplete(presenter.getPageIndex());
            });
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            presenter.nextPage(() -> {
                adapter.setDataList(presenter.getList());
                lRecyclerView.refreshComplete(presenter.getPageIndex());
                // 条数没有增加时视为已无更多数据
                if(nowCount == presenter.getList().size()) {
                    lRecyclerView.setNoMore(true);
                }
                nowCount = presenter.getList().size();
            });
        }
    };
}
