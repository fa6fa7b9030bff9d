package com.mivivel.business.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.helper.FilesHelper;
import com.mivivel.widget.CommonGridViewItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceEffectsPresenter {
    private ArrayList<CommonGridViewItem<VoiceEffectItem>> backgroundGridViews = null;
    private ArrayList<VoiceEffectSectionItem> backgroundEffectSectionItems = null;
    private ArrayList<CommonGridViewItem<VoiceEffectItem>> effectsGridViews = null;
    private ArrayList<VoiceEffectSectionItem> femaleEffectSectionItems = null;
    private ArrayList<VoiceEffectSectionItem> maleEffectSectionItems = null;
    private Context context;

    private ArrayList<VoiceEffectItem> totalEffectItems = null;
    /**
     * The male sections fill the effect grids first. Female sections are only loaded here and
     * shown after updateEffects(true).
     */
    public VoiceEffectsPresenter(Context context) {
        this.context = context;

        if(effectsGridViews == null) {
            effectsGridViews = new ArrayList<>();
        }

        if(backgroundGridViews == null) {
            backgroundGridViews = new ArrayList<>();
        }

        if(totalEffectItems == null) {
            totalEffectItems = new ArrayList<>();
        }

        initMaleEffectsItems();
        initFemaleEffectsItems();
        initBackgroundEffectsItems();

        updateGridViewItems(maleEffectSectionItems, effectsGridViews);
        updateGridViewItems(backgroundEffectSectionItems, backgroundGridViews);

    }

    /**
     * Grid views are reused by index and only created when missing. Views past the section count
     * are kept, and existing ones keep their adapter and only get new title and items.
     */
    private void updateGridViewItems(ArrayList<VoiceEffectSectionItem> effectsSectionItems, ArrayList<CommonGridViewItem<VoiceEffectItem>> effectsGridViews) {
        if (effectsSectionItems.size() > 0) {
            CommonGridViewItem loopView;
            for (int i = 0; i < effectsSectionItems.size(); i++) {
                VoiceEffectSectionItem sectionItem = effectsSectionItems.get(i);
                ArrayList<VoiceEffectItem> effectItems = sectionItem.getSectionList();
                if (effectsGridViews.size() > i && effectsGridViews.get(i) != null) {
                    loopView = effectsGridViews.get(i);
                } else {
                    loopView = new CommonGridViewItem<VoiceEffectItem>();
                    loopView.setAdapter(new VoiceEffectsAdapter(effectItems, R.layout.item_voice_effects));
                    effectsGridViews.add(loopView);
                }

                loopView.setSectionTitleStr(effectsSectionItems.get(i).getSectionTitle());
                loopView.setGridViewItems(effectItems);
                // Writes the view back at index i. This also replaces a null slot that was filled
                // by add above.
                effectsGridViews.set(i, loopView);

                loopView.getAdapter().update(effectItems);

            }
        }
    }

    private static final String SAVE_ADJUSTMENT_MALE_SET = "saveMaleAdjustment";
    private static final String SAVE_ADJUSTMENT_FEMALE_SET = "saveFemaleAdjustment";
    private static final String SAVE_ADJUSTMENT_MALE_SET_KEY = "sams";
    private static final String SAVE_ADJUSTMENT_FEMALE_SET_KEY = "safs";

    /**
     * Each section comes from "section" and "data" in the asset. Any parse or read failure is
     * logged and the sections built so far are returned, so the result may be empty or partial but
     * is never null.
     */
    private ArrayList<VoiceEffectSectionItem> getItemsJson(final String configJson) {
        ArrayList<VoiceEffectSectionItem> sectionItems_total = new ArrayList<>();
        try {
            String sectionItems = FilesHelper.getJson(context, configJson);
            JSONArray itemsJson = new JSONArray(sectionItems);

            for (int i = 0; i < itemsJson.length(); i ++) {
                JSONObject sectionItemJson = itemsJson.getJSONObject(i);
                VoiceEffectSectionItem sectionItem = new VoiceEffectSectionItem();
                sectionItem.setSectionTitle(sectionItemJson.getString("section"));
                JSONArray effectsItem = sectionItemJson.getJSONArray("data");
                ArrayList<VoiceEffectItem> voiceEffectItems = new ArrayList<>();
                if (effectsItem.length() > 0) {
                    for (int j = 0; j < effectsItem.length(); j++) {
                        VoiceEffectItem item = new VoiceEffectItem(effectsItem.getJSONObject(j));
                        // Only the first item of a section can start selected, and only when its
                        // title matches the default_selected string.
                        if (j == 0) {
                            String titleName = effectsItem.getJSONObject(j).getString("title");
                            if(titleName.equals(StringUtils.getString(R.string.default_selected))) {
                                item.setSelected(true);
                            }
                        }

                        // These titles from the asset are marked as needing VIP unlock.
                        if(item.getTitle().equals("情感男声")
                                || item.getTitle().equals("男青年")
                                || item.getTitle().equals("女青年")
                                || item.getTitle().equals("渣女")
                                || item.getTitle().equals("娃娃音")) {
                            item.setNeedVipUnlocked(true);
                        }

                        voiceEffectItems.add(item);

                        // 查询自定义调音效果 区分男女声
                        if (j == effectsItem.length() - 1 && !item.isBackground()) {
                            ArrayList<VoiceEffectItem> customerItems;
                            if(item.isMale()) {
                                customerItems = getCustomerList(SAVE_ADJUSTMENT_MALE_SET, SAVE_ADJUSTMENT_MALE_SET_KEY);
                            } else {
                                customerItems = getCustomerList(SAVE_ADJUSTMENT_FEMALE_SET, SAVE_ADJUSTMENT_FEMALE_SET_KEY);
                            }
                            if (customerItems != null) {
                                voiceEffectItems.addAll(customerItems);
                            }
                        }
                    }
                    // A section whose "data" array is empty never gets a section list assigned.
                    sectionItem.setSectionList(voiceEffectItems);
                }

                sectionItems_total.add(sectionItem);
            }
        } catch (Exception e) {
            Log.d("VoiceEffectsPresenter", e.toString());
        }
        return sectionItems_total;
    }

    private void initFemaleEffectsItems () {
        if(femaleEffectSectionItems == null) {
            femaleEffectSectionItems = getItemsJson("config_voice_effects_female.json");
        }
    }

    private void initMaleEffectsItems() {
        if(maleEffectSectionItems == null) {
            maleEffectSectionItems = getItemsJson("config_voice_effects_male.json");
        }
    }

    private void initBackgroundEffectsItems() {
        if (backgroundEffectSectionItems == null) {
            backgroundEffectSectionItems = getItemsJson("config_voice_background_effects.json");
        }
    }

    /**
     * Male and female sections share one list of grid views. Switching gender refills the same
     * views in place.
     */
    public void updateEffects(boolean isFemale) {
        if (isFemale) {
            updateGridViewItems(femaleEffectSectionItems, effectsGridViews);
        } else {
            updateGridViewItems(maleEffectSectionItems, effectsGridViews);
        }
    }

    public int getGridViewItemSize() {
        return effectsGridViews.size();
    }

    public CommonGridViewItem getGridViewItem(int position) {
        return effectsGridViews.get(position);
    }

    public int getBackgroundGridViewItemSize() {
        return backgroundGridViews.size();
    }

    public CommonGridViewItem getBackgroundGridViewItem(int position) {
        return backgroundGridViews.get(position);
    }

    public void initAllVoiceEffectsAudioFile() {
        initVoiceEffectsAudioFile(maleEffectSectionItems);
        initVoiceEffectsAudioFile(femaleEffectSectionItems);
    }

    /**
     * Clears the cached audio file on every item so each effect's audio is generated again. The
     * list and every section list must be non-null.
     */
    public void initVoiceEffectsAudioFile(ArrayList<VoiceEffectSectionItem> sectionItems) {
        for (int i = 0; i < sectionItems.size(); i ++) {
            for (int j = 0; j < sectionItems.get(i).getSectionList().size(); j ++) {
                ((VoiceEffectItem) sectionItems.get(i).getSectionList().get(j)).setEffectsAudioFile(null);
            }
        }
    }

    /**
     * Passes the item to every effect grid's adapter, so one selection updates all sections
     * together.
     */
    public void updateSelectedStatus(VoiceEffectItem updateItem, boolean setSelected) {
        VoiceEffectsAdapter adapter;
        for (int i = 0; i < effectsGridViews.size(); i ++) {
            CommonGridViewItem gridViewItem = effectsGridViews.get(i);
            adapter = (VoiceEffectsAdapter) gridViewItem.getAdapter();

            adapter.setSelectedItem(updateItem, setSelected);

        }
    }

    public void updateBackgroundSelectedStatus(VoiceEffectItem updateItem, boolean setSelected) {
        VoiceEffectsAdapter adapter;
        for (int i = 0; i < backgroundGridViews.size(); i ++) {
            CommonGridViewItem gridViewItem = backgroundGridViews.get(i);
            adapter = (VoiceEffectsAdapter) gridViewItem.getAdapter();

            adapter.setSelectedItem(updateItem, setSelected);

        }
    }

    public ArrayList<VoiceEffectItem> getSaveEffectsAdjustmentParams() {
        return null;
    }

    /**
     * Names of 10 or more characters are returned unchanged. Shorter ones get the lowest free
     * numeric suffix from 1 across both genders' saved entries: for "Echo" with "Echo1" and
     * "Echo2" saved, the result is "Echo3".
     */
    public String getDefaultEffectName(final String titleName) {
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
    public boolean detectDistinctName(String titleName, ArrayList<VoiceEffectItem> items) {
        for (VoiceEffectItem loopItem : items) {
            if (loopItem.getTitle().equals(titleName)) {
                return true;
            }
        }
        return false;
    }

    public void saveGenderDistinctCustomerItem(VoiceEffectItem item, boolean isMale) {
        if(isMale) {
            saveCustomerItem(item, SAVE_ADJUSTMENT_MALE_SET, SAVE_ADJUSTMENT_MALE_SET_KEY);
        } else {
            saveCustomerItem(item, SAVE_ADJUSTMENT_FEMALE_SET, SAVE_ADJUSTMENT_FEMALE_SET_KEY);
        }
    }

    /**
     * Stores the item as JSON in the per-gender string set and then reloads that gender's sections
     * so the new entry appears in the grid right away.
     */
    public void saveCustomerItem(final VoiceEffectItem item,final String set, final String setKey) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(set, Context.MODE_PRIVATE);

        Set<String> stringSet = spf.getStringSet(setKey, null);
        if (stringSet == null) {
            stringSet = new HashSet<>();
        }
        // The serial records save order: with three saved entries the new one gets 4, and
        // getCustomerList sorts by it ascending.
        item.setSerial(stringSet.size() + 1);
        String jsonStr = GsonUtils.toJson(item);
        stringSet.add(jsonStr);
        SharedPreferences.Editor editor = spf.edit();
        // The set came from getStringSet and was changed in place, so the key is written as null
        // first and then with the set. Writing the same instance straight back can be seen as no
        // change and not persisted.
        editor.putStringSet(setKey, null);
        editor.apply();
        editor.putStringSet(setKey, stringSet);
        editor.apply();

        if(item.isMale()) {
            // Rebuilds the whole gender list from the asset plus stored entries, so the custom
            // list picks up the item just saved.
            maleEffectSectionItems = getItemsJson("config_voice_effects_male.json");
            updateGridViewItems(maleEffectSectionItems, effectsGridViews);
        } else {
            femaleEffectSectionItems = getItemsJson("config_voice_effects_female.json");
            updateGridViewItems(femaleEffectSectionItems, effectsGridViews);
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
     * True when the name is not yet used in the first section of the chosen gender, which holds
     * the built-in items followed by the saved custom ones.
     */
    public boolean detectFinalNameDistinct(String name, boolean isMale) {
        ArrayList<VoiceEffectItem> items ;
        if(isMale) {
            items = getMaleEffectItems();
        } else {
            items = getFemaleEffectItems();
        }
        return !detectDistinctName(name, items);
    }

    /**
     * Only the first section is checked. The asset must have at least one section, or get(0)
     * throws.
     */
    private ArrayList<VoiceEffectItem> getFemaleEffectItems() {
        if(femaleEffectSectionItems == null) {
            initFemaleEffectsItems();
        }
        VoiceEffectSectionItem sectionItem = femaleEffectSectionItems.get(0);
        ArrayList<VoiceEffectItem> originItems = sectionItem.getSectionList();
        return originItems;
    }

    private ArrayList<VoiceEffectItem> getMaleEffectItems() {
        if(maleEffectSectionItems == null) {
            initMaleEffectsItems();
        }
        VoiceEffectSectionItem sectionItem = maleEffectSectionItems.get(0);
        ArrayList<VoiceEffectItem> originItems = sectionItem.getSectionList();
        return originItems;
    }

    /**
     * Selects the first built-in male item, then refreshes the grids so the shared grid views show
     * the male sections.
     */
    public void setDefaultMaleEffectItemSelected() {
        VoiceEffectSectionItem sectionItem = maleEffectSectionItems.get(0);
        ArrayList<VoiceEffectItem> originItems = sectionItem.getSectionList();
        VoiceEffectItem originItem = originItems.get(0);
        updateSelectedStatus(originItem, true);
        updateGridViewItems(maleEffectSectionItems, effectsGridViews);
    }

    /**
     * Same as the male default, but for the female sections, which then take over the shared grid
     * views.
     */
    public void setDefaultFemaleEffectItemSelected() {
        VoiceEffectSectionItem sectionItem = femaleEffectSectionItems.get(0);
        ArrayList<VoiceEffectItem> originItems = sectionItem.getSectionList();
        VoiceEffectItem originItem = originItems.get(0);
        updateSelectedStatus(originItem, true);
        updateGridViewItems(femaleEffectSectionItems, effectsGridViews);
    }

    /**
     * Background grids are separate from effect grids, so choosing a background never changes the
     * effect selection.
     */
    public void setDefaultBackgroundItemSelected() {
        VoiceEffectSectionItem sectionItem = backgroundEffectSectionItems.get(0);
        ArrayList<VoiceEffectItem> originItems = sectionItem.getSectionList();
        VoiceEffectItem originItem = originItems.get(0);
        updateBackgroundSelectedStatus(originItem, true);
        updateGridViewItems(backgroundEffectSectionItems, backgroundGridViews);
    }
}
