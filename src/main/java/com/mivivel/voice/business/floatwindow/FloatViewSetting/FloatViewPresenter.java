/*
 * Loads voice-effect items from bundled JSON config files for the settings grids. It keeps the
 * items chosen for the floating window in SharedPreferences, one preferences file per category, as
 * a set of JSON strings under a single key. The init methods parse the config only once per
 * presenter, flatten the sections into one list and mark the items whose titles appear in the
 * stored set. The static add and remove methods rewrite the whole set and renumber each item's
 * serial. getFloatWindowList sorts by serial, so items come back in the order they were chosen.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.business.effects.VoiceEffectItem;
import com.mivivel.voice.business.effects.VoiceEffectSectionItem;
import com.mivivel.voice.helper.FilesHelper;
import com.mivivel.voice.widget.CommonGridViewItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatViewPresenter {

    /**
     * Used only to read the config files in getItemsJson.
     */
    private Context context;

    private ArrayList<CommonGridViewItem<VoiceEffectItem>> backgroundGridViews = null;
    private ArrayList<CommonGridViewItem<VoiceEffectItem>> effectsGridViews = null;

    /**
     * Parsed sections, which stay null until the first init call of each kind.
     */
    private ArrayList<VoiceEffectSectionItem> backgroundEffectSectionItems = null;
    private ArrayList<VoiceEffectSectionItem> effectSectionItems = null;

    /**
     * Flat lists handed to the adapters; a selection set on these objects shows up in the grid.
     */
    private ArrayList<VoiceEffectItem> backgroundEffectItems = null;
    private ArrayList<VoiceEffectItem> effectItems = null;


    public FloatViewPresenter(Context context) {
        this.context = context;
    }

    /**
     * Appends every section's items in section order without clearing the target; sections of 3
     * and 2 items add 5.
     */
    private void updateGridViewItems(ArrayList<VoiceEffectSectionItem> effectsSectionItems, ArrayList<VoiceEffectItem> paramsEffectItems) {
        if (effectsSectionItems.size() > 0) {
            for (int i = 0; i < effectsSectionItems.size(); i++)
            {
                VoiceEffectSectionItem sectionItem = effectsSectionItems.get(i);
                ArrayList<VoiceEffectItem> effectItems = sectionItem.getSectionList();
                paramsEffectItems.addAll(effectItems);
            }
        }
    }

    /**
     * Never returns null: a missing file, bad JSON or a missing key is logged, and the sections
     * parsed before the error are kept.
     */
    private ArrayList<VoiceEffectSectionItem> getItemsJson(String configJson) {
        ArrayList<VoiceEffectSectionItem> list = new ArrayList<>();
        try {
            //得到json文件内容
            String jsonString = FilesHelper.getJson(context, configJson);
            //转成数组
            JSONArray itemsJson = new JSONArray(jsonString);
            //循环数组的大小
            for (int i = 0; i < itemsJson.length(); i++) {
                //得到当前标签下的全部json内容
                JSONObject sectionItemJson = itemsJson.getJSONObject(i);
                //新建一个标签集合数据
                VoiceEffectSectionItem sectionItem = new VoiceEffectSectionItem();
                //填充标签title
                sectionItem.setSectionTitle(sectionItemJson.getString("section"));
                //将标签下的一系列数据填充到data集合中
                JSONArray effectsItem = sectionItemJson.getJSONArray("data");
                //生成一个临时集合，回给标签集合数据使用
                ArrayList<VoiceEffectItem> voiceEffectItems = new ArrayList<>();
                //标签数据不为空循环填充
                if (effectsItem.length() > 0) {
                    for (int j = 0; j < effectsItem.length(); j++) {
                        // Items with any of these five titles are marked as VIP-only.
                        VoiceEffectItem item = new VoiceEffectItem(effectsItem.getJSONObject(j));
                        //判断是否是vip限定
                        if (item.getTitle().equals("情感男声") ||
                                item.getTitle().equals("男青年") ||
                                item.getTitle().equals("女青年") ||
                                item.getTitle().equals("渣女") ||
                                item.getTitle().equals("娃娃音")) {
                            //需要vip
                            item.setNeedVipUnlocked(true);
                        }
                        // Items reporting isSame are dropped from their section.
                        if (item.isSame()) {
                            //去重后的数据，不进行添加
                        } else {
                            voiceEffectItems.add(item);
                        }
                    }
                    //校验完毕后，将集合进行回填
                    sectionItem.setSectionList(voiceEffectItems);
                }
                //将这组标签栏数据进行数组回填
                list.add(sectionItem);
            }
        } catch (Exception e) {
            Log.d("VoiceEffectsPresenter", e.toString());
        }
        return list;
    }


    public void initBackgroundEffectsItems() {
        if (backgroundGridViews == null) {
            backgroundGridViews = new ArrayList<>();
        }
        if (backgroundEffectItems == null) {
            backgroundEffectItems = new ArrayList<>();
        }
        // Parsed only on the first call; later calls reuse the cached sections.
        if (backgroundEffectSectionItems == null) {
            //首次没有数据的情况下
            backgroundEffectSectionItems = getItemsJson("config_voice_background_effects.json");
        }
        // Fills the flat list first, so the stored choices can be matched against it.
        updateGridViewItems(backgroundEffectSectionItems, backgroundEffectItems);
        updateSelectedStatus(FLOAT_BACKGROUND_SET, FLOAT_BACKGROUND_SET_KEY, backgroundEffectItems);
    }

    public void initEffectsItems() {
        if (effectsGridViews == null) {
            effectsGridViews = new ArrayList<>();
        }
        if (effectItems == null) {
            effectItems = new ArrayList<>();
        }
        // Female sections come first, then male, so the grid lists female effects before male
        // ones.
        if (effectSectionItems == null) {
            //首次没有数据的情况下
            effectSectionItems = getItemsJson("config_voice_effects_female.json");
            effectSectionItems.addAll(getItemsJson("config_voice_effects_male.json"));
        }
        updateGridViewItems(effectSectionItems, effectItems);
        updateSelectedStatus(FLOAT_EFFECTS_SET, FLOAT_EFFECTS_SET_KEY, effectItems);
    }

    public ArrayList<VoiceEffectItem> getBackgroundEffectItems() {
        return backgroundEffectItems;
    }

    public ArrayList<VoiceEffectItem> getEffectItems() {
        return effectItems;
    }

    /**
     * Matches by title only and only ever sets the flag to true; when nothing is stored, the items
     * are left as they are.
     */
    private void updateSelectedStatus(String set, String setKey, ArrayList<VoiceEffectItem> items) {
        ArrayList<VoiceEffectItem> selectedList = getFloatWindowList(set, setKey);
        if (selectedList != null && selectedList.size() > 0) {
            for (VoiceEffectItem selectedItem : selectedList) {
                for (VoiceEffectItem loopItem : items) {
                    if (loopItem.getTitle().equals(selectedItem.getTitle())) {
                        loopItem.setFloatSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Each category uses its own preferences file and a single key holding the JSON strings.
     */
    private static final String FLOAT_EFFECTS_SET = "floatEffects";
    private static final String FLOAT_EFFECTS_SET_KEY = "fes";
    private static final String FLOAT_BACKGROUND_SET = "floatBackground";
    private static final String FLOAT_BACKGROUND_SET_KEY = "fbs";

    public static void addEffectFloatWindowSet(VoiceEffectItem item) {

        addItemToFloatWindowSet(item, FLOAT_EFFECTS_SET, FLOAT_EFFECTS_SET_KEY);
    }

    public static void addBackgroundFloatWindowSet(VoiceEffectItem item) {
        addItemToFloatWindowSet(item, FLOAT_BACKGROUND_SET, FLOAT_BACKGROUND_SET_KEY);
    }

    /**
     * The new item gets serial size+1, so it sorts last; with 2 stored items it gets serial 3.
     */
    private static void addItemToFloatWindowSet(VoiceEffectItem item, String set, String setKey) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(set, Context.MODE_PRIVATE);
        Set<String> stringSet = spf.getStringSet(setKey, null);
        if (stringSet == null) {
            stringSet = new HashSet<>();
        }
        //序列号是集合大小+1
        item.setSerial(stringSet.size() + 1);
        // The item is stored as a Gson JSON string, which getFloatWindowList parses back.
        String jsonStr = GsonUtils.toJson(item);
        stringSet.add(jsonStr);
        SharedPreferences.Editor editor = spf.edit();
        editor.putStringSet(setKey, null);
        editor.apply();
        editor.putStringSet(setKey, stringSet);
        editor.apply();
    }

    public static void removeEffectFloatWindowSet(VoiceEffectItem item) {
        removeItemFromFloatWindowSet(item, FLOAT_EFFECTS_SET, FLOAT_EFFECTS_SET_KEY);
    }

    public static void removeBackgroundFloatWindowSet(VoiceEffectItem item) {
        removeItemFromFloatWindowSet(item, FLOAT_BACKGROUND_SET, FLOAT_BACKGROUND_SET_KEY);
    }

    /**
     * Rebuilds the set from the stored list in serial order, skipping entries with the item's
     * title, and writes nothing when nothing is stored.
     */
    private static void removeItemFromFloatWindowSet(VoiceEffectItem item, String set, String setKey) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(set, Context.MODE_PRIVATE);
        Set<String> stringSet = new HashSet<>();
        ArrayList<VoiceEffectItem> _effectSectionItems = new ArrayList<>();
        ArrayList<VoiceEffectItem> items = getFloatWindowList(set, setKey);
        if (items == null) {
            return;
        }
        for (VoiceEffectItem loopItem : items) {
            if (!loopItem.getTitle().equals(item.getTitle())) {
                //只有不等于当前cell的，才回填
                loopItem.setSerial(stringSet.size() + 1);
                stringSet.add(GsonUtils.toJson(loopItem));
            }
        }
        SharedPreferences.Editor editor = spf.edit();
        editor.putStringSet(setKey, null);
        editor.apply();
        editor.putStringSet(setKey, stringSet);
        editor.apply();
    }

    public static ArrayList<VoiceEffectItem> getFloatWindowEffectList() {
        return getFloatWindowList(FLOAT_EFFECTS_SET, FLOAT_EFFECTS_SET_KEY);
    }

    public static ArrayList<VoiceEffectItem> getFloatWindowBackgroundList() {
        return getFloatWindowList(FLOAT_BACKGROUND_SET, FLOAT_BACKGROUND_SET_KEY);
    }

    /**
     * Returns null when the key has never been written, but an empty list once a removal has
     * emptied the set.
     */
    private static ArrayList<VoiceEffectItem> getFloatWindowList(String set, String setKey) {
        ArrayList<VoiceEffectItem> items = new ArrayList<>();
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(set, Context.MODE_PRIVATE);
        Set<String> stringSet = spf.getStringSet(setKey, null);
        if (stringSet == null) {
            return null;
        }
        for (String loopItemStr : stringSet) {
            VoiceEffectItem item = GsonUtils.fromJson(loopItemStr, VoiceEffectItem.class);
            items.add(item);
        }
        // Ascending by serial; items with equal serials keep the HashSet's iteration order, which
        // is not fixed.
        Collections.sort(items, new Comparator<VoiceEffectItem>() {
            @Override
            public int compare(VoiceEffectItem o1, VoiceEffectItem o2) {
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

}
