/*
 * Shows one voice package: a header with the anchor's title, author, item count and icon, a paged
 * list of voice items, and favorite, appreciate and share buttons. The anchor arrives as a JSON
 * string in the "item" intent extra, and VoicePackDetailPresenter loads pages whose callbacks hand
 * presenter.getList() to VoicePackDetailAdapterV2. Share targets live in a preferences list that
 * readAPP turns into icons before the adapter is built, and deleteAPP compacts that list when an
 * app is gone. Sharing stops playback, downloads the voice file when it is not cached, then opens
 * the target app and starts AutoSendService with the file path.
 */
package com.mivivel.business.voicepackage.detail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.bytedance.applog.tracker.Tracker;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseDialog;
import com.mivivel.base.BasePresenter;
import com.mivivel.base.recyclerview.RecyclerViewHolder;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.business.dub.selfmade.SelfMadePresenter;
import com.mivivel.business.favorite.FavoriteManager;
import com.mivivel.business.mine.minevoice.Icon;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.business.voicepackage.VoicePackageDownloadTask;
import com.mivivel.business.voicepackage.anchor.VoicePackAnchorItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.dialog.LoadingDialog;
import com.mivivel.dialog.MineShareDialog;
import com.mivivel.dialog.UsingTutorialDialog;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.FileUtil;
import com.mivivel.utils.PackageUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own OnEventCallback: the presenter's isAppreciate and onAppreciate calls
 * receive this activity, and onFinish updates the appreciate icon from the code they report.
 */
public class VoicePackDetailActivity extends BaseActivity implements View.OnClickListener, BasePresenter.OnEventCallback {

    private TextView tvAnchorName;
    private TextView tvAnchorContentCount;
    private TextView tvAppreciate;
    private TextView tvFavorite;
    private TextView tvPackageAuthor;
    private TextView tvShare;
    private TextView tvTutorial;

    private ImageView ivAnchorIcon;
    private ImageView ivBack;

    private ImageView ivInfringeButton;
    private RelativeLayout rlCommonTop;

    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter recyclerViewAdapter;
    private VoicePackDetailAdapterV2 adapter;
    private VoicePackDetailPresenter presenter;
    private VoicePackAnchorItem anchorItem;
    private AudioPlayer audioPlayer;

    private VoicePackDetailItem playItem;
    private RecyclerViewHolder playHolder;

    private String filepath;
    /**
     * Voice item stored by the adapter's onSendClick(item); onShareClick(String) shares this
     * field, so it must be set before a share by package name.
     */
    private VoicePackDetailItem item;
    private LoadingDialog loadingDialog;

    /**
     * List size after the last load-more, used to detect a page that added nothing. Only
     * loadMoreListener updates it.
     */
    private int nowCount = 0;

    // 分享时显示列表
    private List<Icon> iconList = new ArrayList<>();
    /**
     * Preferences name for the share-target list: "appsum" is the slot count and "app1" to
     * "app{appsum}" hold package names, with the last slot holding "more" as readAPP seeds it.
     */
    private static final String applist = "user_share_app_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_pack_detail);
        updateStatusBarWithTransparent();

        initView();
    }

    private void initView() {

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

        ivBack.setOnClickListener(this);
        tvTutorial.setOnClickListener(this);
        ivInfringeButton.setOnClickListener(this);
        tvAppreciate.setOnClickListener(this);
        tvFavorite.setOnClickListener(this);
        tvShare.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        lRecyclerView = findViewById(R.id.lrv_detail);
        lRecyclerView.setLayoutManager(manager);

        // 展示分享图标
        try {
            // Must run before the adapter is created below, because the adapter is given iconList.
            // If getApplicationIcon throws, the exception is only logged and iconList keeps the
            // icons added so far, without the trailing "more" entry.
            readAPP();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        adapter = new VoicePackDetailAdapterV2(this, iconList);
        adapter.setListener(buttonClickListener);

        recyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        lRecyclerView.setOnLoadMoreListener(loadMoreListener);
        lRecyclerView.setOnRefreshListener(refreshListener);
        lRecyclerView.setAdapter(recyclerViewAdapter);
        lRecyclerView.setFooterViewHint(
                ResourceHelper.getString(R.string.loading_tips),
                ResourceHelper.getString(R.string.no_more_tips),
                ResourceHelper.getString(R.string.net_error_tips));

        // The presenter, header and list are set up only when the "item" extra is present.
        if (null != getIntent() && null != getIntent().getExtras()) {
            String itemStr = getIntent().getExtras().getString("item");
            if (null != itemStr) {
                anchorItem = JSON.parseObject(itemStr, VoicePackAnchorItem.class);
                presenter = new VoicePackDetailPresenter(this, anchorItem);
                // The stored favorite state replaces the parsed one. Only the favorite case
                // changes the button; otherwise it keeps the icon and text the layout gives it.
                anchorItem.isFavorite = presenter.updateAnchorFavoriteStatus();
                if (anchorItem.isFavorite) {
                    Drawable bnKeyLeftImgDrawable = getDrawable(R.drawable.ic_voice_package_anchor_favorite_highlight);
                    // setCompoundDrawables needs explicit bounds, so each swapped icon is sized to
                    // its minimum width and height; the same pattern recurs for every icon change
                    // below.
                    bnKeyLeftImgDrawable.setBounds(0, 0, bnKeyLeftImgDrawable.getMinimumWidth(),
                            bnKeyLeftImgDrawable.getMinimumHeight());
                    tvFavorite.setCompoundDrawables(bnKeyLeftImgDrawable, null, null, null);
                    tvFavorite.setText(R.string.favorite_status_yes);
                }

                tvAnchorName.setText(anchorItem.title);
                tvPackageAuthor.setText(String.format(StringUtils.getString(R.string.voice_package_author), anchorItem.packageAuthor));
                tvAnchorContentCount.setText(String.format(StringUtils.getString(R.string.voice_package_content_count),
                        anchorItem.packageCount));

                // Glide loads the icon from its URL and rounds its corners by 2dp converted to
                // pixels.
                Glide.with(ivAnchorIcon)
                        .load(anchorItem.iconURL)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(2))))
                        .into(ivAnchorIcon);

                // The first page replaces the adapter's data when the request completes.
                presenter.request(() -> {
                    adapter.setDataList(presenter.getList());
                });
            }
        }
        // Requires the presenter created in the block above. The activity is passed as the
        // callback, so the appreciate state arrives in onFinish.
        presenter.isAppreciate(this);
    }

    @Override
    public void onClick(View view) {
        // Reports the click to the AppLog tracker before it is handled.
        Tracker.onClick(view);
        switch (view.getId()) {
            case R.id.package_detail_left_button :
                // Playback is released before the screen closes.
                adapter.releasePlayer();
                dismiss();
                break;
            case R.id.iv_infringe_button:
                Intent i_infringe = new Intent(this, VoicePackageInfringeActivity.class);
                startActivity(i_infringe);
                break;
            case R.id.tv_detail_right_button:
                Intent intent = new Intent(this, UsingTutorialActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_appreciate:
                presenter.onAppreciate(this);
                break;
            case R.id.tv_favorite:
                // Branches on the state before the click; the flag is flipped at the end of this
                // case, after the favorites store and the button have been updated.
                if (anchorItem.isFavorite) {
                    FavoriteManager.removeAnchorItemFromFavorite(anchorItem);
                    Drawable bnKeyLeftImgDrawable = getDrawable(R.drawable.ic_voice_package_anchor_favorite);
                    bnKeyLeftImgDrawable.setBounds(0, 0, bnKeyLeftImgDrawable.getMinimumWidth(),
                            bnKeyLeftImgDrawable.getMinimumHeight());
                    tvFavorite.setCompoundDrawables(bnKeyLeftImgDrawable, null, null, null);
                    tvFavorite.setText(R.string.favorite_status_no);
                } else {
                    FavoriteManager.addAnchorItemToFavorite(anchorItem);
                    Drawable bnKeyLeftImgDrawable = getDrawable(R.drawable.ic_voice_package_anchor_favorite_highlight);
                    bnKeyLeftImgDrawable.setBounds(0, 0, bnKeyLeftImgDrawable.getMinimumWidth(),
                            bnKeyLeftImgDrawable.getMinimumHeight());
                    tvFavorite.setCompoundDrawables(bnKeyLeftImgDrawable, null, null, null);
                    tvFavorite.setText(R.string.favorite_status_yes);
                }
                anchorItem.isFavorite = !anchorItem.isFavorite;
                break;
            case R.id.tv_share_app:
                new MineShareDialog(this).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The player is released after the default back handling has run.
        adapter.releasePlayer();
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads through lastPage. A null list means the request failed: a
            // toast shows and the current items stay. On success playback stops before the data is
            // replaced. refreshComplete gets the page index in both outcomes.
            presenter.lastPage(() -> {
                ArrayList<VoicePackDetailItem> list = presenter.getList();
                if (list == null) {
                    ToastUtil.show(R.string.toast_net_not_good);
                } else {
                    adapter.stopPlayer();
                    adapter.setDataList(list);
                }
                lRecyclerView.refreshComplete(presenter.getPageIndex());
            });
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Example: with 20 items and nowCount 20, a page that adds nothing leaves the size at
            // 20, so setNoMore(true); if the size grows to 40, nowCount becomes 40 for the next
            // comparison. Neither the first request nor a refresh sets nowCount, so the first
            // load-more compares against 0.
            presenter.nextPage(() -> {
                adapter.setDataList(presenter.getList());
                lRecyclerView.refreshComplete(presenter.getPageIndex());
                if (nowCount == presenter.getList().size()) {
                    // 数量没有增加时, 标记为没有更多数据
                    lRecyclerView.setNoMore(true);
                }
                nowCount = presenter.getList().size();
            });
        }
    };

    /**
     * Receives row actions from VoicePackDetailAdapterV2: sending, loading state, per-item
     * favorite and share, and removal of a share target.
     */
    private VoicePackDetailAdapterV2.onDetailButtonClickListener buttonClickListener = new VoicePackDetailAdapterV2.onDetailButtonClickListener() {

        private RecyclerViewHolder detailHolder;
        private VoicePackDetailItem detailItem;

        @Override
        public void onSendClick() {
        }

        @Override
        public void onSendClick(VoicePackDetailItem itemtemp) {
            // Stores the item in the activity field so a later onShareClick(String) shares it,
            // then asks SelfMadePresenter for an activation code of type 1; the completion
            // callback does nothing.
            item = itemtemp;
            SelfMadePresenter presenter = new SelfMadePresenter(VoicePackDetailActivity.this);
            presenter.requestActivateCode(1, () -> {
            });
        }

        @Override
        public void toShowLoading(boolean isShow) {
            showLoading(isShow);
        }

        @Override
        public void onFavoriteClick(VoicePackDetailItem item, int position) {
            // item.isFavorite is read as the state to apply: true adds the item and posts event
            // 2008008, false removes it.
            if (item.isFavorite) {
                AnalysisReportUtil.postEvent("2008008", "\u70b9\u51fb\u8bed\u97f3\u5305\u8be6\u60c5\u8bed\u97f3\u6536\u85cf");
                FavoriteManager.addDetailItemToFavorite(item);
            } else {
                FavoriteManager.removeDetailItemFromFavorite(item);
            }
        }

        @Override
        public void onShareClick(VoicePackDetailItem item, int position) {
            AnalysisReportUtil.postEvent("2008009", "\u70b9\u51fb\u8bed\u97f3\u5305\u8be6\u60c5\u8bed\u97f3\u5206\u4eab");
            if (!PreferencesUtil.getUsingDialogSelectedStatus()) {
                UsingTutorialDialog usingTutorialDialog = new UsingTutorialDialog(BaseDialog.getActivity(), true, true);
                usingTutorialDialog.show();
                usingTutorialDialog.setOnClickListener(new UsingTutorialDialog.OnClickListener() {
                    @Override
                    public void onIKnowClick() {
                        doShare(item, position);
                    }
                });
            } else {
                doShare(item, position);
            }
        }

        @Override
        public void onShareClick(String packageName) {
            // Same flow keyed by package name, with event 2008010; it shares the activity's item
            // field rather than an item passed in.
            AnalysisReportUtil.postEvent("2008010", "\u70b9\u51fb\u8bed\u97f3\u5305\u8be6\u60c5\u8bed\u97f3\u5206\u4eab");
            if (!PreferencesUtil.getUsingDialogSelectedStatus()) {
                UsingTutorialDialog usingTutorialDialog = new UsingTutorialDialog(VoicePackDetailActivity.this,
                        true, true);
                usingTutorialDialog.show();
                usingTutorialDialog.setOnClickListener(new UsingTutorialDialog.OnClickListener() {
                    @Override
                    public void onIKnowClick() {
                        doShare(item, packageName);
                    }
                });
            } else {
                doShare(item, packageName);
            }
        }

        @Override
        public void deleteAPP(int delpoint) {
            Integer i;
            Integer temppos = delpoint + 1;
            Integer appsum = PreferencesUtil.getPreferences(applist, "appsum", 0);
            String temp;
            if (appsum > 1) {
                for (i = temppos; i < appsum; i++) {
                    temp = PreferencesUtil.getPreferences(applist, "app" + (i + 1), "");
                    PreferencesUtil.setPreferences(applist, "app" + i.toString(), temp);
                }
                PreferencesUtil.setPreferences(applist, "appsum", appsum - 1);
            }
        }
    };

    private void showLoading(boolean isShow) {
        // The fade transition is applied on every call, whether showing or hiding.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        if (isShow) {
            // The dialog is created once and reused; hiding does nothing if it was never created
            // or is already hidden.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * 发送声音
     *
     * @param packageName 目标应用包名
     * @param filePath    音频文件路径
     * @param voiceId     音频id
     */
    private void sendVoice(String packageName, String filePath, int voiceId) {
        // Shows a volume tip, switches to the target app through PackageUtil, then starts
        // AutoSendService via the application context with "filepath" and "voiceId" extras.
        ToastUtil.show(R.string.toast_louder_tips);
        PackageUtil.gotoPackgae(packageName);
        Intent intent = new Intent(this, AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath", filePath);
        bundle.putInt("voiceId", voiceId);
        intent.putExtras(bundle);
        BaseApplication.getInstance().startService(intent);
    }

    /**
     * Share index 0 picks the com.tencent.mm package and any other index com.tencent.mobileqq.
     * Playback stops first. A file already at AudioFileManager's path for item.id is sent at once;
     * otherwise VoicePackageDownloadTask fetches item.url to that path on the shared thread pool
     * and sends on success, while a failed download sends nothing and shows nothing.
     */
    private void doShare(VoicePackDetailItem item, int shareIndex) {
        adapter.stopPlayer();
        String voiceFilePath = AudioFileManager.getDownloadFilePath(item.id);
        String packageName;
        if (shareIndex == 0) {
            packageName = "com.tencent.mm";
        } else {
            packageName = "com.tencent.mobileqq";
        }
        if (!FileUtil.isFileExistence(voiceFilePath)) {
            VoicePackageDownloadTask task = new VoicePackageDownloadTask(item.url, voiceFilePath);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    sendVoice(packageName, voiceFilePath, item.id);
                }

                @Override
                public void onFailed(Exception e) {
                }
            });
            ThreadPoolFactory.getThreadPool().execute(task);
        } else {
            sendVoice(packageName, voiceFilePath, item.id);
        }
    }

    /**
     * Same download-or-send flow as the index overload, with the target package given directly.
     */
    private void doShare(VoicePackDetailItem item, String packageName) {
        adapter.stopPlayer();
        String voiceFilePath = AudioFileManager.getDownloadFilePath(item.id);
        if (!FileUtil.isFileExistence(voiceFilePath)) {
            VoicePackageDownloadTask task = new VoicePackageDownloadTask(item.url, voiceFilePath);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    sendVoice(packageName, voiceFilePath, item.id);
                }

                @Override
                public void onFailed(Exception e) {
                }
            });
            ThreadPoolFactory.getThreadPool().execute(task);
        } else {
            sendVoice(packageName, voiceFilePath, item.id);
        }
    }

    @Override
    public void onFinish(int code, String message) {
        switch (code) {
            case 0:
                Drawable bnKeyLeftImgDrawable = getDrawable(R.drawable.ic_voice_package_detail_appreciate);
                bnKeyLeftImgDrawable.setBounds(0, 0, bnKeyLeftImgDrawable.getMinimumWidth(),
                        bnKeyLeftImgDrawable.getMinimumHeight());
                tvAppreciate.setCompoundDrawables(bnKeyLeftImgDrawable, null, null, null);
                break;
            case 1:
                bnKeyLeftImgDrawable = getDrawable(R.drawable.ic_voice_package_detail_appreciate_hightlight);
                bnKeyLeftImgDrawable.setBounds(0, 0, bnKeyLeftImgDrawable.getMinimumWidth(),
                        bnKeyLeftImgDrawable.getMinimumHeight());
                tvAppreciate.setCompoundDrawables(bnKeyLeftImgDrawable, null, null, null);
                break;
            default:
                break;
        }

        if (!message.isEmpty()) {
            ToastUtil.show(message);
        }
    }

    // 读取列表
    public void readAPP() throws PackageManager.NameNotFoundException {
        // Only slots 1 to appsum-1 are read, because the last slot holds "more"; a "more" icon is
        // appended after the loop instead.
        Drawable moreIcon = getDrawable(R.drawable.ic_voice_package_detail_send_more);
        Icon moreAPP = new Icon("more", moreIcon);
        Drawable QQIcon;
        Drawable WeChatIcon;
        Drawable icon;
        Context context = BaseApplication.getInstance().getBaseContext();
        Integer temppos = 1;
        // An appsum of 2 or less, including 0 when nothing is stored yet, resets the list to the
        // defaults in the else branch.
        Integer appsum = PreferencesUtil.getPreferences(applist, "appsum", 0);
        if (appsum > 2) {
            // With more than four slots and ads to be shown, the list is cut to four slots with
            // "more" in the fourth, overwriting what app4 held, so at most three app icons come
            // before it.
            if (appsum > 4 && AdManager.getInstance().isNeedShowAD()) {
                PreferencesUtil.setPreferences(applist, "appsum", 4);
                PreferencesUtil.setPreferences(applist, "app4", "more");
                appsum = 4;
            }
            String packageName;

            while (temppos < appsum) {
                packageName = PreferencesUtil.getPreferences(applist, "app" + temppos.toString(), "");
                // The two default packages are matched by name before the installed check, so
                // their bundled icons show whether or not the apps are installed.
                if (packageName.equals("com.tencent.mobileqq")) {
                    QQIcon = getDrawable(R.drawable.share_voice_qq);
                    iconList.add(new Icon(packageName, QQIcon));
                } else if (packageName.equals("com.tencent.mm")) {
                    WeChatIcon = getDrawable(R.drawable.share_voice_weixin);
                    iconList.add(new Icon(packageName, WeChatIcon));
                } else if (!PackageUtil.hasInstalled(context, packageName)) {
                    if (packageName.equals("more")) {
                        break;
                    }
                    // 删除未安装的应用后, 同一位置是后移上来的下一项
                    deleteAPP(temppos - 1);
                    continue;
                } else {
                    // getApplicationIcon can throw NameNotFoundException, which readAPP passes on
                    // to its caller.
                    icon = getPackageManager().getApplicationIcon(packageName);
                    iconList.add(new Icon(packageName, icon));
                }
                temppos++;
            }
            icon = getDrawable(R.drawable.ic_voice_package_detail_send_more);
            // 更新列表
            iconList.add(new Icon("more", icon));
        } else {
            // Seeds three slots, the two default packages and "more", and shows the same three
            // icons.
            PreferencesUtil.setPreferences(applist, "appsum", 3);
            PreferencesUtil.setPreferences(applist, "app1", "com.tencent.mobileqq");
            PreferencesUtil.setPreferences(applist, "app2", "com.tencent.mm");
            PreferencesUtil.setPreferences(applist, "app3", "more");
            QQIcon = getDrawable(R.drawable.share_voice_qq);
            iconList.add(new Icon("com.tencent.mobileqq", QQIcon));
            WeChatIcon = getDrawable(R.drawable.share_voice_weixin);
            iconList.add(new Icon("com.tencent.mm", WeChatIcon));
            icon = getDrawable(R.drawable.ic_voice_package_detail_send_more);
            iconList.add(new Icon("more", icon));
        }
    }

    /**
     * Removes the share target at zero-based delpoint, which is slot delpoint+1, by copying each
     * later slot one position down and lowering appsum. Example: appsum 3 (app1, app2, app3
     * "more"), deleteAPP(0) copies app2 into app1 and app3 into app2, and appsum becomes 2. The
     * old last slot keeps its value but falls outside the count. Deleting the last slot runs no
     * copies and only lowers the count; with appsum 0 or 1 nothing changes.
     */
    public void deleteAPP(int delpoint) {
        Integer i;
        Integer temppos = delpoint + 1;
        Integer appsum = PreferencesUtil.getPreferences(applist, "appsum", 0);
        String temp;
        if (appsum > 1) {
            for (i = temppos; i < appsum; i++) {
                temp = PreferencesUtil.getPreferences(applist, "app" + (i + 1), "");
                PreferencesUtil.setPreferences(applist, "app" + i.toString(), temp);
            }
            PreferencesUtil.setPreferences(applist, "appsum", appsum - 1);
        }
    }
}
