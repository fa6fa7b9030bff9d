/*
 * Holds one recording's file name, duration text and modification time, plus share and play flags
 * that the adapter and presenter read and write. Both name helpers go through FileUtil:
 * resetFileName keeps the current extension, and getFileNameWithoutExtension strips it.
 */
package com.mivivel.business.mine.minevoice;

import com.mivivel.utils.FileUtil;

/**
 * 录音数据的基本单元
 */
public class MineVoiceItem {

    private String fileName;
    private String duration;

    private long timeStamp;// 文件修改时间

    private boolean isShowShare = false;// 是否显示分享功能标志

    /**
     * Playback flag; the adapter clears it on every bind and reads it in updatePlayButtonStatus.
     */
    private boolean isPlay = false;

    public MineVoiceItem(String fileName, String duration, long timeStamp) {
        this.fileName = fileName;
        this.duration = duration;
        this.timeStamp = timeStamp;

    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isShowShare() {
        return isShowShare;
    }

    public void setShowShare(boolean showShare) {
        isShowShare = showShare;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Appends a dot and the extension of the current name to text, so only the part before the
     * extension changes. This changes the stored name only, not any file on disk.
     */
    public void resetFileName(String text){
        text += "." + FileUtil.getExtension(fileName);
        this.fileName = text;
    }

    public String getFileNameWithoutExtension() {
        return FileUtil.getFileName(fileName);
    }

}
