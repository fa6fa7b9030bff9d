/*
 * Pages through one category's anchors from the server and keeps them in a single growing list.
 * request posts lid, the category id and the page index. A non-empty page gets its unlock flags
 * and is appended, and its lid is carried forward; an empty page marks the end, after which every
 * request returns at once. Success, failure and the end-of-list case all call the callback, so the
 * view can stop its spinners. nextPage advances the index before requesting, while lastPage
 * requests nothing.
 */
package com.mivivel.business.voicepackage.anchor;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.voicepackage.VoicePackageCategoryItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VoicePackAnchorPresenter implements BasePresenter {
    private final String TAG = "VoicePackAnchorPresenter";

    private Context context;
    private VoicePackageCategoryItem categoryItem;
    private VoicePackAnchorListItem anchorListItem;
    /**
     * Zero-based; the first request asks for page 0.
     */
    private int pageIndex = 0;
    /**
     * Set when a page arrives with an empty list, and never reset afterwards.
     */
    private boolean isLastPage = false;

    public VoicePackAnchorPresenter(Context context, VoicePackageCategoryItem item) {
        this.context = context;
        this.categoryItem = item;
    }

    public void request(OnUpdateDataCallback callBack) {
        if (isLastPage) {
            if (callBack != null) { callBack.onFinish(); }
            return;
        }
        // Without a category this returns without calling back.
        if (categoryItem == null) {return;}

        Map<String, Object> paramsMap = new HashMap<>();
        // The first request sends lid 0; later requests send the lid returned with the latest
        // page.
        paramsMap.put("lid", anchorListItem != null ? anchorListItem.lid : 0);
        paramsMap.put("pcid", categoryItem.id);
        paramsMap.put("pi", pageIndex);

        NetWork.requestWithToken("https://api.example/voice/category",
                JSON.toJSONString(paramsMap),
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem item) {
                        VoicePackAnchorListItem  listItem = JSON.parseObject(item.getData(), VoicePackAnchorListItem.class);
                        // A page with a null list leaves both the held list and isLastPage
                        // unchanged.
                        if (listItem.list != null) {
                            if (listItem.list.size() > 0) {
                                updateUnlockedStatus(listItem.list);
                                // The first non-empty page becomes the held object, and later
                                // pages append to it. For example, page 0 with 12 items is kept
                                // as-is, then page 1 with 12 more gives 24 items and page 1's lid.
                                if (anchorListItem == null || anchorListItem.list.size() <= 0) {
                                    anchorListItem = listItem;
                                } else {
                                    anchorListItem.list.addAll(listItem.list);
                                    anchorListItem.lid = listItem.lid;
                                }
                                // updateSerial runs on the merged list after every non-empty page.
                                anchorListItem.updateSerial();
                            } else {
                                isLastPage = true;
                            }
                        }

                        if (callBack != null) { callBack.onFinish(); }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // A 401 failure resets account data, and the callback still runs.
                        if (String.valueOf(401).equals(e.getMessage())) { // 重置账号信息
                            AccountManager.resetAccountData(null);
                        }
                        if (callBack != null) { callBack.onFinish(); }
                    }
                });
    }

    /**
     * Re-checks every held item. The fragment calls this on resume so unlocks made elsewhere show
     * up.
     */
    public void updateUnlockedStatus() {
        if (anchorListItem != null && anchorListItem.list.size() > 0) {
            updateUnlockedStatus(anchorListItem.list);
        }
    }

    private void updateUnlockedStatus(ArrayList<VoicePackAnchorItem> anchorList) {
        for (VoicePackAnchorItem item : anchorList) {
            // With ads off, every item counts as unlocked. With ads on, an item is unlocked only
            // when its id, as a string, is in the set; a null set leaves every item locked.
            if (AdManager.getInstance().isNeedShowAD()) {
                Set<String> set = AccountManager.getUnlockedAnchorSet();
                if (set != null && set.contains(String.valueOf(item.id))) {
                    item.isUnlocked = true;
                } else {
                    item.isUnlocked = false;
                }
            } else {
                item.isUnlocked = true;
            }
        }
    }

    /**
     * The index must lie within getList(), and something must already be loaded; nothing is
     * checked here.
     */
    public VoicePackAnchorItem getAnchorItem(int index) { return anchorListItem.list.get(index); }

    /**
     * The anchors loaded so far; empty until a load succeeds.
     */
    public ArrayList<VoicePackAnchorItem> getList() { return anchorListItem == null ? new ArrayList<>() : anchorListItem.list; }

    public void nextPage(OnUpdateDataCallback callback) {
        // The index keeps growing even after the end is reached, because request then only calls
        // back.
        pageIndex++;
        request(callback);
    }

    public void lastPage(OnUpdateDataCallback callback) {
        // The pages loaded so far stay in the list, so none is requested again.
        callback.onFinish();
    }

    public int getPageIndex() { return pageIndex; }
}
