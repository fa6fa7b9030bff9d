/*
 * Wraps the custom voice order requests. Each request method sends a JSON body, or multipart
 * params for uploads, through NetWork with the user's token. It stores the parsed reply in a field
 * and then calls the caller's OnUpdateDataCallback, which reads the result through the matching
 * getter. A failure whose message is "401" resets the account data before the callback runs.
 * Creating an application order and uploading its files share state: getVoiceMap records the items
 * to upload, the create-order reply maps server ids onto them, and requestUploadFile walks them
 * with the needUploadTime counter. Favorites are kept locally as a set of Gson strings in
 * SharedPreferences, ordered by a serial number.
 */
package com.mivivel.business.dub.customized;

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
import com.mivivel.business.dub.DubOrderItem;
import com.mivivel.business.dub.DubResourceItem;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.customized.wantaccept.personalresult.PersonalResultItem;
import com.mivivel.business.dub.customized.wantcustoized.ApplyOrderItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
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

/**
 * Holds only the last parsed reply of each request, so getters return null before the first
 * success and keep earlier data after a failure or a reply that parses to null.
 */
public class CustomizedPresenter implements BasePresenter {

    //SharePrefrence 存储 title
    private static final String SAVE_CUSTOMIZED_ORDER_SET = "saveCustomizedOrder";
    //存储已收藏定制订单的 key
    private static final String SAVE_CUSTOMIZED_ORDER_SET_KEY = "scosk";

    /** 需要监听的事件类型 */
    public interface customizedPresenterListener {
        /**
         * 订单已完成时调用此方法；
         */
        void onOrderCompleted();
    }

    //存放从服务器上通过json解析得到的orderItem。
    private List<DubOrderItem> dubOrderItems;

    /**
     * Reply of requestApplyList; an empty parsed list replaces it, only null keeps the old value.
     */
    private List<ApplyOrderItem> applyOrderItems;

    /**
     * Reply of requestPersonalResultList, replaced by any non-null parse.
     */
    private List<PersonalResultItem> personalResultItems;

    /**
     * Reply of requestApplyDetail, replaced by any non-null parse.
     */
    private List<MadeVoiceItem> applyDetailItems;

    /**
     * Reply of requestOrderDetail, replaced only by a non-empty list.
     */
    private List<MadeVoiceItem> orderDetailItems;

    /**
     * The same list object passed to getVoiceMap or setNeedUploadItems; setItemUploadResource
     * writes server ids into its items and requestUploadFile uploads them by index.
     */
    private List<MadeVoiceItem> needUploadItems;

    /**
     * Set from the publish reply; a reply that parses to null leaves the previous value.
     */
    private DubResourceItem createOrderResourceItem;

    /**
     * Set from a create-order reply with error 0; its resourceItems size bounds the upload chain.
     */
    private DubResourceItem uploadVoiceResourceItem;
    //记录自增长的上传次数
    private int needUploadTime = 1;

    /**
     * Filled by requestOrderPay, either the body field or the raw data string.
     */
    private String orderInfo;

    /**
     * Notified only by requestOrderDetail, when the reply's error is 3.
     */
    private customizedPresenterListener listener;
    //记录服务器拿到的数据中是否有相同的名字
    private boolean isRename = false;

    /**
     * Publishes a custom order from the item's package, requirement, price and voice titles, with
     * Type fixed at 2. onFinished runs after either outcome, so callers check
     * getCreateOrderResourceItem and isRename to see what happened.
     */
    public void requestOrderCreate(DubOrderItem dubOrderItem,final OnUpdateDataCallback onFinished){
        Map<String, Object> map = new HashMap<>();
        map.put("Title",dubOrderItem.orderVoicePackage);
        map.put("Type", 2);
        map.put("Content", dubOrderItem.orderRequire);
        map.put("Cost", dubOrderItem.orderPrice);
        map.put("Voice", dubOrderItem.voiceTitleItems);
        NetWork.requestWithToken("https://voice-api.example/voice/custommade/publish", JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem message) {
                // Error code 2 shows the same-name toast and sets isRename. Nothing in this class
                // sets it back to false, and the reply's data is still parsed below.
                if(message.getError()== 2){
                    ToastUtil.showLoadingToast(StringUtils.getString(R.string.toast_same_name));
                    isRename = true;
                }

                // A null parse result leaves the previous createOrderResourceItem in place.
                DubResourceItem items = JSON.parseObject(message.getData(), DubResourceItem.class);
                if (items!=null){
                    createOrderResourceItem = items;
                }

                if(onFinished!=null){
                    onFinished.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                //判断userToken是否过期
                if (e.getMessage().equals(String.valueOf(401))) {
                    // A failure message of exactly "401" resets the account before the callback.
                    // Every request below handles failure the same way and still calls onFinished.
                    AccountManager.resetAccountData(null);
                }
                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }
        });
    }


    /**
     * @param orderId
     * @param payMethod 1 时从返回数据中取 body
     * @param onFinished
     */
    public void requestOrderPay(int orderId, final int payMethod, final OnUpdateDataCallback onFinished) {

        // Sends the order id and payment method as id and ty; the reply fills orderInfo for
        // getOrderInfo.
        Map<String, Object> map = new HashMap<>();
        map.put("id", orderId);
        map.put("ty", payMethod);

        NetWork.requestWithToken("https://voice-api.example/user/UnifiedOrderVoice", JSON.toJSONString(map), new TaskCallback<BaseItem>() {

            @Override
            public void onSuccess(BaseItem message) {
                try {
                    // With payMethod 1 the data must be a JSON object, and only its body field is
                    // kept; any other method stores the data string as is. If that parse throws,
                    // the exception is only printed and onFinished is not called.
                    if(payMethod==1){
                        JSONObject jsonObject = new JSONObject(message.getData());
                        orderInfo = jsonObject.getString("body");

                    }else {
                        orderInfo = message.getData();
                    }
                    if (onFinished != null) {
                        onFinished.onFinish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(Exception e) {
                //判断userToken是否过期
                if (e.getMessage().equals(String.valueOf(401))) {
                    AccountManager.resetAccountData(null);
                }
                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }
        }) ;

    }


    /**
     * request for orderLists
     *
     * @param from
     * @param onFinished
     */
    public void requestOrderList(int from, final OnUpdateDataCallback onFinished) {

        // LastId is always 0 here, and from is passed through as Type.
        Map<String, Object> map = new HashMap<>();
        map.put("LastId",0);
        map.put("Type", from);

        NetWork.requestWithToken("https://voice-api.example/voice/custommade/publish-list", JSON.toJSONString(map), new TaskCallback<BaseItem>() {

            @Override
            public void onSuccess(BaseItem message) {

                List<DubOrderItem> items = JSONArray.parseArray(message.getData(), DubOrderItem.class);
                // An empty or null list keeps the previous dubOrderItems, so getDubOrderItems
                // returns the earlier list after an empty reply.
                if (items != null && items.size() > 0) {
                    dubOrderItems = items;
                }
                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                //判断userToken是否过期
                if (e.getMessage().equals(String.valueOf(401))) {
                    AccountManager.resetAccountData(null);
                }
                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }
        });

    }

    public void requestApplyList(int vpId, final OnUpdateDataCallback onFinished) {

        Map<String, Object> map = new HashMap<>();
        map.put("LastId",0);
        map.put("vpid", vpId);

        NetWork.requestWithToken("https://voice-api.example/voice/custommade/publish-detail", JSON.toJSONString(map), new TaskCallback<BaseItem>() {

            @Override
            public void onSuccess(BaseItem message) {

                List<ApplyOrderItem> items = JSONArray.parseArray(message.getData(), ApplyOrderItem.class);
                // Unlike the order list, an empty list here replaces the stored one; only null
                // keeps it.
                if (items != null) {
                    applyOrderItems = items;
                }
                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                //判断userToken是否过期
                if (e.getMessage().equals(String.valueOf(401))) {
                    AccountManager.resetAccountData(null);
                }
                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }
        });

    }


    /**
     * request for personalResultLists
     *
     * @param vpId
     * @param onFinished
     */
    public void requestPersonalResultList(int vpId, final OnUpdateDataCallback onFinished) {

        Map<String, Object> map = new HashMap<>();
        map.put("LastId", 0);
        // A vpId of 0 leaves vpid out of the body entirely.
        if (vpId != 0) {
            map.put("vpid", vpId);
        }

        NetWork.requestWithToken("https://voice-api.example/voice/custommade/order-list", JSON.toJSONString(map), new TaskCallback<BaseItem>() {

            @Override
            public void onSuccess(BaseItem message) {

                List<PersonalResultItem> items = JSONArray.parseArray(message.getData(), PersonalResultItem.class);
                if (items != null) {
                    personalResultItems = items;
                }

                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                //判断userToken是否过期
                if (e.getMessage().equals(String.valueOf(401))) {
                    AccountManager.resetAccountData(null);
                }
                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }
        });

    }

    public void requestApplyDetail(int vpId, int userId, final OnUpdateDataCallback onFinished) {
        Map<String, Object> map = new HashMap<>();
        map.put("vpid", vpId);
        map.put("uid",userId);

        NetWork.requestWithToken("https://voice-api.example/voice/custommade/order-detail", JSON.toJSONString(map), new TaskCallback<BaseItem>() {

            @Override
            public void onSuccess(BaseItem message) {

                List<MadeVoiceItem> items = JSONArray.parseArray(message.getData(), MadeVoiceItem.class);
                if (items != null) {
                    applyDetailItems = items;
                }
                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                //判断userToken是否过期
                if (e.getMessage().equals(String.valueOf(401))) {
                    AccountManager.resetAccountData(null);
                }
                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }
        });

    }

    public void requestOrderDetail(int vpId,final OnUpdateDataCallback onFinished) {
        Map<String, Object> map = new HashMap<>();
        map.put("vpid", vpId);
        NetWork.requestWithToken("https://voice-api.example/voice/custommade/publish-voice", JSON.toJSONString(map), new TaskCallback<BaseItem>() {

            @Override
            public void onSuccess(BaseItem message) {

                List<MadeVoiceItem> items = JSONArray.parseArray(message.getData(), MadeVoiceItem.class);
                // Only a non-empty list replaces orderDetailItems.
                if (items != null && items.size()>0) {
                    orderDetailItems = items;
                }
                // Error 3 shows the already-completed toast and notifies the listener, if one is
                // set, before onFinished runs.
                if(message.getError()==3){
                    ToastUtil.show(StringUtils.getString(R.string.toast_order_already_completed));
                    if (listener != null) {
                        listener.onOrderCompleted();
                    }
                }
                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                //判断userToken是否过期
                if (e.getMessage().equals(String.valueOf(401))) {
                    AccountManager.resetAccountData(null);
                }
                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }
        });
    }

    /**
     * Builds the Voice list through getVoiceMap, which also stores voiceItemList as
     * needUploadItems. That happens before the reply arrives, so setItemUploadResource can copy
     * server ids onto those same items.
     */
    public void requestApplyOrder(int packageId, final List<MadeVoiceItem> voiceItemList,final OnUpdateDataCallback onFinished){
        Map<String, Object> map = new HashMap<>();
        map.put("PackageId",packageId);
        map.put("Voice",getVoiceMap(voiceItemList));

        NetWork.requestWithToken("https://voice-api.example/voice/custommade/create-order", JSON.toJSONString(map), new TaskCallback<BaseItem>() {

            @Override
            public void onSuccess(BaseItem message) {
                // Only error 0 counts as success; any other code shows the server's message and
                // still calls onFinished.
                if(message.getError()==0){
                    DubResourceItem items = JSON.parseObject(message.getData(), DubResourceItem.class);
                    if (items!=null){
                        uploadVoiceResourceItem = items;
                        // Runs after uploadVoiceResourceItem is assigned, because it matches
                        // against that item's resourceItems.
                        setItemUploadResource();
                    }
                }else{
                    ToastUtil.show(message.getMessage());
                }

                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                //判断userToken是否过期
                if (e.getMessage().equals(String.valueOf(401))) {
                    AccountManager.resetAccountData(null);
                }
                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }
        });
    }

    /**
     * Returns null for a null list without touching needUploadItems. Otherwise each item becomes a
     * map of Title, FileSize and PlayTime in list order, so two items give a list of two maps.
     */
    public List<Map<String,Object>> getVoiceMap(List<MadeVoiceItem> voiceItemList){
        if(voiceItemList==null){
            return null;
        }
        // Stores a reference, not a copy, so ids written later appear in the caller's list.
        setNeedUploadItems(voiceItemList);
        List<Map<String,Object>> listMap = new ArrayList<>();
        for(int i=0;i<voiceItemList.size();i++){
            Map<String, Object> map = new HashMap<>();
            map.put("Title",voiceItemList.get(i).title);
            map.put("FileSize",voiceItemList.get(i).fileSize);
            map.put("PlayTime",voiceItemList.get(i).times);

            listMap.add(map);
        }
        return listMap;

    }

    /**
     * Uploads one file and, on success, chains the next one from needUploadItems until the counter
     * passes the number of server resource items. It then resets the counter and calls onFinished
     * once for the whole chain.
     */
    public void requestUploadFile(final int resId, final int vpId, final int resType, final String path, final OnUpdateDataCallback onFinished) {

        HttpParams params = new HttpParams();
        params.put("resid", resId);
        params.put("vpid",vpId);
        params.put("type", 2);
        params.put("restype",resType);
        // resType 1 treats path as a Uri string turned into a File by UriUtils; any other type
        // treats it as a file-system path.
        if(resType==1){
            params.put("file", UriUtils.uri2File(Uri.parse(path)));
        }else{
            params.put("file", new File(path));
        }


        NetWork.requestFileWithToken("https://voice-api.example/voice/upload", params, new TaskCallback<BaseItem>() {

            @Override
            public void onSuccess(BaseItem message) {
                // 逐个上传剩余的语音文件，全部完成后回调
                needUploadTime++;
                // A presenter that stored no create-order answer (the cover alone) has no list.
                int resourceCount = getListResourceItem() != null ? getListResourceItem().size() : 0;
                // needUploadTime has already been incremented, so index needUploadTime-1 is the
                // next item. Example with two resource items: the first finished upload raises the
                // counter to 2 and sends needUploadItems.get(1) with restype 2. Its success raises
                // the counter to 3, which is above 2, so the next branch runs.
                if(message.getData()!=null&&needUploadTime<=resourceCount){
                    MadeVoiceItem item = needUploadItems.get(needUploadTime-1);
                    requestUploadFile(item.id,vpId,2,item.sourceUrl,onFinished);
                }
                // Resetting to 1 lets the next batch start over. With no resource list the count
                // is 0, so a single upload finishes at once.
                if(needUploadTime>resourceCount){
                    needUploadTime = 1;
                    if(onFinished!=null){
                        onFinished.onFinish();
                    }
                }

            }

            @Override
            public void onFailed(Exception e) {
                //判断userToken是否过期
                if (e.getMessage().equals(String.valueOf(401))) {
                    AccountManager.resetAccountData(null);
                }
                // A failure ends the chain, resets the counter and still calls onFinished, the
                // same callback a completed batch gets.
                needUploadTime = 1;
                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }
        });



    }

    /**
     * Sends vpid, uid and status; the reply body is not read, and onFinished runs either way.
     */
    public void requestApplyStatus(int vpId, int userId, int status, final OnUpdateDataCallback onFinished) {
        Map<String, Object> map = new HashMap<>();
        map.put("vpid",vpId);
        map.put("uid",userId);
        map.put("status",status);

        NetWork.requestWithToken("https://voice-api.example/voice/custommade/order-update", JSON.toJSONString(map), new TaskCallback<BaseItem>() {

            @Override
            public void onSuccess(BaseItem message) {
                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                //判断userToken是否过期
                if (e.getMessage().equals(String.valueOf(401))) {
                    AccountManager.resetAccountData(null);
                }
                if (onFinished != null) {
                    onFinished.onFinish();
                }
            }
        });

    }

    /**
     * Save order to local favorites.
     */
    public void saveCustomizedOrder(DubOrderItem item) {
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(SAVE_CUSTOMIZED_ORDER_SET, Context.MODE_PRIVATE);
        Set<String> orderSet = sp.getStringSet(SAVE_CUSTOMIZED_ORDER_SET_KEY, null);
        if (orderSet == null) {
            orderSet = new HashSet<>();
        }


        // The serial is the set size plus one, so with three saved orders the new one gets 4.
        // getFavoriteOrderItems sorts by it, and deleteCustomizedOrder renumbers around a removed
        // one.
        item.serial = orderSet.size()+1;
        orderSet.add(GsonUtils.toJson(item));
        SharedPreferences.Editor editor=sp.edit();
        // The key is first set to null and applied, then the new set is put and committed
        // synchronously, so the stored value ends as orderSet.
        editor.putStringSet(SAVE_CUSTOMIZED_ORDER_SET_KEY,null);
        editor.apply();
        editor.putStringSet(SAVE_CUSTOMIZED_ORDER_SET_KEY,orderSet);
        editor.commit();
        ToastUtils.showLong("保存成功");
    }

    /**
     * Returns null when nothing was ever stored; otherwise it returns the decoded orders sorted by
     * ascending serial, and an empty stored set gives an empty list.
     */
    public ArrayList<DubOrderItem> getFavoriteOrderItems() {
        ArrayList<DubOrderItem> favoriteList = new ArrayList<>();
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(SAVE_CUSTOMIZED_ORDER_SET, Context.MODE_PRIVATE);
        Set<String> orderSet = sp.getStringSet(SAVE_CUSTOMIZED_ORDER_SET_KEY, null);
        if (orderSet == null) {
            return null;
        }

        for (String s : orderSet) {
            DubOrderItem item = GsonUtils.fromJson(s, DubOrderItem.class);
            favoriteList.add(item);
        }

        // Collections.sort is stable, so equal serials keep the set's iteration order.
        Collections.sort(favoriteList, new Comparator<DubOrderItem>() {
            @Override
            public int compare(DubOrderItem o1, DubOrderItem o2) {
                if (o1.serial < o2.serial) {
                    return -1;
                } else if (o1.serial == o2.serial) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        return favoriteList;
    }

    /**
     * Rebuilds the favorites without any entry whose serial equals item.serial and lowers every
     * larger serial by one. Example: serials 1, 2, 3, 4 with item serial 2 become 1, 2, 3. It
     * returns without writing when nothing is stored.
     */
    public void deleteCustomizedOrder(DubOrderItem item) {
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(SAVE_CUSTOMIZED_ORDER_SET, Context.MODE_PRIVATE);
        Set<String> orderSet = new HashSet<>();

        ArrayList<DubOrderItem> dubOrderItems = getFavoriteOrderItems();
        if (dubOrderItems == null) {
            return;
        }
        for (DubOrderItem dubOrderItem : dubOrderItems) {
            if (dubOrderItem.serial == item.serial) {
                continue;
            } else if (dubOrderItem.serial > item.serial) {
                dubOrderItem.serial = dubOrderItem.serial - 1;
            }

            String itemJson = GsonUtils.toJson(dubOrderItem);
            orderSet.add(itemJson);
        }

        SharedPreferences.Editor editor=sp.edit();
        // Same null-then-set write as in saveCustomizedOrder.
        editor.putStringSet(SAVE_CUSTOMIZED_ORDER_SET_KEY,null);
        editor.apply();
        editor.putStringSet(SAVE_CUSTOMIZED_ORDER_SET_KEY,orderSet);
        editor.commit();
        ToastUtils.showLong(StringUtils.getString(R.string.toast_order_deleted));
    }

    /**
     * Returns the serial of the first favorite, in serial order, whose vpId equals vpid, or -1
     * when none match or none are stored.
     */
    public int judgeIsInFavorite(int vpid){
        ArrayList<DubOrderItem> favoriteItems = getFavoriteOrderItems();
        if(favoriteItems==null||favoriteItems.size()==0){
            return -1;
        }else{
            for(DubOrderItem item : favoriteItems){
                if(item.vpId==vpid){
                    return item.serial;
                }
            }
        }


        return -1;
    }


    public DubResourceItem getCreateOrderResourceItem(){
        return createOrderResourceItem;
    }

    public String getOrderInfo(){
        return orderInfo;
    }


    public List<DubOrderItem> getDubOrderItems() {
        return dubOrderItems;
    }


    public List<ApplyOrderItem> getApplyOrderItems(){
        return applyOrderItems;
    }

    public List<PersonalResultItem> getPersonalResultItems() {
        return personalResultItems;
    }

    public List<MadeVoiceItem> getOrderDetailItems() {
        return orderDetailItems;
    }
    public List<MadeVoiceItem> getApplyDetailItems() {
        return applyDetailItems;
    }

    public List<MadeVoiceItem> getNeedUploadItems(){
        return needUploadItems;
    }

    public DubResourceItem getUploadVoiceResourceItem() {
        return uploadVoiceResourceItem;
    }

    /**
     * Copies server ids onto needUploadItems by matching codeName. If several resources share a
     * codeName the last one wins, and items without a match keep their id. It does nothing while
     * needUploadItems is null, but otherwise needs uploadVoiceResourceItem, its resourceItems and
     * each item's codeName to be non-null.
     */
    public void setItemUploadResource() {
        int uploadSize = needUploadItems!=null ? needUploadItems.size():-1;
        if(uploadSize<0){
            return;
        }
        for(int i=0;i<needUploadItems.size();i++){
            for(int j=0;j<uploadVoiceResourceItem.resourceItems.size();j++){
                if(needUploadItems.get(i).codeName.equals(uploadVoiceResourceItem.resourceItems.get(j).codeName)){
                    needUploadItems.get(i).id = uploadVoiceResourceItem.resourceItems.get(j).id;
                }
            }
        }
    }

    /**
     * Null when no create-order reply has been stored or the reply had no resourceItems;
     * requestUploadFile counts this list to know when to stop.
     */
    public List<DubResourceItem.ResourceItem> getListResourceItem(){
        if(uploadVoiceResourceItem!=null && uploadVoiceResourceItem.resourceItems != null){
            return uploadVoiceResourceItem.resourceItems;
        }
        return null;

    }

    /**
     * Requires resourceItems to be non-null and i to be within its size.
     */
    public DubResourceItem.ResourceItem getResourceItem(int i){
        if(uploadVoiceResourceItem!=null){
            return uploadVoiceResourceItem.resourceItems.get(i);
        }
        return null;

    }
    /**
     * Replaces the list that setItemUploadResource and the upload chain walk, so call it before
     * either.
     */
    public void setNeedUploadItems(List<MadeVoiceItem> voiceItems){
        needUploadItems = voiceItems;
    }

    public boolean isRename() {
        return isRename;
    }

    public void setListener(customizedPresenterListener mlistener) {
        listener = mlistener;
    }
}
