/*
 * Lists the favorited voice items and a row of share-target apps, and handles the play, favorite
 * and share requests that PackageVoiceAdapter reports back. On creation, readAPP rebuilds the icon
 * row from the "user_share_app_list" preferences, where "appsum" counts slots "app1".."appN" and
 * the last slot holds "more". deleteAPP keeps those slots contiguous when an app is removed.
 * Before playing or sharing, the item's audio file is downloaded if it is not already on disk.
 * Sharing to a chosen app uses the item stored by onSendClick, opens the target package and starts
 * AutoSendService with the file path and item id.
 */
package com.mivivel.business.favorite.packagevoice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseDialog;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.business.dub.selfmade.SelfMadePresenter;
import com.mivivel.business.favorite.FavoriteManager;
import com.mivivel.business.mine.minevoice.Icon;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.business.voicepackage.VoicePackageDownloadTask;
import com.mivivel.business.voicepackage.detail.VoicePackDetailItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.dialog.ConvertLoadingDialog;
import com.mivivel.dialog.MineShareDialog;
import com.mivivel.dialog.UsingTutorialDialog;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.FileUtil;
import com.mivivel.utils.PackageUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PackageVoiceActivity extends BaseActivity implements View.OnClickListener, PackageVoiceAdapter.onButtonClickListener {

    private static final String applist="user_share_app_list";
    private TextView tvShareApp;
    private TextView tvTutorial;
    private TextView tvFavoriteCount;
    private ListView lvPackageVoice;
    private ImageView ivLeft;

    private ConvertLoadingDialog loadingDialog;

    private AudioPlayer audioPlayer;

    /**
     * Taken from FavoriteManager when the activity object is constructed, before onCreate, and
     * passed to PackageVoiceAdapter as its rows.
     */
    private ArrayList<VoicePackDetailItem> items = FavoriteManager.getDetailItemList();

    private PackageVoiceAdapter adapter;
    private ImageView ivIcon;
    /**
     * Filled by readAPP before the adapter is created; after a full read its last element is the
     * "more" entry.
     */
    private List<Icon> iconList=new ArrayList<>();

    /**
     * Together with detailItem, this records the row currently playing; onStart uses the pair to
     * reset the previous row's play button when a different item starts.
     */
    private SimpleAdapter.ViewHolder detailHolder;
    private VoicePackDetailItem detailItem;
    /**
     * The item remembered by onSendClick; onShareClick(String) shares this one, so it stays null
     * until onSendClick has run.
     */
    private VoicePackDetailItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_voice);
        updateStatusBarWithTransparent();
        audioPlayer = new AudioPlayer();
        tvShareApp = findViewById(R.id.tv_share_app);
        tvTutorial = findViewById(R.id.tv_detail_right_button);
        tvFavoriteCount = findViewById(R.id.tv_voice_pack_count);
        // A null list from FavoriteManager shows a count of 0.
        int count = FavoriteManager.getDetailItemList()==null ? 0 : FavoriteManager.getDetailItemList().size();
        String str = String.format(StringUtils.getString(R.string.favorite_voice_count),count);
        tvFavoriteCount.setText(str);
        ivLeft = findViewById(R.id.package_detail_left_button);

        ivIcon =findViewById(R.id.iv_voice_pack_icon);
        ivLeft.setOnClickListener(this);
        tvTutorial.setOnClickListener(this);
        tvShareApp.setOnClickListener(this);
        lvPackageVoice = findViewById(R.id.lv_package_voice);
        try {
            // This must run before the adapter is built so that iconList is populated. A
            // NameNotFoundException from getApplicationIcon stops the read, leaving the icons read
            // so far without the "more" entry.
            readAPP();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        adapter = new PackageVoiceAdapter(items,R.layout.item_package_voice,iconList);
        adapter.setListener(this);
        lvPackageVoice.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int id = view.getId();
        if (id == R.id.tv_share_app) {
            MineShareDialog dialog = new MineShareDialog(this);
            dialog.show();
        } else if (id == R.id.package_detail_left_button) {
            onBackPressed();
        } else if (id == R.id.tv_detail_right_button) {
            Intent intent = new Intent(this, UsingTutorialActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        dismiss();
    }

    private void showLoading(boolean isShow) {
        overridePendingTransition(R.anim.anim_fade_in,R.anim.anim_fade_out);

        if (isShow) {
            // The loading dialog is created on first use and reused afterwards.
            if (loadingDialog == null) {
                loadingDialog = new ConvertLoadingDialog(this);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }
    @Override
    public void onSendClick(VoicePackDetailItem item) {
        // Only records the item and requests an activate code with an empty callback; the item is
        // used later by onShareClick(String) when an app icon is tapped.
        this.item=item;
        SelfMadePresenter selfMadePresenter=new SelfMadePresenter(this);
        selfMadePresenter.requestActivateCode(1, () -> {
        });
    }

    @Override
    public void onSendClick() {

    }
    @Override
    public void onPlayClick(VoicePackDetailItem pdi, SimpleAdapter.ViewHolder holder) {

        // Items without a url can be neither played nor downloaded.
        if (pdi.url == null) {
            return;
        }

        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }

        // Acts as a toggle: a playing item is stopped instead of restarted.
        if (pdi.isPlay) {
            audioPlayer.stop();
            return;
        }

        // The cached path for this item's id; both the play and the share paths check it before
        // downloading.
        String downloadPath = AudioFileManager.getDownloadFilePath(pdi.id);
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {

            @Override
            public void onStart() {
                pdi.isPlay = true;
                adapter.updatePlayButtonStatus(holder,pdi);
                // 播放其他语音包，停止正在播放的详情
                if (detailItem != null && detailHolder != null && (pdi.id != detailItem.id)) {
                    detailItem.isPlay = false;
                    adapter.updatePlayButtonStatus(detailHolder, detailItem);
                }
                detailItem = pdi;
                detailHolder = holder;
                // The loading dialog shown during a download is hidden when playback starts, not
                // when the download finishes.
                showLoading(false);
            }

            @Override
            public void onCompleted(boolean done) {
                // Resets only this row; detailItem still points at it.
                pdi.isPlay = false;
                adapter.updatePlayButtonStatus(holder,pdi);
            }
        });

        if (FileUtil.isFileExistence(downloadPath)) {
            Log.i("TAG","current voice package is exist");
            audioPlayer.play(downloadPath);
        } else {
            showLoading(true);

            VoicePackageDownloadTask task = new VoicePackageDownloadTask(pdi.url, downloadPath);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // A player id above zero leaves the current state alone. Otherwise the player
                    // is stopped, the previous item's flag is cleared and the whole list is
                    // redrawn before the downloaded file plays.
                    if (audioPlayer.getMediaPlayerId() > 0) {
                    } else {
                        audioPlayer.stop();
                        if (detailItem != null) {
                            detailItem.isPlay = false;
                        }
                        adapter.notifyDataSetChanged();
                    }
                    audioPlayer.play(result);
                }

                @Override
                public void onFailed(Exception e) {
                    showLoading(false);
                    ToastUtil.show(R.string.toast_download_error);
                }
            });

            // Playback downloads go to getSingleThread, while share downloads go to getThreadPool.
            ThreadPoolFactory.getSingleThread().execute(task);
        }
    }

    @Override
    public void onFavoriteClick(VoicePackDetailItem pdi, int position) throws CloneNotSupportedException {
        // The flag is read as the state to apply: true adds the item to favorites, and false
        // removes it.
        if (pdi.isFavorite) {
            FavoriteManager.addDetailItemToFavorite(pdi);
        } else {
            FavoriteManager.removeDetailItemFromFavorite(pdi);
        }
    }

    @Override
    public void onShareClick(VoicePackDetailItem pdi, int shareType) {
        if(!PreferencesUtil.getUsingDialogSelectedStatus()) {
            UsingTutorialDialog dialog = new UsingTutorialDialog(BaseDialog.getActivity(),true,true);
            dialog.show();
            dialog.setOnClickListener(new UsingTutorialDialog.OnClickListener() {
                @Override
                public void onIKnowClick() {
                    doShare(pdi,shareType);
                }
            });
        } else {
            doShare(pdi,shareType);
        }
    }
    @Override
    public void onShareClick(String packagename) {
        // The event is posted on every tap, even when the tutorial dialog then delays the share.
        AnalysisReportUtil.postEvent("2008010", "\u70b9\u51fb\u8bed\u97f3\u5305\u8be6\u60c5\u8bed\u97f3\u5206\u4eab");
        if(!PreferencesUtil.getUsingDialogSelectedStatus()) {
            UsingTutorialDialog dialog = new UsingTutorialDialog(BaseDialog.getActivity(),true,true);
            dialog.show();
            dialog.setOnClickListener(new UsingTutorialDialog.OnClickListener() {
                @Override
                public void onIKnowClick() {
                    // Shares the item stored by onSendClick rather than one passed in.
                    doShare(item,packagename);
                }
            });
        } else {
            doShare(item,packagename);
        }
    }

    private void doShare(VoicePackDetailItem pdi, int shareType) {
        final String downloadPath = AudioFileManager.getDownloadFilePath(pdi.id);
        // 微信
        final String packageName;
        // A shareType of 0 picks the first package name, and any other value picks the second.
        if (shareType == 0) {
            packageName = "com.tencent.mm";
        } else {
            packageName = "com.tencent.mobileqq";
        }

        final VoicePackDetailItem nPdi = pdi;
        if (!FileUtil.isFileExistence(downloadPath)) {
            VoicePackageDownloadTask task = new VoicePackageDownloadTask(pdi.url, downloadPath);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    sendVoice(packageName, downloadPath, nPdi.id);
                }

                // A failed download sends nothing and shows no message.
                @Override
                public void onFailed(Exception e) {

                }
            });
            ThreadPoolFactory.getThreadPool().execute(task);
        } else {
            sendVoice(packageName, downloadPath, nPdi.id);
        }
    }

    private void doShare(VoicePackDetailItem pdi,String packageName) {
        // Playback is stopped before the file is handed to the other app.
        if (audioPlayer != null) {
            audioPlayer.stop();
        }

        final String downloadPath = AudioFileManager.getDownloadFilePath(pdi.id);

        final VoicePackDetailItem nPdi = pdi;
        if (!FileUtil.isFileExistence(downloadPath)) {
            VoicePackageDownloadTask task = new VoicePackageDownloadTask(pdi.url, downloadPath);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    sendVoice(packageName, downloadPath, nPdi.id);
                }

                @Override
                public void onFailed(Exception e) {
                }
            });
            ThreadPoolFactory.getThreadPool().execute(task);
        } else {
            sendVoice(packageName, downloadPath, nPdi.id);
        }
    }

    private void sendVoice(String packageName, String filePath, int voiceId) {

        ToastUtil.show(R.string.toast_louder_tips);
        // Opens the target package first, then starts AutoSendService with the "filepath" and
        // "voiceId" extras.
        PackageUtil.gotoPackgae(packageName);

        Intent intent = new Intent(PackageVoiceActivity.this, AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath", filePath);
        bundle.putInt("voiceId", voiceId);
        intent.putExtras(bundle);

        // The service is started through the application instance, while the intent is built from
        // this activity.
        BaseApplication.getInstance().startService(intent);
    }
    //DeleteAPP
    @Override
    public void deleteAPP(int mdata) {
        Integer appsum;
        // Toright starts at the stored slot number, because list position mdata is slot mdata+1.
        Integer Toright=mdata+1;
        appsum=PreferencesUtil.getPreferences(applist,"appsum",0);
        // Each later slot is copied one step down, then the count drops by one; with appsum of 1
        // or less, nothing is changed. Example: appsum 4 with app1..app4 = A, B, C, more and mdata
        // 2 gives Toright 3, copies app4 ("more") into app3, ends the loop at 4 and sets appsum to
        // 3. app4 keeps its old value but now lies past the count.
        if(appsum>1){
            for(;Toright<appsum;Toright++){
                String name;
                name=PreferencesUtil.getPreferences(applist,"app"+Integer.valueOf(Toright+1).toString(),"");
                PreferencesUtil.setPreferences(applist,"app"+Toright.toString(),name);
            }
            PreferencesUtil.setPreferences(applist,"appsum",appsum-1);
        }
    }
    public void readAPP() throws PackageManager.NameNotFoundException {
        Icon moreicon = new Icon("more",getDrawable(R.drawable.ic_voice_package_detail_send_more));
        // appsum counts the "more" slot too, so the default of three slots holds two apps.
        Integer appsum=PreferencesUtil.getPreferences(applist,"appsum",0);
        Context context = BaseApplication.getInstance().getBaseContext();
        // Two or fewer stored slots, including when nothing is saved yet, fall to the else branch,
        // which writes the defaults.
        if(appsum>2){
            // With ads on, the list is cut to four slots: three apps plus "more", written into
            // app4. Example: for appsum 6, app1..app3 are read, and app5 and app6 are left past
            // the count.
            if(appsum>4&&AdManager.getInstance().isNeedShowAD()){
                appsum=4;
                PreferencesUtil.setPreferences(applist,"appsum",4);
                PreferencesUtil.setPreferences(applist,"app4","more");
            }
            // Reads slots 1..appsum-1; the last slot is the "more" marker, and its icon is
            // appended after the loop.
            for(Integer i=1;i<appsum;i++){
                String name;
                name=PreferencesUtil.getPreferences(applist,"app"+i.toString(),"");
                // The two default packages use bundled drawables; any other package must be
                // installed for its icon to come from PackageManager.
                if(name.equals("com.tencent.mobileqq")){
                    Drawable qqicon = getDrawable(R.drawable.share_voice_qq);
                    iconList.add(new Icon(name,qqicon));
                }
                else if(name.equals("com.tencent.mm")){
                    Drawable wxicon = getDrawable(R.drawable.share_voice_weixin);
                    iconList.add(new Icon(name,wxicon));
                }
                else if(PackageUtil.hasInstalled(context, name)){
                    Drawable icon = getPackageManager().getApplicationIcon(name);
                    iconList.add(new Icon(name,icon));
                }
                else{
                    // Reaching a "more" name inside the loop ends it; this happens once slots have
                    // been removed below, because the local appsum bound is not lowered.
                    if(name.equals("more")){
                        break;
                    }
                    // the entries shifted down, so read the same slot again
                    deleteAPP(i-1);
                    i--;
                    continue;
                }
            }
            Drawable icon = getDrawable(R.drawable.ic_voice_package_detail_send_more);
            iconList.add(new Icon("more",icon));
        }
        else{
            // Writes the three-slot default and builds the three matching icons directly, without
            // checking what is installed.
            PreferencesUtil.setPreferences(applist,"appsum",3);
            PreferencesUtil.setPreferences(applist,"app1","com.tencent.mobileqq");
            PreferencesUtil.setPreferences(applist,"app2","com.tencent.mm");
            PreferencesUtil.setPreferences(applist,"app3","more");
            Drawable qqicon = getDrawable(R.drawable.share_voice_qq);
            iconList.add(new Icon("com.tencent.mobileqq",qqicon));
            Drawable wxicon = getDrawable(R.drawable.share_voice_weixin);
            iconList.add(new Icon("com.tencent.mm",wxicon));
            Drawable icon = getDrawable(R.drawable.ic_voice_package_detail_send_more);
            iconList.add(new Icon("more",icon));
        }
    }
}
