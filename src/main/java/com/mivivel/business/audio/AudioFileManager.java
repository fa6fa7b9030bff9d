/*
 * Names the app's audio files and folders from one place. Working files such as recordings, effect
 * output, background caches, downloads and mp3 conversions live under a cache base path. Saved
 * work (favorites, self-made, accepted orders, speech) lives next to the app's files directory.
 * Directory getters create their folder on every call, so a path built from them points into an
 * existing directory. File names join a recording name, effect title, background name or numeric
 * id with a fixed suffix, and the save helpers copy an existing file into one of the saved
 * folders.
 */
package com.mivivel.business.audio;

import android.text.format.DateFormat;

import com.mivivel.R;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.effects.VoiceEffectItem;
import com.mivivel.helper.FilesHelper;
import com.mivivel.utils.FileUtil;
import com.mivivel.utils.ToastUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * 音频文件管理器
 */
public class AudioFileManager {
    /**
     * Resolved once when the class loads; the cache-based directory getters append a sub-folder
     * name to it.
     */
    private static final String DEF_PATH = FilesHelper.getCacheFilePath();
    /**
     * Shared path of the audio currently being worked on; it is null until something sets it.
     */
    private static String currentAudioFilePath = null;
    /**
     * A fixed absolute location, not derived from the cache base; professional PCM paths are built
     * and cleared here.
     */
    private static final String DEF_PROFESSIONAL_PATH = "/storage/emulated/0/Android/data/com.mivivel.voice/files/Download/";
    private static final String DEF_AUDIO_EXTENSION = ".wav";
    private static final String PCM_AUDIO_EXTENSION = ".pcm";
    private static final String MP3_AUDIO_EXTENSION = ".mp3";
    /**
     * 当前处理的音频文件
     * @param currentAudioFilePath
     */
    public static void setCurrentAudioFilePath(String currentAudioFilePath) {
        AudioFileManager.currentAudioFilePath = currentAudioFilePath;
    }

    public static String getCurrentAudioFilePath() {
        return currentAudioFilePath;
    }
    /**
     * 音频文件默认后缀
     * @return
     */
    public static String getDefAudioExtension() {
        // Recordings and processed results take this .wav suffix, and AudioMixTask also appends it
        // to its mixed PCM path.
        return DEF_AUDIO_EXTENSION;
    }

    public static String getPcmAudioExtension() {
        return PCM_AUDIO_EXTENSION;
    }

    /**
     * 录音文件默认路径
     * @return
     */
    public static String getRecodeDir() {
        // Ends with a slash so callers can append a bare file name.
        String recodeDirPath = DEF_PATH + "recode/";
        FilesHelper.createDir(recodeDirPath);
        return recodeDirPath;
    }

    /**
     * 音效处理结果默认路径
     * @return
     */
    public static String getProcessDir() {
        String processDirPath = DEF_PATH + "process/";
        FilesHelper.createDir(processDirPath);
        return processDirPath;
    }

    /**
     * 背景声音默认路径
     * @return
     */
    public static String getBackgroundDir() {
        String backgroundDirPath = DEF_PATH + "background/";
        FilesHelper.createDir(backgroundDirPath);
        return backgroundDirPath;
    }

    /**
     * mp3下载路径
     * @return
     */
    public static String getDownloadCache() {
        // There is no trailing slash here, so the download file paths add "/" themselves.
        String backgroundDirPath = DEF_PATH + "download";
        FilesHelper.createDir(backgroundDirPath);
        return backgroundDirPath;
    }

    /**
     * 获取收藏默认保存路径
     * @return
     */
    public static String getFavoriteFilePath(){
        // The base is the parent of the files directory. These saved-work folders have no trailing
        // slash, and their file-name overloads add one.
        String basePath = BaseApplication.getInstance().getFilesDir().getParent();
        String favoritePath = basePath+ "/favorite";
        FilesHelper.createDir(favoritePath);
        return  favoritePath;
    }

    /**
     * 获取自制默认文件存放路径
     * @return
     */
    public static String getSelfMadeFilePath(){
        String basePath = BaseApplication.getInstance().getFilesDir().getParent();
        String selfMadePath = basePath+ "/selfmade";
        FilesHelper.createDir(selfMadePath);
        return  selfMadePath;
    }

    /**
     * 获取接受委托默认文件存放路径
     * @return
     */
    public static String getAcceptOrderFilePath(){
        String basePath = BaseApplication.getInstance().getFilesDir().getParent();
        String selfMadePath = basePath+ "/acceptorder";
        FilesHelper.createDir(selfMadePath);
        return  selfMadePath;
    }

    public static String getSpeechFilePath(){
        String basePath = BaseApplication.getInstance().getFilesDir().getParent();
        String speechPath = basePath+ "/speech";
        FilesHelper.createDir(speechPath);
        return  speechPath;
    }

    /**
     * 获取音效处理结果文件
     * @param originalFileName 原始录音文件名称
     * @param item 音效
     * @return
     */
    public static String getProcessFile(String originalFileName, VoiceEffectItem item) {
        // The effect's title is used as the name part, so two effects with the same title map to
        // the same file.
        return getProcessFile(originalFileName,item.getTitle());
    }

    /**
     * 获取音效处理结果文件
     * @param originalFileName 原始录音文件名称
     * @param title 音效名称
     * @return
     */
    public static String getProcessFile(String originalFileName, String title) {
        // For example, recording "20200420111700" with effect "robot" gives
        // "20200420111700_output_robot.wav".
        return originalFileName + "_output" + "_" + title + DEF_AUDIO_EXTENSION;
    }

    /**
     * 处理结果文件绝对地址
     * @param originalFileName 原始录音文件名称
     * @param title 音效名称
     * @return
     */
    public static String getProcessedFilePath(String originalFileName, String title) {
        return getProcessDir() + getProcessFile(originalFileName, title);
    }

    /**
     * pcm 文件专业配音地址
     * @return
     */
    public static String getProfessionalFilePath(int voicerId){
        // For example, voicerId 3 gives speech-3.pcm inside the fixed professional folder.
        return DEF_PROFESSIONAL_PATH+"speech-"+voicerId+".pcm";
    }
    /**
     * 处理结果pcm件绝对地址
     * @param originalFileName 原始录音文件名称
     * @param title 音效名称
     * @return
     */
    public static String getProcessedPcmFilePath(String originalFileName, String title) {
        // Same name as getProcessFile but without any extension, for the raw PCM result.
        return getProcessDir() + originalFileName + "_output" + "_" + title;
    }

    /**
     * 音效&背景声音混音结果文件绝对地址
     * @param recodeFile 录音文件名称
     * @param backgroundName 背景声音名称
     * @return
     */
    public static String getBackgroundMixFilePath(String recodeFile, String backgroundName) {
        return getProcessDir() + getBackgroundMixFile(recodeFile,backgroundName);
    }

    /**
     * 音效&背景声音混音结果文件
     * @param recodeFile 录音文件名称
     * @param backgroundName 背景声音名称
     * @return
     */
    public static String getBackgroundMixFile(String recodeFile, String backgroundName) {
        // Joins the names with "_mbg_" and adds no extension, for example
        // "20200420111700_mbg_rain".
        return recodeFile + "_" + "mbg" + "_" + backgroundName;
    }

    /**
     * 录音文件名
     * 格式为 年月日时分秒 例：20200420111700
     * @return
     */
    public static String getRecodeFile() {
        // The name only has second resolution, so two recordings started within the same second
        // get the same name.
        return DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA)).toString();
    }

    /**
     * 录音文件绝对路径
     * @param recodeFile
     * @return
     */
    public static String getRecodeFilePathWithExtension(String recodeFile) {
        //文件名加上默认后缀
        return getRecodeDir() + recodeFile + DEF_AUDIO_EXTENSION;
    }
    public static String getRecodeFilePath(String recodeFile) {
        // Same folder as getRecodeFilePathWithExtension, but the name is used as given, with no
        // suffix added.
        return getRecodeDir() + recodeFile;
    }
    /**
     * 背景声音缓存路径
     * @param backgroundName
     * @return
     */
    public static String getBackgroundPcmCachePath(String backgroundName) {
        // The PCM and WAV caches of a background share a folder and a base name and differ only in
        // extension.
        return getBackgroundDir() + backgroundName + PCM_AUDIO_EXTENSION;
    }

    /**
     * 背景声音缓存路径
     * @param backgroundName
     * @return
     */
    public static String getWavCachePath(String backgroundName) {
        return getBackgroundDir() + backgroundName + DEF_AUDIO_EXTENSION;
    }
    /**
     * 清除录音文件
     */
    public static void clearRecodeFile() {
        //根据文件路径创建file对象
        File file = new File(getRecodeDir());
        //foreach以下删除
        FilesHelper.deleteFireContainer(file);

    }

    /**
     *  清除处理文件
     */
    public static void clearProcessFile() {
        //根据文件路径创建file对象
        File file = new File(getProcessDir());
        //foreach以下删除
        FilesHelper.deleteFireContainer(file);
    }

    /**
     * 清除专业配音pcm文件
     */
    public static void clearProfessionalFile(){
        // Uses the fixed professional folder directly, so no directory is created before clearing.
        File file = new File(DEF_PROFESSIONAL_PATH);
        FilesHelper.deleteFireContainer(file);

    }

    public static String getDownloadFilePath(int downloadId) {
        // For example, id 42 gives download/42.mp3. The dub and fate variants put a prefix before
        // the id (dub42.mp3, fate42.mp3), so equal ids from different sources don't collide.
        return getDownloadCache()+"/"+downloadId+MP3_AUDIO_EXTENSION;
    }

    public static String getDubDownloadFilePath(int downloadId) {
        return getDownloadCache()+"/"+"dub"+downloadId+MP3_AUDIO_EXTENSION;
    }

    /**
     * 音遇作品的下载地址
     */
    public static String getFateDownloadFilePath(int voiceId) {
        return getDownloadCache()+"/"+"fate"+voiceId+MP3_AUDIO_EXTENSION;
    }

    /**
     * 录音转成mp3后的存放目录
     */
    public static String getConvertMp3Dir() {
        String convertDirPath = DEF_PATH + "convert/";
        FilesHelper.createDir(convertDirPath);
        return convertDirPath;
    }

    /**
     * 获取文件详情页面下载文件到收藏所需要的地址
     * @param fileName
     * @return
     */
    public static String getFavoriteFilePath(String fileName){
        return getFavoriteFilePath()+ "/"+ fileName;
    }


    /**
     * 获取文件详情页面下载文件到自制所需要的地址
     * @param fileName
     * @return
     */
    public static String getSelfMadeFilePath(String fileName){
        return getSelfMadeFilePath()+ "/"+ fileName;
    }

    /**
     * 获取接受委托下载到自制所需要的地址
     * @param fileName
     * @return
     */
    public static String getAcceptOrderFilePath(String fileName){
        return getAcceptOrderFilePath()+ "/"+ fileName;
    }
    /**
     * 保存音频到收藏
     * @param filePath
     */
    public static void saveAudioToFavorite(String filePath) {
        // A null path gets the failure toast. Any other path gets the success toast, since the
        // File overload returns nothing about whether it copied.
        if(filePath == null ){
            ToastUtil.show(R.string.voice_effects_save_fail);
            return;
        }
        saveAudioToFavorite(new File(filePath));
        ToastUtil.show(R.string.voice_effects_save_success);
    }

    /**
     * 保存音频到收藏
     * @param file
     */
    public static void saveAudioToFavorite(File file) {
        if(file==null){
            return;
        }
        // A missing file is skipped without any message.
        if(!file.exists()){
            return;
        }
        FileUtil.copyFileToPath(file,getFavoriteFilePath());
    }

    /**
     * 保存音频到自制/接受委托
     * @param filePath
     */
    public static String saveAudioToDub(String filePath,boolean isSelfMade) {
        // Returns "" when there is nothing to copy; only the null case shows a toast.
        if(filePath == null ){
            ToastUtil.show(R.string.voice_effects_save_fail);
            return "";
        }
        File file = new File(filePath);
        if(!file.exists()){
            return "";
        }
        // isSelfMade picks the self-made folder, otherwise the accepted-order folder; the result
        // is whatever the copy helper returns.
        return FileUtil.copyFileToPath(file,isSelfMade?getSelfMadeFilePath():getAcceptOrderFilePath());
    }
}
