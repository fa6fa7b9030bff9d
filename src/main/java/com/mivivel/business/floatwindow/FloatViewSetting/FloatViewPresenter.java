/*
 * Keeps two lists of voice items that the user picked for a floating window, one of voice effects
 * and one of background sounds, each stored as a set of JSON strings in its own SharedPreferences
 * file. The static add and remove methods rewrite the stored set and give each entry a serial
 * number, and the list reader sorts entries by that serial so they come back in insertion order. A
 * presenter instance copies a built-in template list on the first init call and then flags every
 * copy whose title matches a stored entry. Callers must run initEffectsItems or
 * initBackgroundEffectsItems before the matching getter, which otherwise returns null.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.business.effects.BackgroundItem;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.effects.ProfessionVoiceEffectItem;
import com.mivivel.business.effects.VoiceEffectItem;
import com.mivivel.business.effects.VoiceEffectSectionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class FloatViewPresenter {

    /**
     * Key inside the effects preferences file under which the JSON string set is stored;
     * FLOAT_BACKGROUND_SET_KEY plays the same role in the background file.
     */
    private static final String FLOAT_EFFECTS_SET_KEY = "fes";
    private static final String FLOAT_BACKGROUND_SET_KEY = "fbs";
    /**
     * Names of the two SharedPreferences files; effects and background choices never share a file,
     * so removing from one cannot touch the other.
     */
    private static final String FLOAT_EFFECTS_SET = "floatEffects";
    private static final String FLOAT_BACKGROUND_SET = "floatBackground";

    /**
     * Cached copy of backgroundItems, built on the first initBackgroundEffectsItems call and
     * reused after that; null until then.
     */
    private ArrayList<BaseVoiceEffectItem> backgroundEffectItems = null;

    /**
     * Cached copy of defEffectVoiceItems, built on the first initEffectsItems call; null until
     * then.
     */
    private ArrayList<BaseVoiceEffectItem> effectItems = null;

    private Context context;

    public FloatViewPresenter(Context context) {
        this.context = context;
    }

    /**
     * Appends the items of every section, in section order, onto paramsEffectItems without
     * clearing it first, so calling it twice with the same sections adds each item twice.
     */
    private void updateGridViewItems(ArrayList<VoiceEffectSectionItem> effectsSectionItems, ArrayList<VoiceEffectItem> paramsEffectItems){
        if(effectsSectionItems.size()>0){
            for (int i=0;i<effectsSectionItems.size();i++){

                VoiceEffectSectionItem sectionItem=effectsSectionItems.get(i);

                ArrayList<VoiceEffectItem> effectItems=sectionItem.getSectionList();

                paramsEffectItems.addAll(effectItems);
            }
        }
    }

    /**
     * The copy is made only once, but the stored selection is applied again on every call, so a
     * caller can call this again after adding entries to pick up the new flags.
     */
    public void initBackgroundEffectsItems() {
        if(backgroundEffectItems == null) {
            backgroundEffectItems = deepCloneVoiceItem(backgroundItems);
        }
        updateSelectedStatus(FLOAT_BACKGROUND_SET, FLOAT_BACKGROUND_SET_KEY, backgroundEffectItems);
    }

    /**
     * Same pattern as the background variant: copy defEffectVoiceItems once, then mark entries
     * that are saved in the effects set.
     */
    public void initEffectsItems() {
        if(effectItems == null) {
            effectItems = deepCloneVoiceItem(defEffectVoiceItems);
        }
        updateSelectedStatus(FLOAT_EFFECTS_SET, FLOAT_EFFECTS_SET_KEY, effectItems);
    }

    public ArrayList<BaseVoiceEffectItem> getBackgroundEffectItems() {
        return backgroundEffectItems;
    }

    public ArrayList<BaseVoiceEffectItem> getEffectItems() {
        return effectItems;
    }



    /**
     * Marks each item in items whose title equals the title of any stored entry; an item matching
     * several stored entries is simply set true more than once. Flags are only ever set to true
     * here, never reset, so on the cached list an item stays flagged after its stored entry is
     * removed unless something else clears it.
     */
    private void updateSelectedStatus(String set, String setKey, ArrayList<BaseVoiceEffectItem> items) {

        ArrayList<BaseVoiceEffectItem> selectedList = getFloatWindowList(set, setKey);
        // getFloatWindowList returns null when nothing was ever saved and an empty list when the
        // set exists but is empty; both cases leave every flag as it is.
        if (selectedList != null && selectedList.size() > 0) {
            // 已经有数据了，通过选中框展示
            for (BaseVoiceEffectItem selectedItem : selectedList) {
                for (BaseVoiceEffectItem loopItem : items) {
                    if (loopItem.getTitle().equals(selectedItem.getTitle())) {
                        loopItem.setFloatSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Static, so it can be called without a presenter; it reads preferences through
     * MainApplication rather than the presenter's context.
     */
    public static void addEffectFloatWindowSet(BaseVoiceEffectItem item, boolean isProfessional) {
        addItemToFloatWindowSet(item, FLOAT_EFFECTS_SET, FLOAT_EFFECTS_SET_KEY, isProfessional);
    }

    /**
     * Background entries are always saved with the professional flag false.
     */
    public static void addBackgroundFloatWindowSet(VoiceEffectItem item) {
        addItemToFloatWindowSet(item, FLOAT_BACKGROUND_SET, FLOAT_BACKGROUND_SET_KEY,false);
    }

    /**
     * Sets the professional flag and serial on the passed item itself, then saves it as JSON in
     * the set. Example: with two entries already stored, the new item gets serial 3 and is read
     * back last.
     */
    private static void addItemToFloatWindowSet(BaseVoiceEffectItem item, String set, String setKey, boolean isProfessional) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(set, Context.MODE_PRIVATE);
        // When the key is missing the default null is returned, and a fresh set is started below.
        Set<String> stringSet = spf.getStringSet(setKey, null);

        if (stringSet == null) {
            stringSet = new HashSet<>();
        }
        item.setProfessional(isProfessional);

        // Serial is the count of stored entries plus one, so new entries sort after existing ones
        // as long as serials stay 1..n, which removeItemFromFloatWindowSet restores by
        // renumbering.
        item.setSerial(stringSet.size() + 1);

        // The serial and flags are part of the JSON, so the same item added twice with different
        // serials gives two distinct strings and both are kept in the set.
        String jsonStr = GsonUtils.toJson(item);
        stringSet.add(jsonStr);

        SharedPreferences.Editor editor = spf.edit();
        // Putting null and applying removes the key first, so the following put is seen as a
        // change even when stringSet is the same set instance that getStringSet returned; with the
        // key still present, putting an equal set could be treated as no change and not written.
        editor.putStringSet(setKey, null);
        editor.apply();
        editor.putStringSet(setKey, stringSet);
        editor.apply();
    }

    public static void removeEffectFloatWindowSet(BaseVoiceEffectItem item) {
        removeItemFromFloatWindowSet(item, FLOAT_EFFECTS_SET, FLOAT_EFFECTS_SET_KEY);
    }

    public static void removeBackgroundFloatWindowSet(VoiceEffectItem item) {
        removeItemFromFloatWindowSet(item, FLOAT_BACKGROUND_SET, FLOAT_BACKGROUND_SET_KEY);
    }

    /**
     * Rebuilds the whole set from the stored list, leaving out every entry whose title equals the
     * given item's title and renumbering the rest from 1. Example: stored serials 1, 2, 3 where
     * entry 2 matches; the kept entries are saved with serials 1 and 2. Nothing is written when no
     * set is stored yet.
     */
    private static void removeItemFromFloatWindowSet(BaseVoiceEffectItem item, String set, String setKey) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(set, Context.MODE_PRIVATE);
        Set<String> stringSet = new HashSet<>();
        ArrayList<BaseVoiceEffectItem> items = new ArrayList<>();
        // The list comes back sorted by serial, which is what lets the renumbering below keep the
        // original order.
        items = getFloatWindowList(set, setKey);

        if(items == null)
            return;

        for (BaseVoiceEffectItem loopItem : items) {
            // Matching entries are dropped by doing nothing in this branch; only the else branch
            // copies an entry into the new set.
            if (loopItem.getTitle().equals(item.getTitle())) {

            } else {

                // stringSet grows by one per kept entry, so serials run 1, 2, 3 in list order.
                loopItem.setSerial(stringSet.size() + 1);
                stringSet.add(GsonUtils.toJson(loopItem));
            }
        }
        SharedPreferences.Editor editor = spf.edit();
        // Same null-then-set sequence as in addItemToFloatWindowSet, so the rebuilt set always
        // replaces the stored one.
        editor.putStringSet(setKey, null);
        editor.apply();
        editor.putStringSet(setKey, stringSet);
        editor.apply();
    }

    /**
     * Each call reads and parses preferences again, so the returned list is new and editing it
     * changes nothing stored.
     */
    public static ArrayList<BaseVoiceEffectItem> getFloatWindowEffectList() {
        return getFloatWindowList(FLOAT_EFFECTS_SET, FLOAT_EFFECTS_SET_KEY);
    }

    public static ArrayList<BaseVoiceEffectItem> getFloatWindowBackgroundList() {
        return getFloatWindowList(FLOAT_BACKGROUND_SET, FLOAT_BACKGROUND_SET_KEY);
    }

    /**
     * Returns null when the key is absent, otherwise a new list parsed from every JSON string in
     * the set.
     */
    private static ArrayList<BaseVoiceEffectItem> getFloatWindowList(String set, String setKey) {
        ArrayList<BaseVoiceEffectItem> items = new ArrayList<BaseVoiceEffectItem>();
        Set<String> stringSet = MainApplication.getInstance().getSharedPreferences(set, Context.MODE_PRIVATE).getStringSet(setKey, null);
        if (stringSet == null) {
            return null;
        }
        for (String loopItemStr : stringSet) {
            // Gson builds each entry as BaseVoiceEffectItem, the declared class, so fields that
            // only a subclass declares are not filled in on the result, whatever type was saved.
            BaseVoiceEffectItem item = GsonUtils.fromJson(loopItemStr, BaseVoiceEffectItem.class);
            items.add(item);
        }
        // 重新排序
        Collections.sort(items, new Comparator<BaseVoiceEffectItem>() {
            @Override
            public int compare(BaseVoiceEffectItem o1, BaseVoiceEffectItem o2) {
                // Compares the serial values directly; entries with equal serials keep their
                // relative order, since Collections.sort is stable.
                if (o1.getSerial() < o2.getSerial()) return -1;
                if (o1.getSerial() == o2.getSerial()) return 0;
                return 1;
            }
        });
        return items;
    }

    /**
     * Template list for initEffectsItems, built with double-brace initialization, so it is an
     * anonymous ArrayList subclass filled when the presenter is constructed and
     * StringUtils.getString is called for each entry at that time. Entries are never changed
     * directly; initEffectsItems works on copies from deepCloneVoiceItem.
     */
    private ArrayList<BaseVoiceEffectItem> defEffectVoiceItems = new ArrayList<BaseVoiceEffectItem>() {{
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_ordinary_male_voice, R.drawable.ic_synthesize_02, StringUtils.getString(R.string.default_male), false, true, 1));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_sunshine_boy, R.drawable.ic_synthesize_03, StringUtils.getString(R.string.default_sunshine_male), false, true, 2));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_emotional_male_voice, R.drawable.ic_synthesize_04, StringUtils.getString(R.string.default_emotion_male), true, true, 3));
        add(new VoiceEffectItem(R.string.voice_effect_title_young_men, R.drawable.voice_effects_icon_2, StringUtils.getString(R.string.default_voice), true, true, 45, 30));
        add(new VoiceEffectItem(R.string.voice_effect_title_remaining_man, R.drawable.voice_effects_icon_4, StringUtils.getString(R.string.default_voice), false, true, 35, 25));
        add(new VoiceEffectItem(R.string.voice_effect_title_child, R.drawable.voice_effects_icon_5, StringUtils.getString(R.string.default_voice), false, true, 45, 70));
        add(new VoiceEffectItem(R.string.voice_effect_title_old_man, R.drawable.voice_effects_icon_6, StringUtils.getString(R.string.default_voice), false, true, 45, 10));
        add(new VoiceEffectItem(R.string.voice_effect_title_literary_man, R.drawable.voice_effects_icon_3, StringUtils.getString(R.string.default_voice), false, true, 40, 20));
        add(new VoiceEffectItem(R.string.voice_effect_title_uncle, R.drawable.voice_effects_icon_7, StringUtils.getString(R.string.default_voice), false, true, 60, 20));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_ordinary_female_voice, R.drawable.ic_synthesize_01, StringUtils.getString(R.string.default_female), false, false, 0));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_baby_voice, R.drawable.ic_synthesize_05, StringUtils.getString(R.string.default_child), true, false, 4));
        add(new VoiceEffectItem(R.string.voice_effect_title_loli, R.drawable.voice_effects_icon_8, StringUtils.getString(R.string.default_voice), false, false, 40, 90));
        add(new VoiceEffectItem(R.string.voice_effect_title_little_sister, R.drawable.voice_effects_icon_9, StringUtils.getString(R.string.default_voice), false, false, 55, 85));
        add(new VoiceEffectItem(R.string.voice_effect_title_young_women, R.drawable.voice_effects_icon_11, StringUtils.getString(R.string.default_voice), true, false, 45, 75));
        add(new VoiceEffectItem(R.string.voice_effect_title_scum, R.drawable.voice_effects_icon_12, StringUtils.getString(R.string.default_voice), true, false, 40, 65));
        add(new VoiceEffectItem(R.string.voice_effect_title_within_temptation, R.drawable.voice_effects_icon_13, StringUtils.getString(R.string.default_voice), false, false, 35, 55));
        add(new VoiceEffectItem(R.string.voice_effect_title_aunt, R.drawable.voice_effects_icon_10, StringUtils.getString(R.string.default_voice), false, false, 60, 60));
        add(new VoiceEffectItem(R.string.voice_effect_title_robot, R.drawable.voice_effects_icon_14, StringUtils.getString(R.string.default_voice), false, false, 30, 80));
        add(new VoiceEffectItem(R.string.voice_effect_title_funny, R.drawable.voice_effects_icon_15, StringUtils.getString(R.string.default_voice), false, false, 80, 99));
        add(new VoiceEffectItem(R.string.voice_effect_title_ethereal, R.drawable.voice_background_effects_icon_17, StringUtils.getString(R.string.default_voice), false, false, 12, 75));
        add(new VoiceEffectItem(R.string.voice_effect_title_foreigner, R.drawable.voice_effects_icon_16, StringUtils.getString(R.string.default_voice), false, false, 34, 45));
    }};
    /**
     * Built at construction the same way as defEffectVoiceItems; it begins with a VoiceEffectItem
     * for voice_effect_title_original and then lists the same male-titled entries with their fifth
     * argument set to true.
     */
    private ArrayList<BaseVoiceEffectItem> defMaleVoiceItems = new ArrayList<BaseVoiceEffectItem>() {{
        add(new VoiceEffectItem(R.string.voice_effect_title_original, R.drawable.voice_effects_icon_1, StringUtils.getString(R.string.default_voice), false, true, 50, 50));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_ordinary_male_voice, R.drawable.ic_synthesize_02, StringUtils.getString(R.string.default_male), false, true, 1));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_sunshine_boy, R.drawable.ic_synthesize_03, StringUtils.getString(R.string.default_sunshine_male), false, true, 2));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_emotional_male_voice, R.drawable.ic_synthesize_04, StringUtils.getString(R.string.default_sunshine_male), true, true, 3));
        add(new VoiceEffectItem(R.string.voice_effect_title_young_men, R.drawable.voice_effects_icon_2, StringUtils.getString(R.string.default_voice), true, true, 45, 30));
        add(new VoiceEffectItem(R.string.voice_effect_title_remaining_man, R.drawable.voice_effects_icon_4, StringUtils.getString(R.string.default_voice), false, true, 35, 25));
        add(new VoiceEffectItem(R.string.voice_effect_title_child, R.drawable.voice_effects_icon_5, StringUtils.getString(R.string.default_voice), false, true, 45, 70));
        add(new VoiceEffectItem(R.string.voice_effect_title_old_man, R.drawable.voice_effects_icon_6, StringUtils.getString(R.string.default_voice), false, true, 45, 10));
        add(new VoiceEffectItem(R.string.voice_effect_title_literary_man, R.drawable.voice_effects_icon_3, StringUtils.getString(R.string.default_voice), false, true, 40, 20));
        add(new VoiceEffectItem(R.string.voice_effect_title_uncle, R.drawable.voice_effects_icon_7, StringUtils.getString(R.string.default_voice), false, true, 60, 20));
        add(new VoiceEffectItem(R.string.voice_effect_title_robot, R.drawable.voice_effects_icon_14, StringUtils.getString(R.string.default_voice), false, true, 30, 80));
        add(new VoiceEffectItem(R.string.voice_effect_title_funny, R.drawable.voice_effects_icon_15, StringUtils.getString(R.string.default_voice), false, true, 80, 99));
        add(new VoiceEffectItem(R.string.voice_effect_title_ethereal, R.drawable.voice_background_effects_icon_17, StringUtils.getString(R.string.default_voice), false, true, 12, 75));
        add(new VoiceEffectItem(R.string.voice_effect_title_foreigner, R.drawable.voice_effects_icon_16, StringUtils.getString(R.string.default_voice), false, true, 34, 45));
    }};
    /**
     * Counterpart of defMaleVoiceItems using the female-titled entries, with the fifth argument
     * false on every entry.
     */
    private ArrayList<BaseVoiceEffectItem> defFemaleVoiceItems = new ArrayList<BaseVoiceEffectItem>() {{
        add(new VoiceEffectItem(R.string.voice_effect_title_original, R.drawable.voice_effects_icon_1, StringUtils.getString(R.string.default_voice), false, false, 50, 50));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_ordinary_female_voice, R.drawable.ic_synthesize_01, StringUtils.getString(R.string.default_female), false, false, 0));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_baby_voice, R.drawable.ic_synthesize_05, StringUtils.getString(R.string.default_child), true, false, 4));
        add(new VoiceEffectItem(R.string.voice_effect_title_loli, R.drawable.voice_effects_icon_8, StringUtils.getString(R.string.default_voice), false, false, 40, 90));
        add(new VoiceEffectItem(R.string.voice_effect_title_little_sister, R.drawable.voice_effects_icon_9, StringUtils.getString(R.string.default_voice), false, false, 55, 85));
        add(new VoiceEffectItem(R.string.voice_effect_title_young_women, R.drawable.voice_effects_icon_11, StringUtils.getString(R.string.default_voice), true, false, 45, 75));
        add(new VoiceEffectItem(R.string.voice_effect_title_scum, R.drawable.voice_effects_icon_12, StringUtils.getString(R.string.default_voice), true, false, 40, 65));
        add(new VoiceEffectItem(R.string.voice_effect_title_within_temptation, R.drawable.voice_effects_icon_13, StringUtils.getString(R.string.default_voice), false, false, 35, 55));
        add(new VoiceEffectItem(R.string.voice_effect_title_aunt, R.drawable.voice_effects_icon_10, StringUtils.getString(R.string.default_voice), false, false, 60, 60));
        add(new VoiceEffectItem(R.string.voice_effect_title_robot, R.drawable.voice_effects_icon_14, StringUtils.getString(R.string.default_voice), false, false, 30, 80));
        add(new VoiceEffectItem(R.string.voice_effect_title_funny, R.drawable.voice_effects_icon_15, StringUtils.getString(R.string.default_voice), false, false, 80, 99));
        add(new VoiceEffectItem(R.string.voice_effect_title_ethereal, R.drawable.voice_background_effects_icon_17, StringUtils.getString(R.string.default_voice), false, false, 12, 75));
        add(new VoiceEffectItem(R.string.voice_effect_title_foreigner, R.drawable.voice_effects_icon_16, StringUtils.getString(R.string.default_voice), false, false, 34, 45));
    }};
    /**
     * Template list for initBackgroundEffectsItems; the third argument of each BackgroundItem is a
     * file name string ending in .mp3 or .wav, except the first entry.
     */
    private ArrayList<BaseVoiceEffectItem> backgroundItems = new ArrayList<BaseVoiceEffectItem>() {{
        add(new BackgroundItem(R.string.voice_effect_title_original, R.drawable.voice_effects_icon_1, ""));
        add(new BackgroundItem(R.string.voice_background_title_rain, R.drawable.voice_background_effects_icon_2, "下雨.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_thunder, R.drawable.voice_background_effects_icon_3, "打雷.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_gale, R.drawable.voice_background_effects_icon_4, "大风.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_seaside, R.drawable.voice_background_effects_icon_5, "海浪.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_running_water, R.drawable.voice_background_effects_icon_6, "流水.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_train, R.drawable.voice_background_effects_icon_7, "火车.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_construction_site, R.drawable.voice_background_effects_icon_8, "工地.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_subway, R.drawable.voice_background_effects_icon_9, "地铁报站.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_market, R.drawable.voice_background_effects_icon_10, "集市叫卖.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_ambulance, R.drawable.voice_background_effects_icon_11, "救护车.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_sports_car, R.drawable.voice_background_effects_icon_12, "跑车启动.wav"));
        add(new BackgroundItem(R.string.voice_background_title_vehicles_passing_by, R.drawable.voice_background_effects_icon_13, "汽车驶过.wav"));
        add(new BackgroundItem(R.string.voice_background_title_fire_truck, R.drawable.voice_background_effects_icon_14, "消防车.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_terror, R.drawable.voice_background_effects_icon_15, "恐怖.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_scream, R.drawable.voice_background_effects_icon_16, "惨叫.mp3"));
        // Shares its title resource with the ethereal entry of the effect lists, but lives in the
        // background set, so selecting it in one list does not flag it in the other.
        add(new BackgroundItem(R.string.voice_effect_title_ethereal, R.drawable.voice_background_effects_icon_17, "空灵.mp3"));
        add(new BackgroundItem(R.string.voice_background_title_burning_fire, R.drawable.voice_background_effects_icon_18, "燃火.mp3"));

    }};

    /**
     * Copies each template entry through clone so that setFloatSelected in updateSelectedStatus
     * acts on the results of clone rather than on the template entries. The result keeps template
     * order.
     */
    private ArrayList<BaseVoiceEffectItem> deepCloneVoiceItem(ArrayList<BaseVoiceEffectItem> defItems) {
        ArrayList<BaseVoiceEffectItem> rList = new ArrayList<>();
        for (BaseVoiceEffectItem item : defItems) {
            try {
                rList.add(item.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return rList;
    }
}
