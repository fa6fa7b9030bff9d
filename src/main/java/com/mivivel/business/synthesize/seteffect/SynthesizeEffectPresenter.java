/*
 * Supplies the voice-synthesis screen with its effect list, default names and processed audio
 * files. The list merges five built-in effects with custom items. Custom items are stored as JSON
 * strings in a string set in the "synthesize" shared preferences, and the merged list is sorted by
 * serial. Adding an item writes that set and then refreshes a VoiceEffectsAdapter through
 * updateData. The name helpers read the merged list to find a free numbered title. processAudio
 * picks a source file and either reuses a cached output or hands the work to an AudioProcesser,
 * with the caller's listener receiving the result.
 */
package com.mivivel.business.synthesize.seteffect;

import android.content.SharedPreferences;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.effects.ProfessionVoiceEffectItem;
import com.mivivel.business.effects.VoiceEffectsAdapter;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.FileUtil;
import com.mivivel.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class SynthesizeEffectPresenter {

    /**
     * Shared instance for the advanced settings; each getAdvanceItem call sets its effects volume
     * back to 50 before returning the same object.
     */
    private ProfessionVoiceEffectItem advanceItem = new ProfessionVoiceEffectItem(ResourceHelper.getString(R.string.voice_effect_title_ordinary_female_voice), R.drawable.ic_synthesize_01, StringUtils.getString(R.string.default_voice), false, false, 0, 50, 50, false);
    /**
     * Built-in effects with serials 0 to 4. getSynthesizeList copies them ahead of the stored
     * custom items, and provideDefaultName takes a merged size of 5 to mean nothing custom is
     * stored.
     */
    private ArrayList<BaseVoiceEffectItem> effectItems = new ArrayList<BaseVoiceEffectItem>() {
        {
            add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_ordinary_female_voice, R.drawable.ic_synthesize_01, StringUtils.getString(R.string.default_female), false, false, 0));
            add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_ordinary_male_voice, R.drawable.ic_synthesize_02, StringUtils.getString(R.string.default_male), false, true, 1));
            add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_sunshine_boy, R.drawable.ic_synthesize_03, StringUtils.getString(R.string.default_sunshine_male), false, true, 2));
            add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_emotional_male_voice, R.drawable.ic_synthesize_04, StringUtils.getString(R.string.default_sunshine_male), true, true, 3));
            add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_baby_voice, R.drawable.ic_synthesize_05, StringUtils.getString(R.string.default_child), true, false, 4));
        }
    };

    /**
     * Cached random name prefix: getBaseName creates it once, while getBaseNameForRandom replaces
     * it on every call.
     */
    private String baseName = null;
    private static final String SYNTHESIZE_SET = "synthesize";
    private static final String SYNTHESIZE_SET_KEY = "synthesizeKey";

    public SynthesizeEffectPresenter() {
    }

    public ArrayList<BaseVoiceEffectItem> getEffectItems() {
        return effectItems;
    }

    public BaseVoiceEffectItem getItemInPosition(int pos) {
        return effectItems.get(pos);
    }

    public ProfessionVoiceEffectItem getAdvanceItem() {
        advanceItem.setEffectsVolume(50);
        return advanceItem;
    }

    public String getBaseName() {
        if (baseName == null) {
            // A UUID string is made of 8-4-4-4-12 hex groups, so its first 9 characters are 8 hex
            // digits plus the first hyphen.
            baseName = UUID.randomUUID().toString().substring(0, 9);
        }

        LogUtils.e("===== base name " + baseName);
        return baseName;
    }

    public String getBaseNameForRandom() {
        baseName = UUID.randomUUID().toString().substring(0, 9);
        LogUtils.e("===== base name for random " + baseName);
        return baseName;
    }

    /**
     * Titles of 10 or more characters come back unchanged. Shorter ones get the smallest suffix 1,
     * 2, ... not yet used as a title in the merged list; for example, with "Voice1" and "Voice2"
     * taken, "Voice" gives "Voice3".
     */
    public String provideDefaultName(String titleName) {
        if (titleName.length() >= 10) {
            return titleName;
        }

        ArrayList<BaseVoiceEffectItem> items = getSynthesizeList();
        // Only the five built-in items are present, so suffix 1 is returned without scanning.
        if (items.size() == 5) {
            return titleName + 1;
        }

        int i = 1;
        do {
            if (detectDistinctName(titleName + i, items)) {
                i++;
            } else {
                break;
            }
        } while (true);

        return titleName + i;
    }

    /**
     * Returns true when some non-null item already has exactly this title (case-sensitive), so
     * true means the name is taken.
     */
    public boolean detectDistinctName(String titleName, ArrayList<BaseVoiceEffectItem> items) {
        boolean theNameExist = false;
        for (int i = 0; i < items.size(); i++) {
            BaseVoiceEffectItem loopItem = items.get(i);
            if (loopItem != null && loopItem.getTitle() != null) {
                if (loopItem.getTitle().equals(titleName)) {
                    theNameExist = true;
                    break;
                }
            }
        }
        return theNameExist;
    }

    /**
     * 设置合成变声音频文件
     *
     * @param t            变速
     * @param p            变调
     * @param recodeName   合成文件名
     * @param item         当前合成元素
     * @param localCallBack 合成结果回调
     */
    public void processAudio(int t, int p, String recodeName, BaseVoiceEffectItem item, AudioProcesser.OnProcessCompletedListener localCallBack) {
        String processFilePath;
        // A named recording is the source; with a null or empty name, the item's default effect
        // asset, as a cache file, is used instead.
        if (recodeName != null && !recodeName.isEmpty()) {
            processFilePath = AudioFileManager.getRecodeFilePathWithExtension(recodeName);
        } else {
            processFilePath = FileUtil.getAssetsCacheFile(MainApplication.getInstance().getBaseContext(), item.getDefaultEffectsFile()).getAbsolutePath();
        }

        // Speed and pitch both at 50 skip processing, and the source file itself is reported to
        // the listener.
        if (t == 50 && p == 50) {
            localCallBack.onComleted(processFilePath);
            return;
        }

        // The output name joins the recording name (or "tmp" when it is null) with speed and
        // pitch; for example, "abc", 60 and 40 give "abc60_40". Each combination therefore maps to
        // its own file under the item's title, and an existing one is reused instead of being
        // processed again.
        String fileName = (recodeName == null ? "tmp" : recodeName) + t + "_" + p;
        String outFilePath = AudioFileManager.getProcessedFilePath(fileName, item.getTitle());
        if (FileUtils.isFileExists(outFilePath)) {
            localCallBack.onComleted(outFilePath);
            return;
        }

        AudioProcesser processer = new AudioProcesser(recodeName, item.getTitle());
        processer.setCompletedListener(localCallBack);
        // Pitch is passed before speed here; the result reaches localCallBack through the
        // processor's completed listener.
        processer.processVoice(p, t, processFilePath, outFilePath);
    }

    public void addSynthesizeCustomerItem(ProfessionVoiceEffectItem item, VoiceEffectsAdapter adapter) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(SYNTHESIZE_SET, 0);
        Set<String> stringSet = spf.getStringSet(SYNTHESIZE_SET_KEY, null);
        if (stringSet == null) {
            stringSet = new HashSet<>();
        }

        // The serial is one more than the number of stored custom items, which places the new item
        // after them when getSynthesizeList sorts.
        item.setSerial(stringSet.size() + 1);
        String jsonStr = GsonUtils.toJson(item);
        stringSet.add(jsonStr);
        SharedPreferences.Editor editor = spf.edit();
        editor.putStringSet(SYNTHESIZE_SET_KEY, null);
        editor.apply();

        editor.putStringSet(SYNTHESIZE_SET_KEY, stringSet);
        editor.apply();

        // The adapter is reloaded from preferences so that the new item appears in its list.
        updateData(adapter);
    }

    public ArrayList<BaseVoiceEffectItem> getSynthesizeList() {
        // A new list is built on each call, so adding or removing entries in it does not change
        // effectItems.
        ArrayList<BaseVoiceEffectItem> items = new ArrayList<>();
        items.addAll(effectItems);
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(SYNTHESIZE_SET, 0);
        Set<String> stringSet = spf.getStringSet(SYNTHESIZE_SET_KEY, null);
        if (stringSet == null) {
            // With nothing stored, the built-ins are returned as they are, already in serial order
            // 0 to 4.
            return items;
        } else {
            ProfessionVoiceEffectItem item;
            for (String loopItemStr : stringSet) {
                item = GsonUtils.fromJson(loopItemStr, ProfessionVoiceEffectItem.class);
                items.add(item);
            }

        }

        // Sorts ascending by serial. Collections.sort is stable, so items with equal serials keep
        // the order in which they were added.
        Collections.sort(items, new Comparator<BaseVoiceEffectItem>() {
            @Override
            public int compare(BaseVoiceEffectItem o1, BaseVoiceEffectItem o2) {
                if (o1.getSerial() < o2.getSerial()) {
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

    public void updateData(VoiceEffectsAdapter adapter) {
        adapter.resetDataItems(getSynthesizeList());
        adapter.notifyDataSetChanged();
    }

    public void setEffectPathNull(VoiceEffectsAdapter adapter) {
    }

    /**
     * True when no item in the merged list uses this name yet.
     */
    public boolean detectFinalNameDistinct(String name) {
        ArrayList<BaseVoiceEffectItem> items = getSynthesizeList();
        return !detectDistinctName(name, items);
    }

    /**
     * Rename 重命名
     */
    public String confirmRenameFile(String renameStr, boolean isAdd) {
        // isAdd picks the processed-audio directory, otherwise the recording directory is used. If
        // a file with this name exists there or in the favorites folder, a toast is shown and null
        // is returned.
        String renamePath;
        if (isAdd) {
            renamePath = AudioFileManager.getProcessDir() + renameStr + AudioFileManager.getDefAudioExtension();
        } else {
            renamePath = AudioFileManager.getRecodeDir() + renameStr + AudioFileManager.getDefAudioExtension();
        }

        String favoritePath = AudioFileManager.getFavoriteFilePath() + "/" + renameStr + AudioFileManager.getDefAudioExtension();
        File renameFile = new File(renamePath);
        File favoriteFile = new File(favoritePath);
        if (renameFile.exists() || favoriteFile.exists()) {
            ToastUtil.show(StringUtils.getString(R.string.toast_rename_same_name));
            return null;
        } else {
            return renamePath;
        }
    }
}
