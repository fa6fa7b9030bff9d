/*
 * A process-wide singleton that reads audio durations with a temporary MediaPlayer and caches
 * voice package category data in static fields. The duration methods prepare the player
 * synchronously, so they block the calling thread while the source loads. The getters return the
 * cached lists and start a VoicePackagePresenter request when a cache is empty. The caches are
 * filled only through setVPCategoryList and setList.
 */
package com.mivivel.business.dub;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.mivivel.business.voicepackage.VoicePackageCategoryItem;
import com.mivivel.business.voicepackage.VoicePackagePresenter;
import com.mivivel.utils.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DubManager {
    /**
     * Created lazily on the first getInstance call, under the class lock.
     */
    private static DubManager mInstance;

    public static synchronized DubManager getInstance() {
        if (null == mInstance) {
            mInstance = new DubManager();
        }
        return mInstance;
    }

    /**
     * @Description: 获得音频时间
     */
    public String getVoiceTime(Context context, String url) {
        // Returned as "" when the source cannot be opened or prepared.
        String time = "";
        // The MediaPlayer is released on both paths.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, Uri.parse(url));
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            // getDuration gives milliseconds, which TimeUtil.getData turns into the display
            // string.
            time = TimeUtil.getData(duration);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return time;
    }

    public int getVoiceDuration(Context context, String url){
        // Stays 0 if setDataSource or prepare throws an IOException.
        long duration = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try{
            mediaPlayer.setDataSource(context, Uri.parse(url));
            mediaPlayer.prepare();
            // Converting SECONDS to seconds leaves the value unchanged, so the division turns
            // milliseconds into whole seconds: 4500 ms gives 4.
            duration = TimeUnit.SECONDS.toSeconds(mediaPlayer.getDuration()) / 1000;
        }catch (IOException e){
            e.printStackTrace();
            return (int) duration;
        }finally {
            mediaPlayer.release();
        }
        return (int) duration;
    }

    private static List<String> categoryList;
    private static ArrayList<VoicePackageCategoryItem> list;
    public List<String> getVPCategoryList(Context mContext, VoicePackagePresenter.OnGetNameListListener vpListener) {
        // While the cache is null, each call starts a new request and returns null at once.
        if (categoryList == null) {
            VoicePackagePresenter vpPresenter = new VoicePackagePresenter(mContext);
            vpPresenter.setListListener(vpListener);
            vpPresenter.request(()->{});
        }
        return categoryList;
    }

    public ArrayList<VoicePackageCategoryItem> getList(Context mContext,VoicePackagePresenter.OnGetNameListListener vpListener) {
        // Same lazy pattern as the category list; the result stays null until setList stores a
        // value.
        if (list == null) {
            VoicePackagePresenter vpPresenter = new VoicePackagePresenter(mContext);
            vpPresenter.setListListener(vpListener);
            vpPresenter.request(()->{});
        }
        return list;
    }

    public void setVPCategoryList(List<String> categoryList) {
        // Writes the static field through the instance, so the value is shared by every caller.
        this.categoryList = categoryList;
    }

    public void setList(ArrayList<VoicePackageCategoryItem> list) {
        this.list = list;
    }
}
