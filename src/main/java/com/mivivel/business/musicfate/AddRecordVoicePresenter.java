/*
 * Uploads a recorded voice post in two stages. First it posts a JSON record holding the image size
 * in KB, the voice duration and the text. Then it takes the Id from that reply and sends the image
 * and the audio as two separate multipart requests. The image and voice paths are kept in fields
 * so the second stage can read them from inside the first callback. A counter tallies file uploads
 * that got a 200, and the listener's onSuccess fires once it reaches two. Request errors and a 401
 * reach onFailed with a localized message.
 */
package com.mivivel.business.musicfate;

import android.media.MediaPlayer;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.FileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivivel.R;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.account.AppDataInstance;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.net.NetWork;
import com.mivivel.imui.util.DesInfoUtil;
import com.mivivel.utils.NetWorkUtil;
import com.mivivel.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRecordVoicePresenter {
    /**
     * Reset to zero by each doUploadVoice, incremented per file upload answered with 200, and
     * compared with 2 in checkUploadEnd.
     */
    public int mUploadCount = 0;
    public String mImgPath;
    public String mVoicePath;
    public UploadListener uploadListener;


    public AddRecordVoicePresenter(UploadListener uploadListener){
        this.uploadListener = uploadListener;
    }

    /**
     * 发送音频到服务器
     */
    public void doUploadVoice(String imgPath, String voicePath, String content){
        Log.e("*************","--------start upload---------");
        mUploadCount = 0;
        mImgPath = imgPath;
        // Must be assigned before getVoiceDuration runs below, because that method reads this
        // field rather than taking a parameter.
        mVoicePath = voicePath;
        FileUtils.getSize(imgPath);
        Map<String, Object> map = new HashMap<String, Object>();
        // Integer division of the byte length by 1024 gives whole kilobytes; for example 2047
        // bytes sends 1.
        map.put("FileSize", FileUtils.getFileByPath(imgPath).length() / 1024);
        // Milliseconds as reported by MediaPlayer, or 0 when the file cannot be prepared.
        map.put("PlayTime", getVoiceDuration());
        map.put("Content", content);
        String cmstomer = JSON.toJSONString(map);
        NetWork.requestWithToken("https://api.sample-app.example/yinyu/add-voice", cmstomer, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                try{
                    JSONObject result = new JSONObject(item.getData());
                    // The Id the server assigns to the new record ties the two file uploads that
                    // follow to this post.
                    int id = result.getInt("Id");
                    Log.e("*************","--------success1---------"+id );
                    //新增文件到服务器
                    uploadFile(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadListener.onFailed(ResourceHelper.getString(R.string.toast_upload_error));
                }
            }

            @Override
            public void onFailed(Exception e) {
                uploadListener.onFailed(ResourceHelper.getString(R.string.toast_upload_error));
            }
        });
    }

    /**
     * Sends the image tagged Type 2 and the voice tagged Type 1 to the same endpoint with the same
     * Id. The two requests run independently and may finish in either order, so completion is
     * counted in mUploadCount rather than chained.
     */
    public final void uploadFile(int id){
        HttpParams params = new HttpParams();
        params.put("Id", id);
        params.put("Type", 2);
        params.put("file", new File(mImgPath));
        HttpParams params2 = new HttpParams();
        params2.put("Id", id);
        params2.put("Type", 1);
        params2.put("file", new File(mVoicePath));
        postFile("https://api.sample-app.example/yinyu/upload-voice", params,2);
        postFile("https://api.sample-app.example/yinyu/upload-voice", params2,1);

    }

    public final void postFile(String url, HttpParams hparams, int type){
        if (!NetWorkUtil.hasNet()) {
            ToastUtil.show(ResourceHelper.getString(R.string.no_network));
            return;
        }
        // The header value is the token type and the token joined by one space, in the form
        // "<type> <token>".
        String type230 = AccountManager.getTokenType();
        String authorization = type230 + " " + AccountManager.getAuth();



        try {
            Map cMap = NetWork.getCustomerMap();
            // The shared customer map is serialized to JSON, encrypted with DesInfoUtil's key,
            // hex-encoded and then sent as the "query" form field next to the file.
            String iv = DesInfoUtil.toHexString(DesInfoUtil.encrypt(JSON.toJSONString(cMap), DesInfoUtil.getKey()));
            hparams.put("query", iv);
            // isMultipart makes OkGo send the File parameter as a file part. The URL passes
            // through NetWorkUtil.toBackend before posting.
            PostRequest postRequest =  (PostRequest)((PostRequest) OkGo.post(NetWorkUtil.toBackend(url))
                    .isMultipart(true)
                    .headers("Authorization", authorization))
                    .headers("vapi", "1")
                    .headers("pkg", AppDataInstance.getAppParameterDean().bundleId)
                    .params(hparams);

            postRequest.execute(new StringCallback() {
                       @Override
                       public void onSuccess(Response<String> response) {

                           // Only a 200 advances the counter. A 401 reports a login timeout, and
                           // other codes reach neither listener method.
                           if (response.isSuccessful() && response.body() != null) {
                               if (response.code() == 200) {
                                   String responseStr = response.body();

                                   mUploadCount++;
                                   checkUploadEnd();
                                   Log.e("*************","--------success---------"+type );
                               } else if (response.code() == 401) {
                                   uploadListener.onFailed(ResourceHelper.getString(R.string.login_time_out));

                               }
                           }
                       }

                       @Override
                       public void onError(Response<String> response) {
                           super.onError(response);
                           uploadListener.onFailed(ResourceHelper.getString(R.string.toast_upload_error));

                       }
                   }
            );
        } catch (Exception e){
            e.printStackTrace();

        }

    }

    /**
     * Prepares a throwaway MediaPlayer synchronously on mVoicePath just to read its length.
     * Returns 0 when prepare throws IOException.
     */
    public final int getVoiceDuration(){
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(mVoicePath);
            mp.prepare();

            return mp.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public final void checkUploadEnd(){
        // Only two 200 replies, one for the image and one for the voice, complete the upload.
        if (mUploadCount== 2){
            uploadListener.onSuccess();
        }
    }

    public interface UploadListener{
         void onSuccess();
         void onFailed(String msg);
    }


}
