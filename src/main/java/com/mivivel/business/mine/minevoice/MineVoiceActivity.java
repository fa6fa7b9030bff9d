/*
 * Lists the user's saved voice clips from MineVoicePresenter through MineVoiceAdapter, along with
 * a row of share-target app icons rebuilt by readAPP from the "user_share_app_list" preferences.
 * Those preferences keep a count "appsum" and keys app1 to app(appsum), and the last key holds
 * "more". The activity serves the adapter callbacks: play and stop through one AudioPlayer, delete
 * after a confirm dialog, upload with an image picker and a network request, and send. To send,
 * onSendClick records the clip and onSendFile opens the target package and starts AutoSendService
 * with the clip's path, after a tutorial dialog until that dialog is marked as seen. deleteAPP and
 * addAPP keep the stored app list in step with icon changes.
 */
package com.mivivel.business.mine.minevoice;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseDialog;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.dialog.DeleteDialog;
import com.mivivel.dialog.PermissionTutorialDialog;
import com.mivivel.dialog.ShareAppVoiceDialog;
import com.mivivel.dialog.UploadVoiceDialog;
import com.mivivel.dialog.UsingTutorialDialog;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.net.NetWork;
import com.mivivel.utils.PackageUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineVoiceActivity extends BaseActivity implements MineVoiceAdapter.onButtonClickListener,IconAdapter.onButtonClickListener {


    /**
     * Filled by readAPP before the adapter is built, and passed to MineVoiceAdapter with the
     * clips.
     */
    private List<Icon> iconList = new ArrayList<>();

    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private static final int CHOOSE_PICTURE = 1010;

    private static final String TAG = "MineVoiceActivity";
    private MineVoicePresenter presenter;

    private ListView lvMineVoice;
    private MineVoiceAdapter adapter;

    private UploadVoiceDialog uploadDialog;

    /**
     * Set by onSendClick and read by onSendFile; while it is null, send taps do nothing.
     */
    private MineVoiceItem shareItem;
    /**
     * The clip and row that last started playing, so that starting another clip can reset the old
     * play button.
     */
    private MineVoiceItem detailItem;
    private String filepath;
    private SimpleAdapter.ViewHolder detailHolder;

    private AudioPlayer player;

    private View noDataLayout;  // 列表为空时的空布局

    private static final String applist = "user_share_app_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_voice);

        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.item_mine_title_04);

        noDataLayout = findViewById(R.id.layout_no_data);
        lvMineVoice = (ListView) findViewById(R.id.lv_mine_voice);

        // If anything in this block throws, the stack trace is printed and the remaining setup is
        // skipped, so the adapter and player stay null.
        try {
            // Cleared so the icons are rebuilt from the stored preferences alone.
            iconList.clear();
            presenter = new MineVoicePresenter(this);
            // With no clips, the list is hidden and the empty layout is shown, but the adapter is
            // still attached below.
            if (presenter.getMineVoiceItems() == null || presenter.getMineVoiceItems().size() == 0) {
                lvMineVoice.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);

                TextView tvNullText = noDataLayout.findViewById(R.id.tv_no_data_text);
                tvNullText.setText(ResourceHelper.getString(R.string.mine_voice_no_data_text));
            }

            /*添加待分享的APP icon*/
            readAPP();

            // The adapter gets both the clips and the app icons.
            adapter = new MineVoiceAdapter(presenter.getMineVoiceItems(), R.layout.item_mine_voice,iconList);
            // 设置按钮监听
            adapter.setListener(this);
            lvMineVoice.setAdapter(adapter);
            player = new AudioPlayer();
        } catch (IOException  | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLeftClick(View v) {
        super.onLeftClick(v);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Playback stops when the screen is left so audio does not continue.
        if(player != null) {
            player.stop();
        }
        dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_PICTURE) {
            // A picker result with no data, or one with no upload dialog open, is dropped.
            if (uploadDialog == null || data == null) {
                return;
            }
            // 将本地相册的图片转化为Bitmap格式的文件
            Uri uri = data.getData();
            ContentResolver contentResolver = getContentResolver();
            try {
                // Decodes the whole picked image from its content URI; a stream that cannot be
                // decoded gives a null bitmap, which is passed to the dialog as is.
                Bitmap bmp = BitmapFactory.decodeStream(contentResolver.openInputStream(uri));
                uploadDialog.setAddPicture(bmp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // super runs for every request code, including the picker's.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSendClick(MineVoiceItem item) {
        shareItem = item;
    }

    @Override
    public void onSendFile(String PackageName) {
        if (shareItem == null) {
            return;
        }
        // The path is the favorites directory, a slash and the clip's file name; the directory
        // "/x/fav" with "a.amr" gives "/x/fav/a.amr".
        filepath = AudioFileManager.getFavoriteFilePath() + "/" +  shareItem.getFileName();
        if(!PreferencesUtil.getUsingDialogSelectedStatus()){
            UsingTutorialDialog dialog = new UsingTutorialDialog(BaseDialog.getActivity(), true, true);
            dialog.show();
            dialog.setOnClickListener(new UsingTutorialDialog.OnClickListener(){
                @Override
                public void onIKnowClick() {
                    doShare(PackageName,filepath);
                }
            });
        }else {
            doShare(PackageName,filepath);
        }
    }
    private  void doShare(String PackageName,String filepath){
        // Order: hint toast, open the target app, then start AutoSendService with the path under
        // the key "filepath".
        ToastUtil.show(R.string.toast_louder_tips);
        PackageUtil.gotoPackgae(PackageName);
        Intent intent = new Intent(this, AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath",filepath);
        intent.putExtras(bundle);
        BaseApplication.getInstance().startService(intent);
    }
    @Override
    public void onPlayClick(final SimpleAdapter.ViewHolder holder,final MineVoiceItem item) {

        // A playing clip is stopped; its button is reset only through the player listener's
        // onCompleted.
        if (item.isPlay()) {
            player.stop();
        } else {

            // Each play installs a new listener, which replaces the one from the previous clip.
            player.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                @Override
                public void onStart() {
                    item.setPlay(true);
                    adapter.updatePlayButtonStatus(holder, item);
                    if (detailItem != null && detailHolder != null) {
                        // Clips are compared by file name; when a different clip was playing
                        // before, its button goes back to "play".
                        if (!item.getFileName().equals(detailItem.getFileName())) {
                            detailItem.setPlay(false);
                            adapter.updatePlayButtonStatus(detailHolder, detailItem);
                        }
                    }
                    detailItem = item;
                    detailHolder = holder;
                }

                @Override
                public void onCompleted(boolean complete) {
                    item.setPlay(false);
                    adapter.updatePlayButtonStatus(holder, item);
                }
            });

            // The presenter turns the clip into its file path on disk.
            player.play(presenter.getFilePath(item));
        }
    }

    @Override
    public void onDeleteClick(MineVoiceItem item, final int position) {
        // Playback stops before the confirm dialog, so a clip that is being deleted is not still
        // playing.
        player.stop();
        Log.d(TAG, "onDeleteClick: "+item.getFileName());
        new DeleteDialog(this, new DeleteDialog.onDeleteListener() {
            @Override
            public void onClickDone() {
                // The presenter removes the clip by list position, and the whole list then
                // redraws.
                presenter.deleteFile(position);
                adapter.notifyDataSetChanged();
            }
        }).show();
    }

    @Override
    public void onUploadClick(final MineVoiceItem item) {
        // Kept in a field so that onActivityResult can pass the picked image to this dialog.
        uploadDialog = new UploadVoiceDialog(this, item);
        uploadDialog.setListener(new UploadVoiceDialog.onAddPictureListener() {
            @Override
            public void addPicture() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*"); // 设置文件类型
                startActivityForResult(intent, CHOOSE_PICTURE);
            }

            @Override
            public void uploadVoice(MineVoiceItem voiceItem, String category, String description) {
                Map<String, Object> data = new HashMap<>();
                // Body keys: vn is the clip's file name, cn the category, pn the description.
                data.put("vn", voiceItem.getFileName());
                data.put("cn", category);
                data.put("pn", description);
                NetWork.requestWithToken("https://api.voice-service.example/voice/upload-audio", JSON.toJSONString(data), new TaskCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The dialog closes only on success; on failure it stays open and a toast
                        // is shown.
                        uploadDialog.dismiss();
                        ToastUtil.show(R.string.toast_upload_success);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        ToastUtil.show(R.string.toast_upload_error);
                    }
                });
            }
        });
        uploadDialog.show();
    }
    // 除微信和QQ之外的其他应用程序的按钮监听

    private void sendOtherApp(MineVoiceItem item,String PackageName){
        // Same steps as doShare, but it also stops playback and builds the path from the given
        // clip rather than from shareItem.
        player.stop();
        ToastUtil.show(R.string.toast_louder_tips);
        System.out.println(PackageName);
        PackageUtil.gotoPackgae(PackageName);
        Intent intent = new Intent(this, AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath",AudioFileManager.getFavoriteFilePath() + "/" +  item.getFileName());
        intent.putExtras(bundle);
        BaseApplication.getInstance().startService(intent);
    }

    //显示列表未显示的手机内已安装还能分享的所有APP
    @Override
    public void onSendOther(MineVoiceItem item) {
        // The clip argument is not used; this only opens the dialog of installed apps.
        Activity activity = PermissionTutorialDialog.getActivity();
        ShareAppVoiceDialog shareappVoiceDialog = new ShareAppVoiceDialog(activity);
        shareappVoiceDialog.show();
    }

    /**
     * Rebuilds iconList from the stored app list and repairs the store on the way; a stored count
     * of 2 or less, or an unset count, resets the store to three defaults.
     */
    public void readAPP() throws PackageManager.NameNotFoundException {
        Integer i = 1;

        Drawable morelogo = getDrawable(R.drawable.ic_voice_package_detail_send_more);
        Icon more = new Icon("more",morelogo);

        //获取个数
        Integer appsum = PreferencesUtil.getPreferences(applist, "appsum", 0);
        Context context = BaseApplication.getInstance().getBaseContext();

        if(appsum>2) {
            //使用去广策略时，最多四个APP
            if(appsum>4&&AdManager.getInstance().isNeedShowAD()){
                PreferencesUtil.setPreferences(applist, "appsum", 4);
                PreferencesUtil.setPreferences(applist, "app" + 4, "more");
                appsum = 4;
            }
            // Reads keys app1 to app(appsum-1); key app(appsum) holds "more", and its icon is
            // appended after the loop.
            while(i<appsum){
                String packname = PreferencesUtil.getPreferences(applist, "app" + i.toString(), "");
                Drawable logo = null;
                // The two fixed default packages use bundled drawables, so their icons show
                // whether or not they are installed.
                if(packname.equals("com.tencent.mobileqq")){
                    logo = getDrawable(R.drawable.share_voice_qq);
                }else if(packname.equals("com.tencent.mm")){
                    logo = getDrawable(R.drawable.share_voice_weixin);
                }else{
                    if(PackageUtil.hasInstalled(context,packname)){
                        logo = getPackageManager().getApplicationIcon(packname);
                    }else{
                        // When "more" is reached and not reported as installed, the loop stops.
                        if(packname.equals("more")){
                            break;
                        }else{
                            // Icon index i-1 maps to key app(i); deleteAPP shifts the later keys
                            // down, so i is not increased and the same key is read again. With
                            // appsum 5 and app3 not installed, app3 takes app4's value and app4
                            // takes "more", and the next pass reads the new app3.
                            deleteAPP(i-1);
                            continue;
                        }
                    }
                }
                Icon icontemp = new Icon(packname, logo);
                iconList.add(icontemp);
                i++;
            }
            // 最后一个存放 more 图标
            Drawable morelogo1 = getDrawable(R.drawable.ic_voice_package_detail_send_more);
            Icon more1 = new Icon("more",morelogo1);
            iconList.add(more1);
        }else{

            //个数不足时，初始化缓存
            PreferencesUtil.setPreferences(applist, "appsum", 3);
            PreferencesUtil.setPreferences(applist, "app"+1, "com.tencent.mobileqq");
            PreferencesUtil.setPreferences(applist, "app"+2, "com.tencent.mm");
            PreferencesUtil.setPreferences(applist, "app"+3, "more");

            Drawable logo1 = getDrawable(R.drawable.share_voice_qq);
            Icon iconitem1 = new Icon("com.tencent.mobileqq", logo1);
            iconList.add(iconitem1);
            Drawable logo2 = getDrawable(R.drawable.share_voice_weixin);
            Icon iconitem2 = new Icon("com.tencent.mm", logo2);
            iconList.add(iconitem2);
            Drawable morelogo2 = getDrawable(R.drawable.ic_voice_package_detail_send_more);
            Icon more2 = new Icon("more",morelogo2);
            iconList.add(more2);

        }
    }

    /**
     * The no-argument version does nothing; the clip version records the clip to share.
     */
    @Override
    public void onSendClick() {
    }

    @Override
    public void deleteAPP(int position) {
        Integer position1 = position + 1;
        //获取个数
        int appsum = PreferencesUtil.getPreferences(applist, "appsum", 0);
        if (appsum > 1){
            while (position1 < appsum) {
                String packname1 = PreferencesUtil.getPreferences(applist, "app" +
                        (Integer.valueOf(position1 + 1)).toString(), "");
                PreferencesUtil.setPreferences(applist, "app" + position1.toString(), packname1);
                position1 ++;
            }
            PreferencesUtil.setPreferences(applist, "appsum", Integer.valueOf(appsum - 1));
        }
    }

    /**
     * Writes the package into the slot that held "more", puts "more" one slot higher and raises
     * the count: with appsum 3, app3 gets the package, app4 gets "more" and appsum becomes 4.
     */
    public void addAPP(String packname) {
        //获取个数
        Integer appsum = PreferencesUtil.getPreferences(applist, "appsum", 0);
        PreferencesUtil.setPreferences(applist, "app"+appsum.toString(), packname);
        appsum ++;
        PreferencesUtil.setPreferences(applist, "app"+appsum.toString(), "more");
        PreferencesUtil.setPreferences(applist, "appsum", Integer.valueOf(appsum));
    }

    /**
     * Resets the store to a single entry, "more" in app1, with a count of 1.
     */
    public void init() {
        PreferencesUtil.setPreferences(applist, "appsum", Integer.valueOf(1));
        PreferencesUtil.setPreferences(applist, "app1", "more");
    }
    /**
     * Always throws RuntimeException, so it must not be called.
     */
    public final Context getContext() {
        throw new RuntimeException("Stub!");
    }

}
