/*
 * Loads one page of voice-package categories from the backend and keeps the last successful result
 * for the screens that read it. request posts lid, cid and pi as JSON with the user's token. On
 * success it stores the parsed list and, if a listener is set, hands it the titles and the items;
 * on a 401 failure it resets the account. In both cases the caller's onFinish runs afterwards, so
 * callers must inspect getList to tell success from failure.
 */
package com.mivivel.business.voicepackage;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.account.AccountManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoicePackagePresenter  implements BasePresenter {
    private Context context;
    /**
     * pageIndex starts at 0 and is sent as pi. nextPage and lastPage change it without bounds, so
     * calling lastPage at 0 gives -1.
     */
    private int pageIndex = 0;

    private VoicePackageCategoryListItem categoryListItem ;
    private OnGetNameListListener listListener;

    /**
     * Gets the category names and items once a load succeeds.
     */
    public interface OnGetNameListListener {
        void OnGetIt(List<String> categoryList, ArrayList<VoicePackageCategoryItem> list);
    }

    public void setListListener(OnGetNameListListener listListener) {
        this.listListener = listListener;
    }

    public VoicePackagePresenter(Context context){
        this.context=context;
    }

    @Override
    public void request(final OnUpdateDataCallback callBack) {
        Map<String, Object> body = new HashMap<String, Object>();
        // lid comes from the last successful result, so the first request sends 0 and later ones
        // reuse the list id returned before.
        body.put("lid",categoryListItem!=null?categoryListItem.lid : 0);
        body.put("cid",0);
        body.put("pi",pageIndex);

        NetWork.requestWithToken("https://api.example/voice/category", JSON.toJSONString(body) ,new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                // A parse that yields null, or an item without a list, leaves the previous result
                // and listener untouched.
                VoicePackageCategoryListItem listItem = JSON.parseObject(item.getData(), VoicePackageCategoryListItem.class);
                if (listItem != null && listItem.list != null) {
                    categoryListItem = listItem;
                    if (listListener != null) {
                        // names[i] is the title of list[i], so tab positions and item positions
                        // line up.
                        List<String> names = new ArrayList<>();
                        for (VoicePackageCategoryItem category : listItem.list) {
                            names.add(category.title);
                        }
                        listListener.OnGetIt(names, listItem.list);
                    }
                }
                if (callBack != null){
                    callBack.onFinish();
                }
            }

            @Override
            public void onFailed(Exception exception) {
                // Only a failure whose message is exactly "401" resets the account data. onFinish
                // still runs afterwards.
                if (String.valueOf(401).equals(exception.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                if (callBack != null){
                    callBack.onFinish();
                }
            }
        });
    }

    /**
     * Precondition: a load has succeeded and pos is below getList().size(); otherwise this throws.
     */
    public VoicePackageCategoryItem getCategoryItem(int pos){
        return categoryListItem.list.get(pos);
    }

    /**
     * The categories loaded so far; empty until a load succeeds.
     */
    public ArrayList<VoicePackageCategoryItem> getList(){
        // Once data has loaded, this returns the stored list itself, not a copy, so changes to it
        // change the presenter's data.
        return categoryListItem == null ? new ArrayList<>() : categoryListItem.list;
    }

    public void nextPage(){
        pageIndex++;
    }

    public void lastPage(){
        pageIndex--;
    }
}
