/*
 * Turns a recorded PCM audio file into text with Baidu's speech recognition service, using two
 * chained HTTP posts. startSpeech first fetches an OAuth access token with the client-credentials
 * grant. speech then posts the audio, base64-encoded inside a JSON body, together with that token.
 * Results and failures reach the OnSpeechListener on the UI thread, and only the first recognized
 * string is delivered.
 */
package com.mivivel.business.speech;

import android.util.Log;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.mivivel.data.ConfigInfo;
import com.mivivel.net.NetWorkInterface;
import com.mivivel.utils.NetWorkUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechTask {

    private static final String TAG = "SpeechTask";
    private static final String SPEECH_URL = "https://vop.baidu.com/server_api";
    private static final String TOKEN_URL = "https://openapi.baidu.com/oauth/2.0/token";
    private static final String SCOPE = "audio_voice_assistant_get";
    /**
     * These describe the audio to the service, so the recording must be raw PCM at 16000 samples
     * per second to match.
     */
    private static final String FORMAT = "pcm";
    private static final int RATE = 16000;
    private static final int DEV_PID = 1537;
    private static final String CUID = "1234567JAVA";  // 机器码

    /**
     * May be null; every callback checks it before posting.
     */
    private OnSpeechListener listener;
    private String filePath;

    public SpeechTask(String filePath, OnSpeechListener listener) {
        this.listener = listener;
        this.filePath = filePath;
    }

    /**
     * A successful token reply leads straight to speech with the same filePath. A parse error in
     * the token reply is only logged, and the listener hears nothing.
     */
    public void startSpeech() {
        NetWorkInterface getTokenCallBack = new NetWorkInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String token = jsonObject.getString("access_token");
                    speech(token, filePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                if (listener != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSpeechFailed(new Exception(msg));
                        }
                    });
                }
            }
        };
        getToken(getTokenCallBack);
    }

    /**
     * client_id and client_secret come from ConfigInfo and are URL-encoded into the query string;
     * the post body is empty.
     */
    public void getToken(NetWorkInterface callBack){
        StringBuilder sb = new StringBuilder();
        sb.append(TOKEN_URL);
        sb.append("?grant_type=client_credentials&client_id=");
        sb.append(EncodeUtils.urlEncode(ConfigInfo.getInstance().getApiKey()));
        sb.append("&client_secret=");
        sb.append(EncodeUtils.urlEncode(ConfigInfo.getInstance().getSecretKey()));
        NetWorkUtil.postHttpThread(sb.toString(), null, "", callBack);
    }

    private void speech(String token, String filePath) {
        NetWorkInterface callBack = new NetWorkInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString also accepts numeric values and returns their text, so err_no can
                    // be compared with "0".
                    String error = jsonObject.getString("err_no");
                    String msg = jsonObject.getString("err_msg");
                    Log.d(TAG, "error: " + error + ", msg: " + msg);
                    // A failed recognition comes without a result.
                    if (!"0".equals(error)) {
                        // A nonzero code goes through this callback's own onFailed, so the
                        // listener gets an Exception carrying err_msg on the UI thread.
                        onFailed(Integer.parseInt(error), msg);
                        return;
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // Only the first candidate is passed on; an empty array ends with no callback
                    // at all.
                    if (jsonArray.length() > 0) {
                        String speechResult = jsonArray.get(0).toString();
                        Log.d(TAG, "speech result:  " + speechResult);
                        if (listener != null) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSpeechSuccess(speechResult);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                if (listener != null) {
                    // Like the token failure path, this is posted to the UI thread.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSpeechFailed(new Exception(msg));
                        }
                    });
                }
            }
        };
        NetWorkUtil.postHttpThread(SPEECH_URL, null, getJsonParams(token, filePath), callBack);
    }

    private String getJsonParams(String token, String filePath) {
        File file = new File(filePath);
        // len is the raw byte count of the file, not the length of the base64 text. For example, a
        // 32000-byte file gives len 32000 and about 42668 characters of speech.
        byte[] files = FileIOUtils.readFile2BytesByStream(file);
        String file_speech = EncodeUtils.base64Encode2String(files);
        JSONObject params = new JSONObject();
        try {
            params.put("dev_pid", DEV_PID);
            params.put("format", FORMAT);
            params.put("rate", RATE);
            params.put("token", token);
            params.put("cuid", CUID);
            params.put("channel", "1");
            params.put("len", files.length);
            params.put("speech", file_speech);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }



    /**
     * Both methods are invoked on the UI thread through ThreadUtils.runOnUiThread.
     */
    public interface OnSpeechListener {
        void onSpeechSuccess(String result);
        void onSpeechFailed(Exception e);
    }

}
