/*
 * Builds the list of recordings from the favourite-audio directory that AudioFileManager names. It
 * reads each file's length with one reused MediaPlayer and sorts the list newest first. The
 * constructor fills the list once, and updateMineVoiceFileList can refresh it later. deleteFile
 * removes both the file on disk and the list entry at a position. getMineVoiceItems returns the
 * live list itself, so the adapter and the presenter share one order of positions.
 */
package com.mivivel.business.mine.minevoice;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.mivivel.R;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * 我的声音Presenter
 */
public class MineVoicePresenter {

    private final String TAG = "MineVoicePresenter";

    private Context context;

    private int pageIndex = 0;

    private ArrayList<MineVoiceItem> mineVoiceItems = null;


    public MineVoicePresenter(Context ctx) throws IOException {
        context = ctx;

        // The field always starts null, so this branch runs once per presenter and builds and
        // fills the list.
        if (mineVoiceItems == null) {
            mineVoiceItems = new ArrayList<MineVoiceItem>();
            updateMineVoiceFileList();
        }

    }

    /**
     * An IOException from setDataSource or prepare on any file stops the refresh part way through,
     * leaving earlier items already updated.
     */
    public void updateMineVoiceFileList() throws IOException {
        String filePath = AudioFileManager.getFavoriteFilePath();
        File mineVoiceDirectory = new File(filePath);
        File[] mineVoiceFiles = mineVoiceDirectory.listFiles();
        File loopFile;

        // One player is reused for every file: reset clears the previous source so a new one can
        // be set. It is released after the loop.
        MediaPlayer mediaPlayer = new MediaPlayer();
        for (int i = 0; i < mineVoiceFiles.length; i++) {
            loopFile = mineVoiceFiles[i];
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(loopFile.getAbsolutePath()));
            mediaPlayer.prepare();

            // The length in milliseconds is turned into mm:ss by getData and then inserted into
            // the duration string resource.
            String duration = String.format(ResourceHelper.getString(R.string.mine_voice_duration), getData(mediaPlayer.getDuration()));

            // Existing items are overwritten in place by index and new ones are appended; this
            // loop never removes items from the list.
            if (i < mineVoiceItems.size()) {
                MineVoiceItem item = mineVoiceItems.get(i);
                item.setTimeStamp(loopFile.lastModified());
                item.setFileName(loopFile.getName());
                item.setDuration(duration);
            } else {
                MineVoiceItem item = new MineVoiceItem(loopFile.getName(), duration, loopFile.lastModified());
                mineVoiceItems.add(item);
            }
        }

        mediaPlayer.release();

        // 按照文件修改时间降序重新排序
        Collections.sort(mineVoiceItems, new Comparator<MineVoiceItem>() {
            @Override
            public int compare(MineVoiceItem item1, MineVoiceItem item2) {
                // Larger lastModified values sort first, so the newest recording comes first;
                // equal times compare as 0 and keep their relative order.
                if (item1.getTimeStamp() > item2.getTimeStamp()) {
                    return -1;
                } else if (item1.getTimeStamp() == item2.getTimeStamp()) {
                    return 0;
                } else {
                    return 1;
                }

            }
        });
    }

    /**
     * 毫秒转分秒
     */
    private String getData(long ms) {
        // Formats the length as if it were a time of day, showing minutes and seconds only. For
        // example, 125000 ms gives "02:05". This is meant for lengths under one hour.
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");// 格式化时间
        Calendar c = Calendar.getInstance();// 获得系统日历类
        c.setTimeInMillis(ms);
        return dateFormat.format(c.getTime());
    }

    /**
     * The position indexes this presenter's list, which is the same list the screen shows.
     */
    public void deleteFile(int position) {
        // 删除文件
        MineVoiceItem item = mineVoiceItems.get(position);

        // Builds the same path as getFilePath; the delete is recursive, so a directory at that
        // path would be removed with its contents.
        File deleteFile = new File(AudioFileManager.getFavoriteFilePath() + "/" + item.getFileName());
        FileUtil.recursionDeleteFile(deleteFile);

        // 删除当前视图位置的数据
        mineVoiceItems.remove(position);
    }

    public String getFilePath(MineVoiceItem item) {
        return AudioFileManager.getFavoriteFilePath() + "/" + item.getFileName();
    }

    public ArrayList<MineVoiceItem> getMineVoiceItems() {
        return mineVoiceItems;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
