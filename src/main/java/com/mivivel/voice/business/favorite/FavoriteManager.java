/*
 * Persists favorites as JSON strings inside string sets held in two private SharedPreferences
 * files, one for anchor items and one for detail items, each under its own key. Adding writes a
 * new entry whose serial is the set's current size plus one. Reading parses every entry and sorts
 * by serial. Removing rebuilds the whole set without the matching id and renumbers serials from 1.
 * Only the key decides which item type is cast and parsed, so an item must be stored under the key
 * that matches its type.
 */
package com.mivivel.voice.business.favorite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.voicepackage.anchor.VoicePackAnchorItem;
import com.mivivel.voice.business.voicepackage.detail.VoicePackDetailItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class FavoriteManager {

    /**
     * These are preference file names; each pairs with one of the two keys below.
     */
    private static final String FAVORITE_ANCHOR_SET = "favoriteAnchor";

    private static final String FAVORITE_DETAIL_SET = "favoriteVoicePackage";

    private static final String FAVORITE_ANCHOR_SET_KEY = "fas";

    private static final String FAVORITE_DETAIL_SET_KEY = "fds";


    public static void addAnchorItemToFavorite(VoicePackAnchorItem item) {
        addItemToFavoriteSet(item, FAVORITE_ANCHOR_SET, FAVORITE_ANCHOR_SET_KEY);
    }

    public static void addDetailItemToFavorite(VoicePackDetailItem item) {
        addItemToFavoriteSet(item, FAVORITE_DETAIL_SET, FAVORITE_DETAIL_SET_KEY);
    }

    /**
     * Example: with two entries already stored, the new one gets serial 3. Set entries are
     * compared as whole JSON strings. Adding an item whose JSON equals an existing entry leaves
     * the set unchanged, while the same id with any other field different becomes a second entry.
     */
    public static void addItemToFavoriteSet(BaseItem item, String set, String setKey) {
        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(set, Context.MODE_PRIVATE);
        Set<String> stringSet = spf.getStringSet(setKey, null);
        if (stringSet == null)
            stringSet = new HashSet<>();
        VoicePackAnchorItem anchorItem;
        VoicePackDetailItem paramsItem;
        VoicePackDetailItem detailItem;
        String jsonStr;
        if (setKey.equals(FAVORITE_ANCHOR_SET_KEY)) {
            anchorItem = (VoicePackAnchorItem) item;
            // The serial is written onto the caller's own anchor object. The detail branch instead
            // copies into a new object, so the caller's detail item keeps its serial.
            anchorItem.serial = stringSet.size() + 1;
            jsonStr = GsonUtils.toJson(anchorItem);
        } else {
            paramsItem = (VoicePackDetailItem) item;
            // Only the five constructor arguments are taken from the caller's item into the stored
            // copy.
            detailItem = new VoicePackDetailItem(paramsItem.serial, paramsItem.id, paramsItem.title,
                    paramsItem.url, paramsItem.isFavorite);
            detailItem.serial = stringSet.size() + 1;
            jsonStr = GsonUtils.toJson(detailItem);
        }
        System.out.println(jsonStr);
        stringSet.add(jsonStr);
        Editor editor = spf.edit();
        editor.putStringSet(setKey, null);
        editor.apply();
        editor.putStringSet(setKey, stringSet);
        editor.apply();
    }

    /**
     * Returns null, not an empty list, when nothing has ever been stored under the key.
     */
    public static ArrayList<VoicePackAnchorItem> getAnchorItemList() {
        return (ArrayList<VoicePackAnchorItem>) getFavoriteList(FAVORITE_ANCHOR_SET, FAVORITE_ANCHOR_SET_KEY);
    }

    public static ArrayList<VoicePackDetailItem> getDetailItemList() {
        return (ArrayList<VoicePackDetailItem>) getFavoriteList(FAVORITE_DETAIL_SET, FAVORITE_DETAIL_SET_KEY);
    }

    /**
     * Both branches do the same steps for their own item type: read the string set, parse each
     * JSON entry with GsonUtils, and sort ascending by serial. A string set has no order of its
     * own, so the sort is what restores insertion order.
     */
    public static ArrayList<? extends BaseItem> getFavoriteList(String set, String setKey) {
        if (setKey.equals(FAVORITE_ANCHOR_SET_KEY)) {
            ArrayList<VoicePackAnchorItem> items = new ArrayList<>();
            SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(set, Context.MODE_PRIVATE);
            Set<String> stringSet = spf.getStringSet(setKey, null);
            if (stringSet == null)
                return null;
            VoicePackAnchorItem item;
            for (String loopItemStr : stringSet) {
                item = GsonUtils.fromJson(loopItemStr, VoicePackAnchorItem.class);
                items.add(item);
            }
            Collections.sort(items, new Comparator<VoicePackAnchorItem>() {
                @Override
                public int compare(VoicePackAnchorItem o1, VoicePackAnchorItem o2) {
                    // Example: serials 3, 1, 2 come back as 1, 2, 3. Equal serials compare as 0
                    // and keep their parsed order, because Collections.sort is stable.
                    if (o1.serial < o2.serial) {
                        return -1;
                    } else if (o1.serial == o2.serial) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            return items;
        } else {
            {
                ArrayList<VoicePackDetailItem> items = new ArrayList<>();
                SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(set, Context.MODE_PRIVATE);
                Set<String> stringSet = spf.getStringSet(setKey, null);
                if (stringSet == null)
                    return null;
                VoicePackDetailItem item;
                for (String loopItemStr : stringSet) {
                    item = GsonUtils.fromJson(loopItemStr, VoicePackDetailItem.class);
                    items.add(item);
                }
                Collections.sort(items, new Comparator<VoicePackDetailItem>() {
                    @Override
                    public int compare(VoicePackDetailItem o1, VoicePackDetailItem o2) {
                        if (o1.serial < o2.serial) {
                            return -1;
                        } else if (o1.serial == o2.serial) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
                return items;
            }
        }
    }

    public static void removeAnchorItemFromFavorite(VoicePackAnchorItem item) {
        removeItemFromFavoriteSet(item, FAVORITE_ANCHOR_SET, FAVORITE_ANCHOR_SET_KEY);
    }

    public static void removeDetailItemFromFavorite(VoicePackDetailItem item) {
        removeItemFromFavoriteSet(item, FAVORITE_DETAIL_SET, FAVORITE_DETAIL_SET_KEY);
    }

    /**
     * Reads the current sorted list and keeps every entry whose id differs from the item's id, so
     * all entries sharing that id are dropped. The survivors are renumbered from 1 in sorted
     * order. Example: removing the item at serial 2 from serials 1, 2, 3 leaves old 1 as serial 1
     * and old 3 as serial 2. If nothing was ever stored, the method returns without writing.
     */
    public static void removeItemFromFavoriteSet(BaseItem item, String set, String setKey) {

        SharedPreferences spf = MainApplication.getInstance().getSharedPreferences(set, Context.MODE_PRIVATE);
        Set<String> stringSet = new HashSet<>();
        ArrayList<? extends BaseItem> items = new ArrayList<>();
        VoicePackAnchorItem anchorItem;
        VoicePackDetailItem detailItem;
        if (setKey.equals(FAVORITE_ANCHOR_SET_KEY)) {
            items = (ArrayList<? extends BaseItem>) getFavoriteList(set, setKey);
            anchorItem = (VoicePackAnchorItem) item;
            if (items == null)
                return;
            for (VoicePackAnchorItem loopItem : (ArrayList<VoicePackAnchorItem>) items) {
                if (loopItem.id != anchorItem.id) {
                    // The serial counts the survivors added so far plus one, since the set starts
                    // empty and grows by one per kept entry.
                    loopItem.serial = stringSet.size() + 1;
                    System.out.println("serial: " + loopItem.serial + " title: " + loopItem.title);
                    stringSet.add(GsonUtils.toJson(loopItem));
                }
            }
        } else {
            items = (ArrayList<? extends BaseItem>) getFavoriteList(set, setKey);
            detailItem = (VoicePackDetailItem) item;
            if (items == null)
                return;
            for (VoicePackDetailItem loopItem : (ArrayList<VoicePackDetailItem>) items) {
                if (loopItem.id != detailItem.id) {
                    loopItem.serial = stringSet.size() + 1;
                    System.out.println("serial: " + loopItem.serial + " title: " + loopItem.title);
                    stringSet.add(GsonUtils.toJson(loopItem));
                }
            }
        }

        Editor editor = spf.edit();
        editor.putStringSet(setKey, null);
        editor.apply();
        editor.putStringSet(setKey, stringSet);
        // The remove path writes with commit, which is synchronous, while the add path uses apply.
        editor.commit();
    }
}
