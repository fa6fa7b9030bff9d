/*
 * Persists three kinds of favourites (anchor packages, voice details and agreed orders), each as a
 * string set of JSON items in its own SharedPreferences file under its own key. The public add,
 * get and remove wrappers pass the matching file name and key into three shared helpers, which
 * switch on the key to pick the item type to cast to and parse. A string set keeps no order, so
 * every stored item carries a serial number. Adding appends the next number, reading sorts by it,
 * and removing renumbers the remaining items from 1.
 */
package com.mivivel.business.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.business.dub.customized.wantcustoized.ApplyOrderItem;
import com.mivivel.business.voicepackage.anchor.VoicePackAnchorItem;
import com.mivivel.business.voicepackage.detail.VoicePackDetailItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class FavoriteManager {

    /**
     * The helpers compare against these key constants to choose the item type, so each key must be
     * passed together with the file name of the same kind.
     */
    private static final String FAVORITE_ANCHOR_SET_KEY = "fas";
    private static final String FAVORITE_DETAIL_SET_KEY = "fds";
    private static final String AGREE_ORDER_SET_KEY = "aosk";

    /**
     * Names of the SharedPreferences files, one file per kind of favourite.
     */
    private static final String FAVORITE_ANCHOR_SET = "favoriteAnchor";
    private static final String FAVORITE_DETAIL_SET = "favoriteVoicePackage";
    private static final String AGREE_ORDER_SET = "agreeOrder";

    /**
     * Each add wrapper pairs its item type with that type's file name and key.
     */
    public static void addAnchorItemToFavorite(VoicePackAnchorItem mItem) {
        FavoriteManager.addItemToFavoriteSet(mItem,FAVORITE_ANCHOR_SET,FAVORITE_ANCHOR_SET_KEY);

    }

    public static void addDetailItemToFavorite(VoicePackDetailItem mItem) {
        FavoriteManager.addItemToFavoriteSet(mItem,FAVORITE_DETAIL_SET,FAVORITE_DETAIL_SET_KEY);

    }

    public static void addOrderItemToFavorite(ApplyOrderItem mItem) {
        FavoriteManager.addItemToFavoriteSet(mItem,AGREE_ORDER_SET,AGREE_ORDER_SET_KEY);
    }

    /**
     * SET names the preferences file, and SET_KEY names both the key and the item type, so item
     * must be of the type SET_KEY selects or the cast below throws. No check for an existing entry
     * with the same id is made; because the serial differs, a repeated add stores a second entry.
     */
    public static void addItemToFavoriteSet(BaseItem item,String SET,String SET_KEY) {
        SharedPreferences sp = MainApplication.getInstance()
                .getSharedPreferences(SET, Context.MODE_PRIVATE);

        // The set returned by getStringSet must not be modified in place, so a copy of it is
        // changed and written back. The null-then-put writes below force the change to be noticed.
        Set<String> stringSet = sp.getStringSet(SET_KEY, null);

        if (stringSet == null) {
            stringSet = new HashSet<String>();
        } else {
            stringSet = new HashSet<String>(stringSet);
        }
        String jsonStr;
        if(SET_KEY.equals(FAVORITE_ANCHOR_SET_KEY)) {
            VoicePackAnchorItem addItem = (VoicePackAnchorItem) item;
            // The anchor item passed in gets its serial set in place, so the caller's object
            // changes; with three items already stored it becomes 4.
            addItem.serial = stringSet.size() + 1;
            jsonStr = GsonUtils.toJson(addItem);
        } else if(SET_KEY.equals(FAVORITE_DETAIL_SET_KEY)) {
            VoicePackDetailItem addItem1 = (VoicePackDetailItem) item;
            // Detail items here, and order items below, are copied before the serial is set, so
            // the caller's object keeps its old serial.
            VoicePackDetailItem addItem = new VoicePackDetailItem(addItem1.serial,addItem1.id,addItem1.title,addItem1.url,addItem1.isFavorite,addItem1.playTime);
            addItem.serial = stringSet.size() + 1;
            jsonStr = GsonUtils.toJson(addItem);
        } else {
            ApplyOrderItem addItem1 = (ApplyOrderItem) item;
            ApplyOrderItem addItem = new ApplyOrderItem(addItem1.id,addItem1.userId,addItem1.orderVpName,addItem1.voiceItems);
            addItem.serial = stringSet.size() + 1;
            jsonStr = GsonUtils.toJson(addItem);
        }
        // Prints the JSON to standard output, which Android routes to the log.
        System.out.println(jsonStr);

        // Entries are matched by the whole JSON string, so items differing in any field, serial
        // included, are separate entries.
        stringSet.add(jsonStr);

        SharedPreferences.Editor editor = sp.edit();
        // The key is cleared first so that putting the set back counts as a change.
        // Both writes go through one editor and are applied asynchronously.
        editor.putStringSet(SET_KEY,null);
        editor.apply();
        editor.putStringSet(SET_KEY, stringSet);
        editor.apply();

    }




    /**
     * Each getter returns null when its key has never been written and a serial-sorted list
     * otherwise, so callers must handle null.
     */
    public static ArrayList<VoicePackAnchorItem> getAnchorItemList() {
        return (ArrayList<VoicePackAnchorItem>) FavoriteManager.getFavoriteList(FAVORITE_ANCHOR_SET,FAVORITE_ANCHOR_SET_KEY);
    }

    public static ArrayList<VoicePackDetailItem> getDetailItemList() {
        return (ArrayList<VoicePackDetailItem>)FavoriteManager.getFavoriteList(FAVORITE_DETAIL_SET,FAVORITE_DETAIL_SET_KEY);
    }

    public static ArrayList<ApplyOrderItem> getOrderItemList() {
        return (ArrayList<ApplyOrderItem>)FavoriteManager.getFavoriteList(AGREE_ORDER_SET,AGREE_ORDER_SET_KEY);
    }

    /**
     * Reads the set for SET_KEY, parses every JSON string into the type that key selects, and
     * sorts by serial from low to high. The list therefore comes back in the order items were
     * added or last renumbered. A missing key gives null, while a stored but empty set gives an
     * empty list.
     */
    public static ArrayList<? extends BaseItem> getFavoriteList (String SET,String SET_KEY) {
        if(SET_KEY.equals(FAVORITE_ANCHOR_SET_KEY)) {
            ArrayList<VoicePackAnchorItem> items = new ArrayList<VoicePackAnchorItem>();
            SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(SET, Context.MODE_PRIVATE);
            Set<String> stringSet = sp.getStringSet(SET_KEY, null);

            if(stringSet == null) return null;

            for(String loopItemStr : stringSet) {
                VoicePackAnchorItem item = (VoicePackAnchorItem) GsonUtils.fromJson(loopItemStr,VoicePackAnchorItem.class);
                items.add(item);
            }
            // Collections.sort is stable, but entries with equal serials come in HashSet iteration
            // order, so their relative order is not defined.
            Collections.sort(items, new Comparator<VoicePackAnchorItem>() {
                @Override
                public int compare(VoicePackAnchorItem o1, VoicePackAnchorItem o2) {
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

        } else if(SET_KEY.equals(FAVORITE_DETAIL_SET_KEY)) {
            ArrayList<VoicePackDetailItem> items = new ArrayList<VoicePackDetailItem>();
            SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(SET, Context.MODE_PRIVATE);
            Set<String> stringSet = sp.getStringSet(SET_KEY, null);

            if(stringSet == null) return null;

            for(String loopItemStr : stringSet) {
                VoicePackDetailItem item = (VoicePackDetailItem) GsonUtils.fromJson(loopItemStr,VoicePackDetailItem.class);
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

        } else {
            ArrayList<ApplyOrderItem> items = new ArrayList<ApplyOrderItem>();
            SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(SET, Context.MODE_PRIVATE);
            Set<String> stringSet = sp.getStringSet(SET_KEY, null);

            if(stringSet == null) return null;

            for(String loopItemStr : stringSet) {
                ApplyOrderItem item = (ApplyOrderItem) GsonUtils.fromJson(loopItemStr,ApplyOrderItem.class);
                items.add(item);
            }
            Collections.sort(items, new Comparator<ApplyOrderItem>() {
                @Override
                public int compare(ApplyOrderItem o1, ApplyOrderItem o2) {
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

    /**
     * Each remove wrapper pairs its item type with that type's file name and key, as the add
     * wrappers do.
     */
    public static void removeAnchorItemFromFavorite(VoicePackAnchorItem mItem) {
        FavoriteManager.removeItemFromFavoriteSet(mItem,FAVORITE_ANCHOR_SET,FAVORITE_ANCHOR_SET_KEY);

    }

    public static void removeDetailItemFromFavorite(VoicePackDetailItem mItem) {
        FavoriteManager.removeItemFromFavoriteSet(mItem,FAVORITE_DETAIL_SET,FAVORITE_DETAIL_SET_KEY);

    }

    public static void removeOrderItemFromFavorite(ApplyOrderItem mItem) {
        FavoriteManager.removeItemFromFavoriteSet(mItem,AGREE_ORDER_SET,AGREE_ORDER_SET_KEY);
    }

    /**
     * Rebuilds the set without the item instead of deleting a single string. The stored list is
     * read in serial order, every entry whose id differs from item's is kept and renumbered from
     * 1, and the new set replaces the old one. For example, with serials 1 to 4 stored and the
     * item at 2 removed, the other three become 1, 2, 3.
     */
    public static void removeItemFromFavoriteSet(BaseItem item,String SET,String SET_KEY) {
        SharedPreferences sp = MainApplication.getInstance()
                .getSharedPreferences(SET, Context.MODE_PRIVATE);
        Set<String> stringSet = new HashSet<String>();
        ArrayList<BaseItem> addItems = new ArrayList<BaseItem>();
        if(SET_KEY.equals(FAVORITE_ANCHOR_SET_KEY)) {
            ArrayList<VoicePackAnchorItem> items = (ArrayList<VoicePackAnchorItem>) FavoriteManager.getFavoriteList(SET, SET_KEY);
            VoicePackAnchorItem anchorItem = (VoicePackAnchorItem) item;

            // With nothing stored, the preferences are left untouched. If no entry matches the id,
            // all entries are kept but still renumbered and written back.
            if(items == null) return;
            for(VoicePackAnchorItem loopItem:items) {
                // Every entry carrying the item's id is dropped, not only the first one found.
                if(loopItem.id != anchorItem.id) {
                    // stringSet.size() grows by one for each kept entry, so the kept entries are
                    // numbered 1, 2, 3 in sorted order.
                    loopItem.serial = stringSet.size() + 1;
                    System.out.println("serial: " + loopItem.serial + " title: " + loopItem.title);
                    stringSet.add(GsonUtils.toJson(loopItem));
                }
            }


        } else if(SET_KEY.equals(FAVORITE_DETAIL_SET_KEY)) {
            ArrayList<VoicePackDetailItem> items = (ArrayList<VoicePackDetailItem>) FavoriteManager.getFavoriteList(SET, SET_KEY);
            VoicePackDetailItem anchorItem = (VoicePackDetailItem) item;

            if(items == null) return;

            for(VoicePackDetailItem loopItem:items) {
                if(loopItem.id != anchorItem.id) {
                    loopItem.serial = stringSet.size() + 1;
                    System.out.println("serial: " + loopItem.serial + " title: " + loopItem.title);
                    stringSet.add(GsonUtils.toJson(loopItem));
                }

            }

        } else {
            ArrayList<ApplyOrderItem> items = (ArrayList<ApplyOrderItem>) FavoriteManager.getFavoriteList(SET, SET_KEY);
            ApplyOrderItem anchorItem = (ApplyOrderItem) item;

            if(items == null) return;

            for(ApplyOrderItem loopItem:items) {
                if(loopItem.id != anchorItem.id) {
                    loopItem.serial = stringSet.size() + 1;
                    System.out.println("serial: " + loopItem.serial + " title: " + loopItem.orderVpName);
                    stringSet.add(GsonUtils.toJson(loopItem));
                }

            }

        }

        // As in addItemToFavoriteSet, the key is cleared before the new set is put. Here the final
        // write uses commit, so the call returns only after the set is written to disk.
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(SET_KEY,null);
        editor.apply();
        editor.putStringSet(SET_KEY,stringSet);
        editor.commit();

    }


    /**
     * Reads the stored order list afresh on each call and reports whether any entry has saveItem's
     * id; a missing or empty list gives false.
     */
    public static boolean judgeOrderItemSaved(ApplyOrderItem saveItem) {
        ArrayList<ApplyOrderItem> orderItems = FavoriteManager.getOrderItemList();
        if(orderItems == null || orderItems.size() <= 0) return false;
        for (int i = 0; i < orderItems.size(); i++) {
            if(orderItems.get(i).id == saveItem.id) return true;
        }
        return false;
    }

}
