/*
 * Holds the five built-in voice presets and persists user-saved presets as JSON strings in a
 * private SharedPreferences string set. getSynthesizeList merges both lists and sorts them by
 * serial. Saving assigns the next serial, writes the set and reloads the adapter from storage. The
 * name helpers check titles against that merged list so saved names stay distinct.
 */
package com.mivivel.voice.business.synthesize.seteffect;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.business.effects.VoiceEffectItem;
import com.mivivel.voice.business.effects.VoiceEffectsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class SynthesizeEffectPresenter {
    /**
     * getSynthesizeList copies these same instances into every list it returns, so state set on
     * them, such as cached audio paths, is shared by all those lists.
     */
    private ArrayList<VoiceEffectItem> effectItems = new ArrayList<VoiceEffectItem>() {
        {
            add(new VoiceEffectItem("普通女声", R.drawable.ic_synthesize_01, true, false));
            add(new VoiceEffectItem("普通男声", R.drawable.ic_synthesize_02, false, false));
            add(new VoiceEffectItem("阳光男声", R.drawable.ic_synthesize_03, false, false));
            add(new VoiceEffectItem("情感男声", R.drawable.ic_synthesize_04, false, true));
            add(new VoiceEffectItem("娃娃音", R.drawable.ic_synthesize_05, false, true));
        }
    };

    public ArrayList<VoiceEffectItem> getEffectItems() {
        return effectItems;
    }

    private final static String SYNTHESIZE_SET = "synthesize";
    private final static String SYNTHESIZE_SET_KEY = "synthesizeKey";

    /**
     * Titles of 10 or more characters come back unchanged. With only the five built-ins listed,
     * the suffix is 1. Otherwise the smallest i from 1 whose title+i is unused is chosen, e.g.
     * with "A1" and "A2" saved, "A" becomes "A3".
     */
    public String provideDefaultName(String titleName) {
        if (titleName.length() >= 10) {
            return titleName;
        }
        ArrayList<VoiceEffectItem> items = getSynthesizeList();
        if (items.size() == 5) {
            return titleName + 1;
        }
        int i = 1;
        while (detectDistinctName(titleName + i, items)) {
            i++;
        }

        return titleName + i;
    }

    /**
     * Returns true when a listed preset already has exactly this title; an empty list gives false.
     */
    public boolean detectDistinctName(String titleName, ArrayList<VoiceEffectItem> items) {
        for (VoiceEffectItem loopItem : items) {
            if (loopItem.getTitle().equals(titleName)) {
                return true;
            }
        }
        return false;
    }

    //保存集合
    public void addSynthesizeCustomerItem(VoiceEffectItem item, VoiceEffectsAdapter adapter) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(SYNTHESIZE_SET, Context.MODE_PRIVATE);
        Set<String> stringSet = spf.getStringSet(SYNTHESIZE_SET_KEY, null);
        if (stringSet == null) {
            stringSet = new HashSet<>();
        }
        // The serial is one more than the saved count, e.g. the third saved preset gets 3, which
        // sorts it after earlier ones in getSynthesizeList.
        item.setSerial(stringSet.size() + 1);
        String jsonStr = GsonUtils.toJson(item);
        stringSet.add(jsonStr);
        SharedPreferences.Editor editor = spf.edit();
        // The key is cleared and applied before the grown set is written and applied again.
        editor.putStringSet(SYNTHESIZE_SET_KEY, null);
        editor.apply();
        editor.putStringSet(SYNTHESIZE_SET_KEY, stringSet);
        editor.apply();
        updateData(adapter);
    }

    //获取集合
    public ArrayList<VoiceEffectItem> getSynthesizeList() {
        ArrayList<VoiceEffectItem> items = new ArrayList<>();
        items.addAll(effectItems);
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(SYNTHESIZE_SET, Context.MODE_PRIVATE);
        Set<String> stringSet = spf.getStringSet(SYNTHESIZE_SET_KEY, null);
        if (stringSet == null) {
            return items;
        }
        for (String loopItemStr : stringSet) {
            // Each stored JSON string becomes a new preset object, so saved presets are rebuilt on
            // every call.
            VoiceEffectItem item = GsonUtils.fromJson(loopItemStr, VoiceEffectItem.class);
            items.add(item);
        }
        // Sorts ascending by serial; Collections.sort is stable, so items with equal serials keep
        // insertion order, with the built-ins ahead of saved ones.
        Collections.sort(items, new Comparator<VoiceEffectItem>() {
            @Override
            public int compare(VoiceEffectItem o1, VoiceEffectItem o2) {
                if (o1.getSerial() < o2.getSerial()) {
                    return -1;
                } else if (o1.getSerial() == o2.getSerial()) {
                    return 0;
                }
                return 1;
            }
        });
        return items;
    }

    //更新数据
    public void updateData(VoiceEffectsAdapter adapter) {
        adapter.update(getSynthesizeList());
        adapter.notifyDataSetChanged();
    }

    //判断最终保存名字是否重复
    public boolean detectFinalNameDistinct(String name) {
        ArrayList<VoiceEffectItem> items = getSynthesizeList();
        // True only when no listed preset, built-in or saved, has this exact name.
        return !detectDistinctName(name, items);
    }

    /**
     * Clears the cached audio path on every adapter item, so those presets must synthesize again
     * before playing.
     */
    public void setEffectPathNull(VoiceEffectsAdapter adapter) {
        ArrayList<VoiceEffectItem> items = adapter.getmData();
        if(items != null && items.size() > 0){
            for (int i = 0; i < items.size(); i++) {
                adapter.getItem(i).setEffectsAudioFile(null);
            }
        }
    }
}
