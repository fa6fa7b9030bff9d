package com.mivivel.business.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.base.BasePresenter;
import com.mivivel.base.Message;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.business.speech.SpeechTask;
import com.mivivel.business.synthesize.SynthesizeTask;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.factory.ThreadPoolFactory;
import com.mivivel.helper.FilesHelper;
import com.mivivel.utils.FileUtil;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 变声器操作处理：男声、女声、背景音效列表（assets 中的 JSON 加自定义调音），变声处理，
 * 自定义调音保存，保存命名，权限请求。
 */
public class VoiceEffectsPresenter implements BasePresenter {
    private ArrayList<BaseVoiceEffectItem> backgroundEffectItems = null;
    private ArrayList<BaseVoiceEffectItem> femaleEffectItems = null;
    private ArrayList<BaseVoiceEffectItem> maleEffectItems = null;
    private Context context;

    //权限请求相关
    private RxErrorHandler mErrorHandler;
    private RxPermissions mRxPermissions;
    /**
     * Makes the granted message go out only once per presenter.
     */
    private boolean isShowTip = false;

    /**
     * The effect the advanced panel edits: starts as the original voice (50/50), then follows the
     * last clicked effect (setAdvancedItem) and the tempo and pitch bars.
     */
    private VoiceEffectItem advancedItem = new VoiceEffectItem(R.string.voice_effect_title_original, R.drawable.voice_effects_icon_1, StringUtils.getString(R.string.default_voice), false, true, 50, 50);

    public VoiceEffectsPresenter(Context context, RxPermissions rxPermissions) {
        this.context = context;

        mErrorHandler = RxErrorHandler
                .builder()
                .with(context)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        // Errors are swallowed; a denial is reported through the Message.
                        boolean isCheckNetwork = t instanceof UnknownHostException;
                    }
                })
                .build();
        mRxPermissions = rxPermissions;

        initMaleEffectsItems();
        initFemaleEffectsItems();
        initBackgroundEffectsItems();
    }

    private static final String SAVE_ADJUSTMENT_MALE_SET = "saveMaleAdjustment";
    private static final String SAVE_ADJUSTMENT_FEMALE_SET = "saveFemaleAdjustment";
    private static final String SAVE_ADJUSTMENT_MALE_SET_KEY = "sams";
    private static final String SAVE_ADJUSTMENT_FEMALE_SET_KEY = "safs";

    /**
     * The asset is an array of sections, each {"section": label, "data": [items]}; the items of
     * all sections make one list, and after the last item of a voice section come the saved
     * custom presets of its gender. Item fields:
     * "title" and "dm" name a string resource (or are the text itself), "icon" a drawable;
     * "im" male; "vip" needs VIP; "tv"/"pv" tempo and pitch 0..100;
     * "pm" professional voice with speaker "sid" and sample file "dm";
     * "ib" background with asset file "fn".
     * Any parse or read failure is logged and the items built so far are returned, so the result
     * may be empty or partial but is never null.
     */
    private ArrayList<BaseVoiceEffectItem> getItemsJson(final String configJson) {
        ArrayList<BaseVoiceEffectItem> items = new ArrayList<>();
        try {
            String sectionItems = FilesHelper.getJson(context, configJson);
            JSONArray itemsJson = new JSONArray(sectionItems);

            for (int i = 0; i < itemsJson.length(); i ++) {
                JSONObject sectionItemJson = itemsJson.getJSONObject(i);
                JSONArray effectsItem = sectionItemJson.getJSONArray("data");
                for (int j = 0; j < effectsItem.length(); j++) {
                    BaseVoiceEffectItem item = getItemJson(effectsItem.getJSONObject(j));
                    items.add(item);

                    // 查询自定义调音效果 区分男女声
                    if (j == effectsItem.length() - 1 && !(item instanceof BackgroundItem)) {
                        ArrayList<VoiceEffectItem> customerItems;
                        if(item.isMale()) {
                            customerItems = getCustomerList(SAVE_ADJUSTMENT_MALE_SET, SAVE_ADJUSTMENT_MALE_SET_KEY);
                        } else {
                            customerItems = getCustomerList(SAVE_ADJUSTMENT_FEMALE_SET, SAVE_ADJUSTMENT_FEMALE_SET_KEY);
                        }
                        if (customerItems != null) {
                            items.addAll(customerItems);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("VoiceEffectsPresenter", e.toString());
        }
        return items;
    }

    private BaseVoiceEffectItem getItemJson(JSONObject itemJson) {
        String title = getStringByName(itemJson.optString("title"));
        int iconId = context.getResources().getIdentifier(itemJson.optString("icon"), "drawable", context.getPackageName());
        if (itemJson.optBoolean("ib")) {
            return new BackgroundItem(title, iconId, itemJson.optString("fn"));
        }
        boolean isNeedVip = itemJson.optBoolean("vip");
        boolean isMale = itemJson.optBoolean("im");
        String defaultFile = getStringByName(itemJson.optString("dm", "default_voice"));
        if (itemJson.optBoolean("pm")) {
            return new ProfessionVoiceEffectItem(title, iconId, defaultFile, isNeedVip, isMale, itemJson.optInt("sid"));
        }
        return new VoiceEffectItem(title, iconId, defaultFile, isNeedVip, isMale, itemJson.optInt("tv", 50), itemJson.optInt("pv", 50));
    }

    /**
     * The string resource of that name, or the name itself when there is none.
     */
    private String getStringByName(String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : name;
    }

    private void initFemaleEffectsItems () {
        if(femaleEffectItems == null) {
            femaleEffectItems = getItemsJson("config_voice_effects_female.json");
        }
    }

    private void initMaleEffectsItems() {
        if(maleEffectItems == null) {
            maleEffectItems = getItemsJson("config_voice_effects_male.json");
        }
    }

    private void initBackgroundEffectsItems() {
        if (backgroundEffectItems == null) {
            backgroundEffectItems = getItemsJson("config_voice_background_effects.json");
        }
    }

    public ArrayList<BaseVoiceEffectItem> getMaleVoiceItems() {
        return maleEffectItems;
    }

    public ArrayList<BaseVoiceEffectItem> getFemaleVoiceItems() {
        return femaleEffectItems;
    }

    public ArrayList<BaseVoiceEffectItem> getBackgroundItems() {
        return backgroundEffectItems;
    }

    public BaseVoiceEffectItem getMaleVoiceItemIn(int position) {
        return maleEffectItems.get(position);
    }

    public BaseVoiceEffectItem getFemaleVoiceItemIn(int position) {
        return femaleEffectItems.get(position);
    }

    /**
     * Position 0 is the "no background" item, whose file is empty.
     */
    public BaseVoiceEffectItem getBackgroundItemIn(int position) {
        return backgroundEffectItems.get(position);
    }

    /**
     * The effect's sample voice, copied out of assets into the cache.
     */
    public String getMaleEffectPath(int position) {
        return FileUtil.getAssetsCacheFile(context, getMaleVoiceItemIn(position).getDefaultEffectsFile()).getAbsolutePath();
    }

    public String getFemaleEffectPath(int position) {
        return FileUtil.getAssetsCacheFile(context, getFemaleVoiceItemIn(position).getDefaultEffectsFile()).getAbsolutePath();
    }

    /**
     * 背景声音的 assets 文件名
     */
    public String getBackgroundFilePath(int position) {
        return getBackgroundItemIn(position).getDefaultEffectsFile();
    }

    public VoiceEffectItem getAdvancedItem() {
        return advancedItem;
    }

    /**
     * The advanced panel now edits a new item with these values.
     */
    public void setAdvancedItem(String title, int iconId, int tempo, int pitch, String defaultEffectsFile, boolean isMale) {
        advancedItem = new VoiceEffectItem(title, iconId, defaultEffectsFile, false, isMale, tempo, pitch);
    }

    /**
     * 普通变声
     * Source: the recording recodeName, or without one the item's sample voice. 50/50 returns
     * the source; an existing result for the same name, tempo, pitch and effect is reused;
     * otherwise AudioProcesser writes process/&lt;name&gt;&lt;t&gt;_&lt;p&gt;_output_&lt;title&gt;.wav.
     *
     * @param tempo         语速 0..100
     * @param pitch         音调 0..100
     * @param recodeName    录音文件名（不含后缀），可为空
     * @param item          音效
     * @param localCallBack 结果回调
     */
    public void processAudio(int tempo, int pitch, String recodeName, VoiceEffectItem item, AudioProcesser.OnProcessCompletedListener localCallBack) {
        String sourceFilePath;
        if (recodeName != null && !recodeName.isEmpty()) {
            sourceFilePath = AudioFileManager.getRecodeFilePathWithExtension(recodeName);
        } else {
            sourceFilePath = FileUtil.getAssetsCacheFile(context, item.getDefaultEffectsFile()).getAbsolutePath();
        }

        // 50 and 50 mean no change in speed or pitch, so the source file is returned without
        // processing.
        if (tempo == 50 && pitch == 50) {
            localCallBack.onComleted(sourceFilePath);
            return;
        }

        String fileName = (recodeName == null ? "tmp" : recodeName) + tempo + "_" + pitch;
        String outFilePath = AudioFileManager.getProcessedFilePath(fileName, item.getTitle());
        if (FileUtils.isFileExists(outFilePath)) {
            localCallBack.onComleted(outFilePath);
            return;
        }

        AudioProcesser processer = new AudioProcesser(recodeName, item.getTitle());
        processer.setCompletedListener(localCallBack);
        processer.processVoice(pitch, tempo, sourceFilePath, outFilePath);
    }

    /**
     * 专业变声：语音识别录音文字，再用该音色（speaker = professionalId）合成语音。
     * The result is recodeDir/&lt;recodeName&gt;&lt;speaker&gt;.wav (reused when it exists).
     * Without a recording the voice's sample is copied into the record folder and returned, so
     * later tempo and pitch changes can process it like a recording. Professional voices are
     * used as synthesized; tempo and pitch are 50 here.
     */
    public void processAudio(int tempo, int pitch, String recodeName, ProfessionVoiceEffectItem item, TaskCallback<String> callback) {
        if (recodeName == null || recodeName.isEmpty()) {
            File sampleFile = FileUtil.getAssetsCacheFile(context, item.getDefaultEffectsFile());
            String samplePath = FileUtil.copyFileToPath(sampleFile, AudioFileManager.getRecodeDir());
            if (samplePath.isEmpty()) {
                callback.onFailed(new Exception(StringUtils.getString(R.string.toast_synthesize_voice_error)));
            } else {
                callback.onSuccess(samplePath);
            }
            return;
        }

        final String speaker = String.valueOf(item.getProfessionalId());
        String synthesizeFile = AudioFileManager.getRecodeFilePathWithExtension(recodeName + speaker);
        if (FileUtils.isFileExists(synthesizeFile)) {
            callback.onSuccess(synthesizeFile);
            return;
        }

        SpeechTask.OnSpeechListener voiceToWord = new SpeechTask.OnSpeechListener() {
            @Override
            public void onSpeechSuccess(String result) { // 识别成功
                if (result == null || result.isEmpty()) {
                    callback.onFailed(new Exception(StringUtils.getString(R.string.audio_speech_empty)));
                    return;
                }
                SynthesizeTask wordToVoice = new SynthesizeTask(recodeName, speaker, result, false);
                wordToVoice.setCallback(callback);
                ThreadPoolFactory.getThreadPool().execute(wordToVoice);
            }

            @Override
            public void onSpeechFailed(Exception e) { // 识别失败
                // SpeechTask already calls this on the main thread.
                ThreadUtils.runOnUiThread(() -> callback.onFailed(e));
            }
        };
        SpeechTask speechTask = new SpeechTask(AudioFileManager.getRecodeFilePathWithExtension(recodeName), voiceToWord);
        speechTask.startSpeech();
    }

    /**
     * 收藏命名：返回以该名称保存的路径（处理目录下 name.wav）；名称为空，或该名称在处理目录或收藏中
     * 已存在时提示并返回 null。
     */
    public String confirmRenameFile(String name) {
        if (name == null || name.trim().isEmpty()) {
            ToastUtil.show(R.string.toast_length_equls_zero);
            return null;
        }
        String renamePath = AudioFileManager.getProcessDir() + name + AudioFileManager.getDefAudioExtension();
        String favoritePath = AudioFileManager.getFavoriteFilePath(name + AudioFileManager.getDefAudioExtension());
        if (new File(renamePath).exists() || new File(favoritePath).exists()) {
            ToastUtil.show(StringUtils.getString(R.string.toast_rename_same_name));
            return null;
        }
        return renamePath;
    }

    /**
     * Default name for saving the advanced item: names of 10 or more characters are returned
     * unchanged. Shorter ones get the lowest free numeric suffix from 1 across both genders' saved
     * entries: for "Echo" with "Echo1" and "Echo2" saved, the result is "Echo3".
     */
    public String getDefaultEffectName() {
        final String titleName = advancedItem.getTitle();
        if(titleName.length() >= 10) {
            return titleName;
        }

        // The male list is built fresh on each call, so adding the female entries to it leaves
        // nothing stored changed.
        ArrayList<VoiceEffectItem> items = getCustomerList(SAVE_ADJUSTMENT_MALE_SET, SAVE_ADJUSTMENT_MALE_SET_KEY);
        if(items != null) {
            ArrayList<VoiceEffectItem> female = getCustomerList(SAVE_ADJUSTMENT_FEMALE_SET, SAVE_ADJUSTMENT_FEMALE_SET_KEY);
            if(female != null) {
                items.addAll(female);
            }
        } else {
            items = getCustomerList(SAVE_ADJUSTMENT_FEMALE_SET, SAVE_ADJUSTMENT_FEMALE_SET_KEY);
        }


        int index = 1;
        if (items == null) {
            return titleName + index;
        }
        while (detectDistinctName(titleName + index, items)) {
            index ++;
        }

        return titleName + index;
    }

    /**
     * Returns true when a title already exists, meaning the name is taken.
     */
    private boolean detectDistinctName(String titleName, List<? extends BaseVoiceEffectItem> items) {
        for (BaseVoiceEffectItem loopItem : items) {
            if (titleName.equals(loopItem.getTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the preset under its gender, reloads that list and tells the view through msg: what
     * 2 for the male list, 3 for the female list.
     */
    public void saveGenderDistinctCustomerItem(VoiceEffectItem item, Message msg) {
        if(item.isMale()) {
            saveCustomerItem(item, SAVE_ADJUSTMENT_MALE_SET, SAVE_ADJUSTMENT_MALE_SET_KEY);
            msg.what = 2;
        } else {
            saveCustomerItem(item, SAVE_ADJUSTMENT_FEMALE_SET, SAVE_ADJUSTMENT_FEMALE_SET_KEY);
            msg.what = 3;
        }
        msg.handleMessageToTarget();
    }

    /**
     * Stores the item as JSON in the per-gender string set and then reloads that gender's list
     * so the new entry appears right away.
     */
    private void saveCustomerItem(final VoiceEffectItem item,final String set, final String setKey) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(set, Context.MODE_PRIVATE);

        // A copy: the set getStringSet returns must not be changed in place.
        Set<String> stringSet = new HashSet<>(spf.getStringSet(setKey, new HashSet<>()));
        // The serial records save order: with three saved entries the new one gets 4, and
        // getCustomerList sorts by it ascending.
        item.setSerial(stringSet.size() + 1);
        String jsonStr = GsonUtils.toJson(item);
        stringSet.add(jsonStr);
        spf.edit().putStringSet(setKey, stringSet).apply();

        if(item.isMale()) {
            // Rebuilds the whole gender list from the asset plus stored entries, so the custom
            // list picks up the item just saved.
            maleEffectItems = getItemsJson("config_voice_effects_male.json");
        } else {
            femaleEffectItems = getItemsJson("config_voice_effects_female.json");
        }
    }

    /**
     * Returns null when nothing was ever saved under the key, not an empty list. Callers rely on
     * that to tell "no data" apart from a list.
     */
    private ArrayList<VoiceEffectItem> getCustomerList(final String set, final String setKey) {
        ArrayList<VoiceEffectItem> items = new ArrayList<>();

        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(set, Context.MODE_PRIVATE);
        Set<String> stringSet = spf.getStringSet(setKey, null);
        if(stringSet == null) {
            return null;
        }
        for (String loopItemStr : stringSet) {
            VoiceEffectItem item = GsonUtils.fromJson(loopItemStr, VoiceEffectItem.class);
            items.add(item);
        }

        // Stored sets have no order, so entries are sorted by serial to keep the order they were
        // saved in.
        Collections.sort(items, new Comparator<VoiceEffectItem>() {
            public int compare(VoiceEffectItem o1, VoiceEffectItem o2) {
                if(o1.getSerial() < o2.getSerial()) {
                    return -1;
                } else if (o1.getSerial() == o2.getSerial()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        return items;
    }

    /**
     * True when the name is not yet used in the chosen gender's list, which holds the built-in
     * items followed by the saved custom ones.
     */
    public boolean detectFinalNameDistinct(String name, boolean isMale) {
        ArrayList<BaseVoiceEffectItem> items;
        if(isMale) {
            items = maleEffectItems;
        } else {
            items = femaleEffectItems;
        }
        return !detectDistinctName(name, items);
    }

    /**
     * 注册权限：录音与存储。what 0 表示已授权（每个 presenter 只发一次），1 表示被拒绝。
     */
    public void requestPermission(final Message msg) {
        PermissionUtil.requestPermission(new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                if (!isShowTip) {
                    isShowTip = true;
                    msg.what = 0;
                    msg.handleMessageToTarget();
                }
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                msg.what = 1;
                msg.handleMessageToTarget();
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
                msg.what = 1;
                msg.handleMessageToTarget();
            }
        }, mRxPermissions, mErrorHandler, "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
