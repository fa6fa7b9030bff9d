/*
 * Loads an anchor's voice pack list from the server one page at a time and merges the pages into
 * one growing list. It also marks favorite voices and reads or sets the anchor's appreciate state.
 * request sends the last list id, the anchor id and the page index. A non-empty page is appended
 * and moves the list id forward, while an empty page sets isLastPage, so later requests only call
 * back. nextPage raises the page index before requesting. onAppreciate posts a behavior event and
 * on success calls isAppreciate, so the callback gets the state read back from the server.
 */
package com.mivivel.business.voicepackage.detail;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.favorite.FavoriteManager;
import com.mivivel.business.voicepackage.anchor.VoicePackAnchorItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoicePackDetailPresenter implements BasePresenter
{

    /**
     * Zero-based page number sent as "pi"; only nextPage raises it.
     */
    private int pageIndex = 0;

    /**
     * Set once a page comes back with an empty list and never cleared here, so from then on
     * request only calls onFinish.
     */
    private boolean isLastPage = false;

    Context context;

    VoicePackAnchorItem anchorItem;

    /**
     * The accumulated result: its list holds every voice loaded so far and its lid is the cursor
     * sent with the next request; null until the first non-empty page arrives.
     */
    VoicePackDetailListItem detailListItem;

    public VoicePackDetailPresenter(Context context, VoicePackAnchorItem anchorItem)
    {
        this.context = context;
        this.anchorItem = anchorItem;
    }


    public void request(final OnUpdateDataCallback callBack)
    {
        // With no anchor there is nothing to query, and the callback is not invoked on this path.
        if (null == anchorItem)
        {
            return;
        }

        if (isLastPage)
        {
            if (null != callBack)
            {
                callBack.onFinish();
            }

            return;
        }

        Map<String, Object> params = new HashMap<>();
        // The first request sends 0; later ones send the lid of the last page merged.
        params.put("lid", detailListItem != null ? detailListItem.lid : 0);
        params.put("cid", anchorItem.id);
        params.put("pi", pageIndex);

        NetWork.requestWithToken("https://api.example/voice/package", JSON.toJSONString(params), new TaskCallback<BaseItem>()
        {
            @Override
            public void onSuccess(BaseItem data)
            {
                VoicePackDetailListItem item = JSON.parseObject(data.getData(), VoicePackDetailListItem.class);
                // A null list leaves all state unchanged: nothing is merged and the last-page flag
                // is not set.
                if (null != item.list)
                {
                    if (item.list.size() > 0)
                    {
                        // Appends only onto an existing non-empty list, otherwise the received
                        // item replaces it whole; e.g. a first page of 20 becomes the list, and a
                        // second page of 20 makes it 40 and takes the second page's lid.
                        if (null != detailListItem && detailListItem.list.size() > 0)
                        {
                            detailListItem.list.addAll(item.list);
                            detailListItem.lid = item.lid;
                        }
                        else
                        {
                            detailListItem = item;
                        }

                        // Runs on the whole merged list after every merge, so earlier items are
                        // included, not just the new page.
                        detailListItem.updateSerial();

                        // Marking scans the whole list again and only ever sets the flag to true;
                        // it never clears it.
                        updateDetailFavoriteStatus();
                    }
                    else
                    {
                        isLastPage = true;
                    }
                }

                if (null != callBack)
                {
                    callBack.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e)
            {
                // A failure whose message is "401" clears the stored account data before the
                // callback runs.
                if (e.getMessage().equals(String.valueOf(401)))
                {
                    AccountManager.resetAccountData(null);
                }
                if (null != callBack)
                {
                    callBack.onFinish();
                }
            }
        });
    }

    /**
     * Reads the anchor's "live" value and passes it to the callback with an empty message; a
     * network failure passes 0.
     */
    public void isAppreciate(final OnEventCallback callback)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("cid", anchorItem.id);

        NetWork.requestWithToken("https://api.example/voice/live", JSON.toJSONString(params), new TaskCallback<BaseItem>()
        {
            @Override
            public void onSuccess(BaseItem data)
            {
                try
                {
                    int isAppreciate = (new JSONObject(data.getData())).getInt("live");
                    callback.onFinish(isAppreciate, "");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception e)
            {
                callback.onFinish(0, "");
            }
        });
    }

    /**
     * Posts behavior event type 1 carrying the anchor id. On error code 0 it chains into
     * isAppreciate, so the callback receives the refreshed value. Any other outcome passes 2 with
     * the server's message, or a fixed failure text when that message is empty.
     */
    public void onAppreciate(final OnEventCallback callback)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("type", 1);
        params.put("event_data", anchorItem.id);

        NetWork.requestWithToken("https://api.example/user/behavior", JSON.toJSONString(params), new TaskCallback<BaseItem>()
        {
            @Override
            public void onSuccess(BaseItem data)
            {
                if (data.getError() == 0)
                {
                    isAppreciate(callback);
                }
                else
                {
                    callback.onFinish(2, data.getMessage().isEmpty() ? "操作失败" : data.getMessage());
                }
            }

            @Override
            public void onFailed(Exception e)
            {
                callback.onFinish(2, "操作失败");
            }
        });
    }

    /**
     * Compares every favorite against every loaded item by id, so the cost is favorites times
     * items; it needs detailListItem to be non-null and is called only right after a merge.
     */
    private void updateDetailFavoriteStatus()
    {
        ArrayList<VoicePackDetailItem> favoriteItemList = FavoriteManager.getDetailItemList();
        if (null != favoriteItemList && favoriteItemList.size() > 0)
        {
            for (VoicePackDetailItem favoriteItem : favoriteItemList)
            {
                for (VoicePackDetailItem detailItem : detailListItem.list)
                {
                    if (favoriteItem.id == detailItem.id)
                    {
                        detailItem.isFavorite = true;
                    }
                }
            }
        }
    }

    /**
     * True when the anchor's id appears in the favorite anchor list; a null or empty list gives
     * false. anchorItem must be non-null.
     */
    public boolean updateAnchorFavoriteStatus()
    {
        ArrayList<VoicePackAnchorItem> favoriteItemList = FavoriteManager.getAnchorItemList();
        if (null != favoriteItemList && favoriteItemList.size() > 0)
        {
            for (VoicePackAnchorItem item : favoriteItemList)
            {
                if (item.id == anchorItem.id)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The voices loaded so far; empty until a load succeeds.
     */
    public ArrayList<VoicePackDetailItem> getList()
    {
        // Before any load a fresh empty list is returned, so changes to it are not kept; after a
        // load, the presenter's own list is returned and shared with it.
        return detailListItem == null ? new ArrayList<>() : detailListItem.list;
    }

    public void nextPage(OnUpdateDataCallback callback)
    {
        // The index is raised before the request, so it stays raised even when request returns
        // early.
        pageIndex++;
        request(callback);
    }

    /**
     * The pages loaded so far stay in the list, so none is requested again.
     */
    public void lastPage(OnUpdateDataCallback callback)
    {
        callback.onFinish();
    }

    public int getPageIndex()
    {
        return pageIndex;
    }
}
