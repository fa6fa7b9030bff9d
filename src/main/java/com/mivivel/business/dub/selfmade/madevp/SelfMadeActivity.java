/*
 * Drives the screen for building a voice package: the user names it, picks a cover picture and
 * adds recorded voice items, then either saves it as a local draft or uploads it. The intent's
 * "exitType" picks one of three modes in whereExit: editing an already uploaded package (fields
 * locked, items fetched from the server), restoring a draft, or splicing in voice items passed as
 * JSON. Recording and re-recording go through DubEffectActivity, and onActivityResult turns each
 * result into a list row, checking that its name is not already used. Upload runs as a chain:
 * confirmFormAndUpload validates, the category dialog or the direct branch calls requestUploadSM,
 * createCallback then uploads a file, and uploadPicCallback reports success and finishes. These
 * steps share the adapter's list, savedItem, uploadItem, customizedItems, uploadedItems and
 * smallPicPath.
 */
package com.mivivel.business.dub.selfmade.madevp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.dub.DubEffectActivity;
import com.mivivel.business.dub.DubManager;
import com.mivivel.business.dub.DubResourceItem;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.SelfMadeItem;
import com.mivivel.business.dub.selfmade.SelfMadePresenter;
import com.mivivel.business.voicepackage.VoicePackageCategoryItem;
import com.mivivel.business.voicepackage.VoicePackagePresenter;
import com.mivivel.dialog.ChooseItemDialog;
import com.mivivel.dialog.ConvertLoadingDialog;
import com.mivivel.dialog.InfoTipsDialog;
import com.mivivel.dialog.SaveNameDialog;
import com.mivivel.utils.DeviceUtils;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.utils.StringUtil;
import com.mivivel.utils.TextViewUtil;
import com.mivivel.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

/**
 * @description: 自制配音
 */
public class SelfMadeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 进入方式
     */
    public static final int EXIT_SAVED = 0;
    public static final int EXIT_UPLOADED = 1;
    public static final int EXIT_RESULT = 2;

    /**
     * Activity跳转请求码
     */
    public static final int SELF_MADE_ADD_EFFECT = 21007;
    public static final int SELF_MADE_REMADE_EFFECT = 24843;

    private TextView tvUpload;
    private ImageView ivAddPic, ivRecordBtn;
    private EditText etName;
    private RecyclerView rvSelfMade;
    private SelfMadeAdapter adapter;
    private static int time = 0;

    // 从草稿箱进入
    private SelfMadeItem savedItem;
    // 已上传的配音
    private ArrayList<MadeVoiceItem> uploadedItems;

    // 从官方载入时语音包id, 分类id; 图片路径
    private int vpId, cId;
    private String smallPicPath;

    // 标记是否选择背景图片
    private boolean isChoosePic = false;
    // 拼接别人的配音进入
    private boolean isConvertSM = false;

    /**
     * Request code for the album pick; its result is cropped into smallPicPath.
     */
    private static final int CHOOSE_SELF_MADE_PIC = 328;

    private SelfMadePresenter presenter;
    private AudioPlayer player;
    private ArrayList<MadeVoiceItem> customizedItems;
    // 标记从已经官方配音进入
    private boolean isUploaded = false;

    /**
     * Runs after requestAlreadyDetail finishes and shows the package's server-side items. The same
     * list object is kept in uploadedItems, which later tells server items apart from newly added
     * ones.
     */
    private BasePresenter.OnUpdateDataCallback uploadedCallback = new BasePresenter.OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            uploadedItems = (ArrayList<MadeVoiceItem>) presenter.getUploadedVoiceItems();
            if (uploadedItems != null) {
                adapter.setDataList(uploadedItems);
            }
        }
    };

    private SaveNameDialog saveNameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_made);
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        setTopTitle(R.string.dub_tab_self_made);
        setRightButton(R.drawable.ic_self_made_right_btn);
        player = new AudioPlayer();

        presenter = new SelfMadePresenter(this);

        etName = findViewById(R.id.et_self_made_name);
        etName.addTextChangedListener(etWatcher);
        ivAddPic = findViewById(R.id.iv_self_made_add);
        ivRecordBtn = findViewById(R.id.ib_self_made_add_voice);
        tvUpload = findViewById(R.id.tv_self_made_upload);

        ivAddPic.setOnClickListener(this);
        ivRecordBtn.setOnClickListener(this);
        tvUpload.setOnClickListener(this);

        rvSelfMade = findViewById(R.id.rv_self_made);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvSelfMade.setLayoutManager(manager);
        adapter = new SelfMadeAdapter(this);
        // Must run after the views and the adapter exist, because it fills etName, ivAddPic and
        // the adapter's data.
        whereExit();
        adapter.setSelfMadeListener(selfMadeListener);
        rvSelfMade.setAdapter(adapter);

        mErrorHandler = RxErrorHandler.builder().with(this)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {

                        } else {
                            return;
                        }
                    }
                }).build();
        // rxPermissions and mErrorHandler are passed to PermissionUtil when the cover picture is
        // tapped.
        rxPermissions = new RxPermissions(this);
    }

    /**
     * 标记进入方式
     */
    private void whereExit() {
        // Bundle.getInt returns 0 for a missing key, so a bundle without "exitType" takes the
        // EXIT_SAVED branch.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int exitType = bundle.getInt("exitType");
            if (exitType == EXIT_UPLOADED) {
                // Uploaded mode hides the save button and locks the name and picture. isChoosePic
                // is set directly because the cover comes from a remote path, not from changePic.
                isUploaded = true;
                setRightVisible(false);
                vpId = bundle.getInt("vpid");
                etName.setText(bundle.getString("vpName"));
                cId = bundle.getInt("categoryId");
                etName.setEnabled(false);
                ivAddPic.setClickable(false);
                isChoosePic = true;
                Glide.with(this).load(bundle.getString("picPath")).into(ivAddPic);
                //异步拉取数据.
                presenter.requestAlreadyDetail(vpId, uploadedCallback);
            } else if (exitType == EXIT_SAVED) {
                // The draft arrives as JSON; its picPath is a content Uri string, decoded into a
                // bitmap for the cover.
                savedItem = GsonUtils.fromJson(bundle.getString("item"), SelfMadeItem.class);
                if (savedItem != null) {
                    etName.setText(savedItem.title);
                    if (savedItem.picPath != null) {
                        smallPicPath = savedItem.picPath;
                        Bitmap bitmap = DeviceUtils.getAlbumPic(this, Uri.parse(savedItem.picPath));
                        changePic(bitmap);
                    }
                    adapter.setDataList((ArrayList<MadeVoiceItem>) savedItem.voiceItems);
                }
            } else if (exitType == EXIT_RESULT) {
                // 拼接别人配音
                setRightVisible(false);
                // Items from other users come in as a JSON array. They are kept in customizedItems
                // so their ids can be sent with the upload and so they can be recognised on
                // rename.
                customizedItems = (ArrayList<MadeVoiceItem>) JSONArray.parseArray(bundle.getString("items")
                        , MadeVoiceItem.class);
                if (customizedItems != null) {
                    isConvertSM = true;
                    adapter.setConvertSM(true);
                    adapter.setDataList(customizedItems);
                } else {
                    ToastUtil.show(StringUtils.getString(R.string.toast_net_not_good));
                }
            }
        }
    }

    @Override
    protected void onLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Leaves without asking when nothing is at risk: either there is no draft and the list is
        // empty, or the draft's item count, name and picture path all still match. Example: a
        // draft saved with 6 items that now shows 7 falls through and can prompt. Only these three
        // values are compared.
        if (savedItem != null || adapter == null || adapter.getItemCount() <= 0) {
            if (savedItem == null || ((adapter == null || savedItem.voiceItems.size() == adapter.getItemCount())
                    && etName.getText().toString().equals(savedItem.title)
                    && smallPicPath.equals(savedItem.picPath))) {
                super.onBackPressed();
                return;
            }
        }
        // Uploaded and spliced packages are never saved as drafts, so they leave without the save
        // prompt.
        if (isUploaded || isConvertSM) {    // 从官方进入, 以及拼接
            super.onBackPressed();
        } else {
            // Asks before discarding unsaved work; noSaveListener finishes on confirm, and cancel
            // keeps the screen open.
            InfoTipsDialog dialog = new InfoTipsDialog(this);
            dialog.doubleBtn = true;
            dialog.strContent = StringUtils.getString(R.string.save_self_made_tips);
            dialog.picResourceId = R.drawable.ic_info_tips_warning;
            dialog.setDoubleListener(noSaveListener);
            dialog.show();
        }
    }

    @Override
    protected void onRightClick(View view) {
        SelfMadeItem item = new SelfMadeItem();
        if (etName == null || adapter == null || presenter == null) {
            return;
        }
        // A draft needs both a name and a picked picture path, but no minimum item count.
        if (etName.getText().toString().length() > 0
                && smallPicPath != null) {
            item.title = etName.getText().toString();
            // 选择本地图片, 这里存储的是uri路径
            item.picPath = smallPicPath;
            item.voiceItems = adapter.getDataList();
            // An existing draft keeps its serial so the presenter updates it rather than adding a
            // second copy. The returned item replaces savedItem, so onBackPressed compares against
            // what was just saved.
            if (savedItem != null) {
                item.serial = savedItem.serial;
                savedItem = presenter.updateSelfMadeItem(item);
            } else {
                savedItem = presenter.saveSelfMadeItem(item);
            }
        } else {
            ToastUtil.show(StringUtils.getString(R.string.toast_data_no_full));
        }

    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // Ignores a second tap in quick succession, so one tap cannot open two album pickers or
        // two recording screens.
        if (TextViewUtil.isFastDoubleClick()) {
            return;
        }
        Intent intent;
        Bundle bundle;
        switch (view.getId()) {
            case R.id.iv_self_made_add:
                PermissionUtil.externalStorage(new PermissionUtil.RequestPermission() {
                    @Override
                    public void onRequestPermissionSuccess() {
                        DeviceUtils.openAlbum(SelfMadeActivity.this, CHOOSE_SELF_MADE_PIC);
                    }

                    @Override
                    public void onRequestPermissionFailure(List<String> permissions) {
                        ToastUtil.show(StringUtils.getString(R.string.toast_get_external_permission_fail));
                    }

                    @Override
                    public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                        ToastUtil.show(StringUtils.getString(R.string.toast_get_external_permission_fail));
                    }
                }, rxPermissions, mErrorHandler);
                break;
            case R.id.ib_self_made_add_voice:
                bundle = new Bundle();
                // Both branches give the current item count, which is the position the new row
                // will take when appended.
                int off = adapter.getItemCount() == 0 ? 0 : adapter.getItemCount();
                bundle.putInt("index", off);
                bundle.putBoolean("isSelfMade", true);
                intent = new Intent(this, DubEffectActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, SELF_MADE_ADD_EFFECT);
                break;
            case R.id.tv_self_made_upload:
                confirmFormAndUpload();
                break;
            default:
                break;
        }
    }

    //确认表单是否通过, 然后上传
    private void confirmFormAndUpload() {
        InfoTipsDialog dialog = new InfoTipsDialog(this);
        if (isUploaded) {
            // In uploaded mode the server list must have loaded and the local list must be longer
            // than it. Equal sizes mean nothing new has been added. Example: 5 server items and 5
            // rows shows the "add more" tip, while 6 rows uploads just the extra one.
            if (uploadedItems == null || uploadedItems.size() <= 0) {
                dialog.picResourceId = R.drawable.ic_info_tips_warning;
                dialog.strBtn = StringUtils.getString(R.string.tip_dialog_know);
                dialog.strContent = StringUtils.getString(R.string.toast_pay_item_no_select);
                dialog.show();
            } else if (adapter.getDataList().size() == uploadedItems.size()) {
                dialog.picResourceId = R.drawable.ic_info_tips_warning;
                dialog.strBtn = StringUtils.getString(R.string.tip_dialog_know);
                dialog.strContent = StringUtils.getString(R.string.selfmade_more_add_data_null);
                dialog.show();
            } else {
                // Uploads to the existing package vpId with its original category, without showing
                // the category dialog.
                handleUploadItem();
                uploadItem.categoryId = cId;
                if (loadingDialog == null) {
                    loadingDialog = new ConvertLoadingDialog(this);
                }
                loadingDialog.show();
                presenter.requestUploadSM(vpId, uploadItem, null, createCallback);
            }
        } else {
            // A new package needs a name, a cover, at least five rows and a recording on every row
            // before the category dialog opens.
            if (etName.getText().toString().equals("")
                    || !isChoosePic) {
                dialog.picResourceId = R.drawable.ic_info_tips_warning;
                dialog.strBtn = StringUtils.getString(R.string.tip_dialog_know);
                dialog.strContent = StringUtils.getString(R.string.selfmade_name_info_null);
                dialog.show();
            } else if (adapter.getItemCount() < 5) {
                dialog.picResourceId = R.drawable.ic_info_tips_warning;
                dialog.strBtn = StringUtils.getString(R.string.tip_dialog_know);
                dialog.strContent = StringUtils.getString(R.string.tips_dialog_must_5);
                dialog.show();
            } else if (!adapter.confirmHaveVoice()) {
                dialog.picResourceId = R.drawable.ic_info_tips_warning;
                dialog.strBtn = StringUtils.getString(R.string.tip_dialog_know);
                // The tip is formatted with the position the adapter reports as lacking a voice.
                dialog.strContent = String.format(StringUtils.getString(R.string.infodialog_no_voice_tips), adapter.getNoVoicePos());
                dialog.show();
            } else {
                initChooseItemDialog();
            }
        }
    }

    private ChooseItemDialog chooseItemDialog;
    private ConvertLoadingDialog loadingDialog;
    private RxPermissions rxPermissions;
    private RxErrorHandler mErrorHandler;

    /**
     * Called after a fetch. It caches both lists in DubManager so the next upload attempt can open
     * the dialog straight from the cache, then opens it.
     */
    private VoicePackagePresenter.OnGetNameListListener vpListener = new VoicePackagePresenter.OnGetNameListListener() {
        @Override
        public void OnGetIt(List<String> categoryList, ArrayList<VoicePackageCategoryItem> list) {
            DubManager.getInstance().setVPCategoryList(categoryList);
            DubManager.getInstance().setList(list);
            showChooseItemDialog(categoryList, list);
        }
    };

    //如果分类数据为空, 获取数据
    private void initChooseItemDialog() {
        // Each getter either returns cached data or fetches it and later calls vpListener, which
        // shows the dialog; the dialog is shown here only when both lists are already cached.
        // vpListener caches both lists at once, so one fetch is enough (a second would show a
        // second dialog).
        List<String> categoryList = DubManager.getInstance().getVPCategoryList(this, vpListener);
        ArrayList<VoicePackageCategoryItem> list = categoryList == null ? null
                : DubManager.getInstance().getList(this, vpListener);
        if (categoryList != null && list != null) {
            showChooseItemDialog(categoryList, list);
        }
    }

    /**
     * Rebuilt by handleUploadItem before each upload. Callers then set categoryId on it, so the
     * order "build, then set category" matters.
     */
    private SelfMadeItem uploadItem;

    //处理上传数据
    private void handleUploadItem() {
        uploadItem = new SelfMadeItem();
        uploadItem.title = etName.getText().toString();
        // Uploaded and spliced packages send only the items picked by getAddItems; a new package
        // sends every row.
        if (isUploaded || isConvertSM) {
            uploadItem.voiceItems = getAddItems(adapter.getDataList());
        } else {
            uploadItem.voiceItems = adapter.getDataList();
        }
    }

    //获取新增的声音
    private List<MadeVoiceItem> getAddItems(List<MadeVoiceItem> dataList) {
        if (dataList == null && dataList.size() <= 0) {
            return null;
        }
        List<MadeVoiceItem> items = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            // Only rows whose status field equals 4 are kept.
            if (dataList.get(i).status == 4) {
                items.add(dataList.get(i));
            }
        }
        return items;
    }

    //显示弹窗
    private void showChooseItemDialog(List<String> categoryList, ArrayList<VoicePackageCategoryItem> list) {
        // A new dialog is created on every call. The field holds the latest one so the upload
        // callbacks can dismiss it.
        chooseItemDialog = new ChooseItemDialog(this, categoryList, list);
        chooseItemDialog.setListener(uploadListener);
        chooseItemDialog.show();
    }

    private ChooseItemDialog.OnChooseItemListener uploadListener = new ChooseItemDialog.OnChooseItemListener() {

        @Override
        public void OnUpload(int categoryId) {
            if (loadingDialog == null) {
                loadingDialog = new ConvertLoadingDialog(SelfMadeActivity.this);
            }
            loadingDialog.show();
            // handleUploadItem runs before the category is set because it replaces uploadItem with
            // a new object.
            handleUploadItem();
            uploadItem.categoryId = categoryId;
            if (isConvertSM) {
                // Sends the ids of spliced items still in customizedItems. Rows that were
                // re-recorded were removed from it in onActivityResult. Example: spliced ids 11,
                // 12 and 13 with 12 re-recorded send [11, 13]. The 0 package id asks the presenter
                // to create a new package.
                int size = customizedItems.size();
                if (size > 0) {
                    List<Integer> ids = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        ids.add(customizedItems.get(i).id);
                    }
                    presenter.requestUploadSM(0, uploadItem, ids, createCallback);
                    return;
                }
            }
            presenter.requestUploadSM(0, uploadItem, null, createCallback);
        }
    };

    private BasePresenter.OnUpdateDataCallback createCallback = new BasePresenter.OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            // A non-null resource item means the package record was created, and its id is used
            // for the file upload that follows.
            DubResourceItem item = presenter.getDubResourceItem();
            if (item != null) {
                if (isUploaded) {   // 从官方拿的数据
                    // For an existing package, the presenter's first made voice item is uploaded
                    // from its sourceUrl, with type code 2. Otherwise the cover at smallPicPath is
                    // uploaded under the new resource id with type code 1.
                    MadeVoiceItem madeVoiceItem = presenter.getMadeVoiceItem(0);
                    if (madeVoiceItem != null) {
                        presenter.requestUploadFile(madeVoiceItem.id, item.id, 2, madeVoiceItem.sourceUrl,
                                uploadPicCallback);
                    } else {
                        ToastUtil.show(StringUtils.getString(R.string.toast_operator_error));
                    }
                } else {
                    presenter.requestUploadFile(item.id, item.id, 1, smallPicPath, uploadPicCallback);
                }
            } else {
                // On failure the loading and category dialogs close and the form stays as it was,
                // so the user can try again.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    if (chooseItemDialog != null) chooseItemDialog.dismiss();
                }
            }
        }
    };

    private BasePresenter.OnUpdateDataCallback uploadPicCallback = new BasePresenter.OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            // Final step of the upload chain. The success dialog appears only if the loading
            // dialog was still showing when this ran.
            if (chooseItemDialog != null && chooseItemDialog.isShowing()) {
                chooseItemDialog.dismiss();
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                if (savedItem != null) {
                    // Once uploaded, the draft the screen was opened from is deleted so it does
                    // not stay in the draft list.
                    presenter.deleteSelfMadeItem(savedItem);
                }
                InfoTipsDialog dialog2 = new InfoTipsDialog(SelfMadeActivity.this);
                dialog2.picResourceId = R.drawable.ic_info_tips_success;
                dialog2.strBtn = StringUtils.getString(R.string.tip_dialog_know);
                dialog2.strContent = StringUtils.getString(R.string.selfmade_upload_sucess_tips_content);
                dialog2.setListener(new InfoTipsDialog.InfoTipsListener() {
                    @Override
                    public void clickKnow() {
                        // The screen closes only after the user acknowledges the success dialog.
                        finish();
                    }
                });
                dialog2.show();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle;
        MadeVoiceItem item;
        // Every branch requires non-null data, and resultCode is never checked.
        if (requestCode == CHOOSE_SELF_MADE_PIC && data != null) {
            // A fresh path is stored in smallPicPath before cropping. The crop result, handled by
            // the 1514 branch, reads the cropped picture back from that same field.
            smallPicPath = DeviceUtils.getSaveSmallPicPath();
            DeviceUtils.clipPhoto(data.getData(), this, smallPicPath);
        } else if (requestCode == SELF_MADE_ADD_EFFECT && data != null) {
            bundle = data.getExtras();
            if (bundle != null && adapter != null) {
                // handleItem returns null when the recording's duration cannot be read, and then
                // no row is added.
                item = handleItem(bundle.getString("url"), bundle.getString("title"));

                if (item != null) {
                    adapter.add(item);
                    // The index read back from the result bundle is skipped in the duplicate
                    // check. If another row has the same name, a rename dialog that cannot be
                    // cancelled is forced on the new row.
                    if (judgeRename(item.codeName, bundle.getInt("index"))) {
                        ToastUtil.show(StringUtils.getString(R.string.toast_rename));
                        renameDialog(bundle.getInt("index"), true);
                    }
                }
            }
        } else if (requestCode == SELF_MADE_REMADE_EFFECT && data != null) {
            bundle = data.getExtras();
            if (bundle != null && adapter != null) {
                item = handleItem(bundle.getString("url"), bundle.getString("title"));
                if (item != null) {
                    // customizedItems 中去除已经再次配音的配音
                    int remmiPos = getRemoveItemPos(bundle.getInt("voiceId"));
                    adapter.updateItem(bundle.getInt("index"), item);
                    if (remmiPos != -1) {
                        customizedItems.remove(remmiPos);
                    }

                    // 如果是重命名失败重新配音则要再次判断命名
                    if (judgeRename(item.codeName, bundle.getInt("index"))) {
                        ToastUtil.show(StringUtils.getString(R.string.toast_rename));
                        renameDialog(bundle.getInt("index"), true);
                    }
                }
            }
        } else if (requestCode == 1514 && data != null) {
            // smallPicPath was set when the album result arrived, so this loads the cropped image
            // written there.
            Bitmap bitmap = DeviceUtils.getAlbumPic(this, Uri.parse(smallPicPath));
            changePic(bitmap);
        }
        // Runs after every branch, so other request codes still reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 根据录音文件生成配音条目, 时长无效时返回null
     */
    private MadeVoiceItem handleItem(String url, String title) {
        if (adapter == null) {
            return null;
        }
        String time = DubManager.getInstance().getVoiceTime(this, url);
        int duration = DubManager.getInstance().getVoiceDuration(this, url);
        // 文件大小, 取小数点前的整数部分
        String size = FileUtils.getSize(url);
        // An empty duration string means the file could not be read as audio, and no item is made.
        if (time.equals("")) {
            return null;
        }
        MadeVoiceItem item = new MadeVoiceItem();
        item.title = title;
        item.sourceUrl = url;
        item.playTime = time;
        item.times = duration;
        // Keeps the digits before the last dot of the formatted size. Example: a size string of
        // "12.345KB" gives the substring "12" and a fileSize of 12.
        item.fileSize = Integer.parseInt(size.substring(0, size.lastIndexOf(".")));
        // The lowercase MD5 hex of the title is used as codeName, the key for every duplicate-name
        // check in judgeRename.
        item.codeName = EncryptUtils.encryptMD5ToString(title).toLowerCase();
        return item;
    }


    /**
     * Returns the index in customizedItems of the spliced item with this id, or -1. The caller
     * removes by this index.
     */
    private int getRemoveItemPos(int id) {
        if (customizedItems == null) {
            return -1;
        }
        for (int i = 0; i < customizedItems.size(); i++) {
            if (customizedItems.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }


    /**
     * 判断拼接上的配音
     */
    private boolean isConvertSMVoice(int id) {
        // An item counts as spliced while its id is still in customizedItems. Re-recorded items
        // are removed, so they stop counting.
        if (customizedItems == null) {
            return false;
        }
        for (int i = 0; i < customizedItems.size(); i++) {
            if (customizedItems.get(i).id == id) {
                return true;
            }
        }
        return false;
    }

    private SelfMadeAdapter.OnSelfMadeListener selfMadeListener = new SelfMadeAdapter.OnSelfMadeListener() {
        @Override
        public void onClickListen(int position) {
            // Stops any clip already playing so two recordings never overlap.
            player.stop();
            MadeVoiceItem voiceItem = (MadeVoiceItem) adapter.getItem(position);
            player.play(voiceItem.sourceUrl);
        }

        @Override
        public void onClickRename(int position) {
            //拼接别人的配音
            if (isConvertSM && isConvertSMVoice(((MadeVoiceItem) adapter.getItem(position)).id)) {
                confirmRename(position);
            } else {
                renameDialog(position, false);
            }
        }

        @Override
        public void onClickDel(int position) {
            // The row position is passed into the dialog and comes back in clickConfirm, so
            // doubleDeleteListener knows which row to remove.
            InfoTipsDialog dialog = new InfoTipsDialog(SelfMadeActivity.this, position);
            dialog.doubleBtn = true;
            dialog.strContent = StringUtils.getString(R.string.delete_voice_tips);
            dialog.picResourceId = R.drawable.ic_info_tips_warning;
            dialog.setDoubleListener(doubleDeleteListener);
            dialog.show();
        }
    };

    /**
     * 判断命名是否重复
     *
     * @param title 配音标题的md5
     */
    private boolean judgeRename(String title, int position) {
        // The position argument is skipped so a row is not matched against itself. Example:
        // codeNames [a, b, a] checked with position 2 match index 0 and return true.
        if (adapter == null || adapter.getDataList().size() <= 0) {
            return false;
        }
        List<MadeVoiceItem> voiceItems = adapter.getDataList();
        for (int i = 0; i < voiceItems.size(); i++) {
            if (position == i) {
                continue;
            }
            if (title.equals(voiceItems.get(i).codeName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 改变背景
     */
    private void changePic(Bitmap bitmap) {
        // isChoosePic turns true only once a bitmap has actually been decoded and shown.
        if (ivAddPic == null || bitmap == null) {
            return;
        }
        ivAddPic.setImageBitmap(bitmap);
        isChoosePic = true;
    }

    private InfoTipsDialog.InfoTipsDoubleBtnListener doubleDeleteListener = new InfoTipsDialog.InfoTipsDoubleBtnListener() {

        @Override
        public void clickConfirm(int position) {
            if (presenter == null) {
                return;
            }
            //如果删除官方数据, 同步到服务器
            MadeVoiceItem item = (MadeVoiceItem) adapter.getItem(position);
            // Server-side items are deleted on the server first. The row and its uploadedItems
            // entry are removed only in the callback, so the list and the size comparison in
            // confirmFormAndUpload stay consistent. Local rows are removed at once.
            if (isUploadedItem(item)) {
                presenter.requestDeleteVoice(item.id, new BasePresenter.OnUpdateDataCallback() {
                    @Override
                    public void onFinish() {
                        adapter.remove(position);
                        uploadedItems.remove(item);
                    }
                });
            } else {
                adapter.remove(position);
            }
        }

        @Override
        public void clickCancel() {
        }
    };

    /**
     * 判断是否是已经提交到服务端的数据
     */
    private boolean isUploadedItem(MadeVoiceItem item) {
        if (uploadedItems != null && uploadedItems.size() > 0) {
            for (int i = 0; i < uploadedItems.size(); i++) {
                if (item.id == uploadedItems.get(i).id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Confirming the unsaved-work prompt finishes without saving.
     */
    private InfoTipsDialog.InfoTipsDoubleBtnListener noSaveListener = new InfoTipsDialog.InfoTipsDoubleBtnListener() {
        @Override
        public void clickConfirm(int position) {
            finish();
        }

        @Override
        public void clickCancel() {

        }
    };

    private void confirmRename(final int position) {
        InfoTipsDialog infoTipsDialog = new InfoTipsDialog(this, position);
        infoTipsDialog.doubleBtn = true;
        infoTipsDialog.strContent = StringUtils.getString(R.string.infodialog_rename_tips);
        infoTipsDialog.picResourceId = R.drawable.ic_info_tips_warning;
        infoTipsDialog.setDoubleListener(new InfoTipsDialog.InfoTipsDoubleBtnListener() {
            @Override
            public void clickConfirm(int position) {
                // The position handed back by the dialog is sent as "index", along with the
                // spliced item's id as "voiceId", so onActivityResult can replace the row and drop
                // the id.
                Bundle bundle = new Bundle();
                bundle.putInt("index", position);
                MadeVoiceItem madeVoiceItem = (MadeVoiceItem) adapter.getItem(position);
                bundle.putInt("voiceId", madeVoiceItem.id);
                bundle.putBoolean("isSelfMade", true);
                Intent intent = new Intent(SelfMadeActivity.this, DubEffectActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, SELF_MADE_REMADE_EFFECT);
            }

            @Override
            public void clickCancel() {

            }
        });
        infoTipsDialog.show();
    }

    /**
     * 重命名弹窗
     *
     * @param position   配音位置
     * @param isRecorded 重新录制语音时命名不规范, 返回取消时那么要重新命名
     */
    private void renameDialog(final int position, final boolean isRecorded) {
        // The dialog starts filled with the row's current title.
        saveNameDialog = new SaveNameDialog(this, StringUtils.getString(R.string.slefmade_savename_dialog_confirm),
                StringUtils.getString(R.string.slefmade_savename_dialog_cancle),
                StringUtils.getString(R.string.slefmade_savename_dialog_confirm), 20, R.string.savename_limit_count,
                ((MadeVoiceItem) adapter.getItem(position)).title);
        saveNameDialog.setListener(new SaveNameDialog.OnSaveNameListener() {
            @Override
            public void cancel() {
                // When a rename is forced after recording, cancel only shows a toast and leaves
                // the dialog open until a unique name is given.
                if (isRecorded) {
                    ToastUtil.show(StringUtils.getString(R.string.toast_rename_must_rename));
                } else {
                    saveNameDialog.dismiss();
                }
            }

            @Override
            public void confirm(String etContent) {
                // The new name is hashed the same way as in handleItem so it can be compared with
                // the other rows' codeName.
                String record = EncryptUtils.encryptMD5ToString(etContent).toLowerCase();
                // A duplicate keeps the dialog open. A unique name updates both the title and
                // codeName, then refreshes the list.
                if (judgeRename(record, position)) {
                    ToastUtil.show(StringUtils.getString(R.string.toast_rename));
                } else {
                    saveNameDialog.dismiss();
                    if (adapter != null) {
                        ((MadeVoiceItem) adapter.getItem(position)).title = etContent;
                        ((MadeVoiceItem) adapter.getItem(position)).codeName = record;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        saveNameDialog.show();
    }

    private TextWatcher etWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
            String name = charSequence.toString();
            // Strips spaces and the characters StringUtil rejects. Writing the filtered text back
            // fires this watcher again, but that text is already clean, so the second pass changes
            // nothing and the loop ends.
            String filter = StringUtil.stringFilter(StringUtil.filterSpace(name));
            if (!filter.equals(charSequence.toString())) {
                etName.setText(filter);
                // The cursor goes to where the edit began, not to the end of the text.
                etName.setSelection(start);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Frees the player's resources, because a clip may still be playing when the screen
            // closes.
            player.release();
        }
    }

}
