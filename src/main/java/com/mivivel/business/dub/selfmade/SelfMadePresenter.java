/*
 * Loads, creates and deletes a user's self-made voice packages through token-authenticated HTTP
 * requests, and keeps local drafts of them as JSON strings in SharedPreferences. The
 * uploaded-package list is paged by cursor: lastIds records one cursor per page and grows as pages
 * return, and the results gather in alreadyUploadItems. Uploading is two steps in order:
 * requestUploadSM sends the package, stores the voice items and matches the server's resource ids
 * to them, then requestUploadFile sends the restype 1 file and each voice file in turn. Most
 * requests end by calling the caller's onFinish, after which the getters expose the cached
 * results.
 */
package com.mivivel.business.dub.selfmade;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.lzy.okgo.model.HttpParams;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.dub.DubResourceItem;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.SelfMadeItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfMadePresenter implements BasePresenter {
    /**
     * pageIndex picks which recorded cursor in lastIds the next list request sends; needUploadTime
     * counts finished uploads in the requestUploadFile chain and is reset to 0 by each restype 1
     * call.
     */
    private int pageIndex = 0, needUploadTime = 1;
    /**
     * Set once a list request returns an empty array; while true, requestAlreadyUpload calls
     * onFinish without a request until lastPage clears it.
     */
    private boolean isLastPage = false;
    /**
     * One cursor per page: index 0 holds 0 and each non-empty page appends the lastId of its first
     * item, so page n sends lastIds[n].
     */
    private List<Integer> lastIds;
    private Context context;
    /**
     * madeVoiceItems is filled by getVoiceMap and drives the file-upload chain; uploadedVoiceItems
     * holds the last non-empty detail response.
     */
    private List<MadeVoiceItem> madeVoiceItems, uploadedVoiceItems;
    /**
     * Gathers every loaded page of uploaded packages; null until the first non-empty page and
     * again after lastPage.
     */
    private List<SelfMadeItem> alreadyUploadItems;
    private DubResourceItem resourceItem;
    private static final String SAVE_SELF_MADE_SET = "saveSelfMade";
    private static final String SAVE_SELF_MADE_SET_KEY = "ssmsk";

    public SelfMadePresenter(Context context) {
        this.context = context;
    }

    /**
     * Requests the page for pageIndex using its cursor. A non-empty page is appended and its first
     * item's lastId becomes the next page's cursor, an empty page marks the end, and a null parse
     * leaves state unchanged. Example: a first response whose first item has lastId 57 makes
     * lastIds [0, 57], so nextPage then sends LastId 57.
     */
    public void requestAlreadyUpload(final OnUpdateDataCallback callback) {
        if (isLastPage) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }
        Map<String, Object> aJsonParam = new HashMap<>();
        // getLastIds gives -1 when no cursor exists for pageIndex, for example when nextPage runs
        // twice before the earlier page has returned; with a callback present this ends the call
        // without a request.
        int mLastId = getLastIds(pageIndex);
        if (mLastId == -1 && callback != null) {
            callback.onFinish();
            return;
        }
        aJsonParam.put("LastId", mLastId);
        NetWork.requestWithToken("https://api.voiceapp.example/voice/homemade/voicepackage", JSON.toJSONString(aJsonParam), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem data) {
                List<SelfMadeItem> selfMadeItems = JSONArray.parseArray(data.getData(), SelfMadeItem.class);
                if (selfMadeItems != null) {
                    if (selfMadeItems.size() > 0) {
                        lastIds.add(selfMadeItems.get(0).lastId);
                        if (alreadyUploadItems != null && alreadyUploadItems.size() > 0) {
                            alreadyUploadItems.addAll(selfMadeItems);
                        } else {
                            alreadyUploadItems = selfMadeItems;
                        }
                    } else {
                        isLastPage = true;
                    }
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                // The failure message is compared with the text 401; on a match the account data
                // is reset before onFinish, as in every request method here.
                if (e.getMessage().equals(String.valueOf(401))) {
                    AccountManager.resetAccountData(null);
                }
                if (callback != null) {
                    callback.onFinish();
                }

            }
        });
    }

    /**
     * 获取已上传配音详情
     */
    public void requestAlreadyDetail(int vpId, final OnUpdateDataCallback callback) {
        Map<String, Object> aJsonParam = new HashMap<>();
        aJsonParam.put("vpid", vpId);
        NetWork.requestWithToken("https://api.voiceapp.example/voice/homemade/voice", JSON.toJSONString(aJsonParam), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem data) {
                List<MadeVoiceItem> items = JSONArray.parseArray(data.getData(), MadeVoiceItem.class);
                // An empty or unparsable list keeps the previous uploadedVoiceItems value.
                if (items != null && items.size() > 0) {
                    uploadedVoiceItems = items;
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (e.getMessage().equals(String.valueOf(401))) {
                    AccountManager.resetAccountData(null);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * 删除已经上传的配音资源
     */
    public void requestDeleteVoice(int voiceId, final OnUpdateDataCallback callback) {
        Map<String, Object> aJsonParam = new HashMap<>();
        aJsonParam.put("vid", voiceId);
        NetWork.requestWithToken("https://api.voiceapp.example/voice/homemade/voice/delete", JSON.toJSONString(aJsonParam), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem data) {
                // A non-zero error code shows the delete-failed toast and does not call onFinish.
                if (callback != null && data.getError() == 0) {
                    callback.onFinish();
                } else {
                    ToastUtil.show(StringUtils.getString(R.string.toast_delete_error));
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (e.getMessage().equals(String.valueOf(401))) {
                    AccountManager.resetAccountData(null);
                }
                if (callback != null) {
                    callback.onFinish();
                }

            }
        });
    }

    /**
     * 上传配音包
     */
    public void requestUploadSM(int id, SelfMadeItem item, List<Integer> idList, final OnUpdateDataCallback callback) {
        Map<String, Object> aJsonParam = new HashMap<>();
        // Zero leaves the id field out of the request body.
        if (id != 0) {
            aJsonParam.put("id", id);
        }
        aJsonParam.put("Title", item.title);
        aJsonParam.put("Type", 1);
        aJsonParam.put("CategoryId", item.categoryId);
        // getVoiceMap also stores item.voiceItems in madeVoiceItems, which setMadeVoiceResource
        // and the later requestUploadFile chain read, so it has to run before either.
        aJsonParam.put("Voice", getVoiceMap(item.voiceItems));
        if (idList != null) {
            aJsonParam.put("PublishVoice", idList);
        }
        NetWork.requestWithToken("https://api.voiceapp.example/voice/homemade/create", JSON.toJSONString(aJsonParam), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem data) {
                // A non-zero error shows the server's message; onFinish still runs in both
                // branches.
                if (data.getError() != 0) {
                    ToastUtil.show(data.getMessage());
                } else {
                    DubResourceItem dubResourceItem = JSON.parseObject(data.getData(), DubResourceItem.class);
                    if (dubResourceItem != null && dubResourceItem.resourceItems != null) {
                        resourceItem = dubResourceItem;
                        // Copies server ids onto the stored voice items by codeName, so that
                        // requestUploadFile can send each one as resid.
                        setMadeVoiceResource();
                    }
                }
                if (callback != null) {
                    callback.onFinish();
                }

            }

            @Override
            public void onFailed(Exception e) {
                if (e.getMessage().equals(String.valueOf(401))) {
                    AccountManager.resetAccountData(null);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * 上传文件；成功后继续上传下一个配音文件，全部完成后回调
     */
    public void requestUploadFile(final int resid, final int vpId, final int resType, String filePath, final OnUpdateDataCallback callback) {
        HttpParams params = new HttpParams();
        params.put("resid", resid);
        params.put("vpid", vpId);
        params.put("type", 1);
        params.put("restype", resType);
        if (resType == 1) {
            params.put("file", UriUtils.uri2File(Uri.parse(filePath)));
            // Only the restype 1 call resets the counter, so a new chain starts from the first
            // voice item.
            needUploadTime = 0;
        } else {
            params.put("file", new File(filePath));
        }
        NetWork.requestFileWithToken("https://api.voiceapp.example/voice/upload", params, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem data) {
                needUploadTime++;
                // A null data field stops the chain and calls onFinish even when items remain.
                if (data.getData() != null && !(needUploadTime > getMadeVoiceItems().size())) {
                    // needUploadTime - 1 is the zero-based index of the next item to send.
                    MadeVoiceItem item = getMadeVoiceItem(needUploadTime - 1);
                    requestUploadFile(item.id, vpId, 2, item.sourceUrl, callback);
                }
                if (callback != null && (data.getData() == null || needUploadTime > getMadeVoiceItems().size())) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (e.getMessage().equals(String.valueOf(401))) {
                    AccountManager.resetAccountData(null);
                }
                // A failure at any step stops the chain and calls onFinish.
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * 配音激活方法
     */
    public void requestActivateCode(int trackType, final OnUpdateDataCallback callback) {
        Map<String, Object> aJsonParam = new HashMap<>();
        aJsonParam.put("TrackType", trackType);
        NetWork.requestWithTokenEncode("https://api.voiceapp.example/voice/track/activate", JSON.toJSONString(aJsonParam), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem data) {
                // A null data field returns without calling onFinish.
                if (data.getData() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data.getData());
                    PreferencesUtil.setFlowTrackCode(jsonObject.getString("TrackCode"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (e.getMessage().equals(String.valueOf(401))) {
                    AccountManager.resetAccountData(null);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * 激活方法回调
     */
    public void requestActivateCallback(int trackType, int voiceId, final OnUpdateDataCallback callback) {
        Map<String, Object> aJsonParam = new HashMap<>();
        aJsonParam.put("TrackType", trackType);
        aJsonParam.put("TrackCode", PreferencesUtil.getFlowTrackCode());
        aJsonParam.put("VoiceId", voiceId);
        NetWork.requestWithTokenEncode("https://api.voiceapp.example/voice/track/activate-callback", JSON.toJSONString(aJsonParam), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem data) {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (e.getMessage().equals(String.valueOf(401))) {
                    AccountManager.resetAccountData(null);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Builds one map per voice item with Title, FileSize and PlayTime (taken from times), in list
     * order. A null list returns null and leaves madeVoiceItems unchanged.
     */
    public List<Map<String, Object>> getVoiceMap(List<MadeVoiceItem> items) {
        if (items == null) {
            return null;
        }
        setMadeVoiceItems(items);
        List<Map<String, Object>> voiceList = new ArrayList<>();
        Map<String, Object> voiceItem;
        for (int i = 0; i < items.size(); i++) {
            voiceItem = new HashMap<>();
            voiceItem.put("Title", items.get(i).title);
            voiceItem.put("FileSize", items.get(i).fileSize);
            voiceItem.put("PlayTime", items.get(i).times);
            voiceList.add(voiceItem);
        }
        return voiceList;
    }

    public void setMadeVoiceItems(List<MadeVoiceItem> items) {
        madeVoiceItems = items;
    }

    public List<MadeVoiceItem> getMadeVoiceItems() {
        return madeVoiceItems;
    }

    public MadeVoiceItem getMadeVoiceItem(int position) {
        // Returns null for a position past the last item or when no items are set.
        return madeVoiceItems != null && position <= madeVoiceItems.size() - 1 ? madeVoiceItems.get(position) : null;
    }

    /**
     * 资源对应
     */
    public void setMadeVoiceResource() {
        if (madeVoiceItems == null || madeVoiceItems.size() < 0) {
            return;
        }
        for (int i = 0; i < madeVoiceItems.size(); i++) {
            for (int k = 0; k < resourceItem.resourceItems.size(); k++) {
                if (madeVoiceItems.get(i).codeName.equals(resourceItem.resourceItems.get(k).codeName)) {
                    madeVoiceItems.get(i).id = resourceItem.resourceItems.get(k).id;
                }
            }
        }
    }

    public DubResourceItem.ResourceItem getResourceItem(int position) {
        return resourceItem.resourceItems.get(position);
    }

    public DubResourceItem getDubResourceItem() {
        return resourceItem;
    }

    public void setDubResourceItem(DubResourceItem resourceItem) {
        this.resourceItem = resourceItem;
    }

    public List<DubResourceItem.ResourceItem> getResourceList() {
        if (resourceItem != null && resourceItem.resourceItems != null) {
            return resourceItem.resourceItems;
        }
        return null;
    }

    public List<SelfMadeItem> getAlreadyUploadItems() {
        if (alreadyUploadItems != null) {
            return alreadyUploadItems;
        }
        return null;
    }

    public List<MadeVoiceItem> getUploadedVoiceItems() {
        if (uploadedVoiceItems != null) {
            return uploadedVoiceItems;
        }
        return null;
    }

    /**
     * 保存配音作品
     */
    public SelfMadeItem saveSelfMadeItem(SelfMadeItem selfMadeItem) {
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(SAVE_SELF_MADE_SET, Context.MODE_PRIVATE);
        Set<String> allSelfMadeItems = sp.getStringSet(SAVE_SELF_MADE_SET_KEY, null);
        if (allSelfMadeItems == null) {
            allSelfMadeItems = new HashSet<>();
        }
        selfMadeItem.serial = allSelfMadeItems.size() + 1;
        allSelfMadeItems.add(GsonUtils.toJson(selfMadeItem));

        // The key is cleared with apply, then the full set is written with commit, which blocks
        // until the write finishes, before the toast and return.
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(SAVE_SELF_MADE_SET_KEY, null);
        editor.apply();
        editor.putStringSet(SAVE_SELF_MADE_SET_KEY, allSelfMadeItems);
        editor.commit();
        ToastUtils.showLong("保存成功");
        return selfMadeItem;
    }

    /**
     * 获取所有的配音作品
     */
    public ArrayList<SelfMadeItem> getSelfMadeItems() {
        ArrayList<SelfMadeItem> result = new ArrayList<>();
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(SAVE_SELF_MADE_SET, Context.MODE_PRIVATE);
        Set<String> allSelfMadeItems = sp.getStringSet(SAVE_SELF_MADE_SET_KEY, null);
        if (allSelfMadeItems == null) {
            return null;
        }
        for (String item : allSelfMadeItems) {
            result.add(GsonUtils.fromJson(item, SelfMadeItem.class));
        }
        Collections.sort(result, new Comparator<SelfMadeItem>() {
            @Override
            public int compare(SelfMadeItem o1, SelfMadeItem o2) {
                if (o1.serial < o2.serial) {
                    return -1;
                } else if (o1.serial == o2.serial) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return result;
    }

    /**
     * 更新配音作品
     */
    public SelfMadeItem updateSelfMadeItem(SelfMadeItem selfMadeItem) {
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(SAVE_SELF_MADE_SET, Context.MODE_PRIVATE);
        Set<String> allSelfMadeItems = new HashSet<>();
        ArrayList<SelfMadeItem> items = getSelfMadeItems();
        if (items == null) {
            return null;
        }
        for (SelfMadeItem item : items) {
            if (item.serial == selfMadeItem.serial) {
                item = selfMadeItem;
            }
            allSelfMadeItems.add(GsonUtils.toJson(item));
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(SAVE_SELF_MADE_SET_KEY, null);
        editor.apply();
        editor.putStringSet(SAVE_SELF_MADE_SET_KEY, allSelfMadeItems);
        editor.commit();
        ToastUtils.showLong("保存成功");
        return selfMadeItem;
    }

    /**
     * 删除保存作品
     */
    public void deleteSelfMadeItem(SelfMadeItem selfMadeItem) {
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(SAVE_SELF_MADE_SET, Context.MODE_PRIVATE);
        Set<String> allSelfMadeItemsNeedResult = new HashSet<>();
        ArrayList<SelfMadeItem> allItems = getSelfMadeItems();
        if (allItems == null) {
            return;
        }
        for (SelfMadeItem item : allItems) {
            if (item.serial == selfMadeItem.serial) {
                continue;
            } else if (item.serial > selfMadeItem.serial) {
                item.serial--;
            }
            allSelfMadeItemsNeedResult.add(GsonUtils.toJson(item));
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(SAVE_SELF_MADE_SET_KEY, null);
        editor.apply();
        editor.putStringSet(SAVE_SELF_MADE_SET_KEY, allSelfMadeItemsNeedResult);
        editor.commit();
    }

    /**
     * 判断配音作品是否已经存在
     */
    public boolean judgeExistence(SelfMadeItem selfMadeItem) {
        ArrayList<SelfMadeItem> items = getSelfMadeItems();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (selfMadeItem.picPath.equals(items.get(i).picPath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the cursor list with 0 for page 0 on first use, and returns -1 for a page whose
     * cursor is not yet recorded: with lastIds [0, 57], page 1 gives 57 and page 2 gives -1.
     */
    public int getLastIds(int pageIndex) {
        if (lastIds == null) {
            lastIds = new ArrayList<>();
            lastIds.add(0);
        }
        return pageIndex > lastIds.size() - 1 ? -1 : lastIds.get(pageIndex);
    }


    /**
     * pageIndex stays advanced even when that page has no cursor and no request is made.
     */
    public void nextPage(OnUpdateDataCallback callback) {
        pageIndex++;
        requestAlreadyUpload(callback);
    }

    /**
     * Clears the cursor list and cached items and loads from page 0 again. isLastPage is also
     * reset, so the list reloads after the last page was reached.
     */
    public void lastPage(OnUpdateDataCallback callback) {
        isLastPage = false;
        lastIds = null;
        pageIndex = 0;
        alreadyUploadItems = null;
        requestAlreadyUpload(callback);
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
