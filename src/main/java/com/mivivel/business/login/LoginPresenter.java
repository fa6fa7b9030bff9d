/*
 * Runs the phone login flow: request an SMS code, log in with phone and code, then fetch user
 * info. Results go back to the caller through the passed Message, whose what field gives the
 * outcome: 1 means the code was sent, 2 means user data was loaded after login, and 3 means the
 * account is deregistered. Server and network errors are shown as toasts; JSON building errors are
 * only printed.
 */
package com.mivivel.business.login;

import com.mivivel.base.BaseCallBack;
import com.mivivel.base.BaseItem;
import com.mivivel.base.Message;
import com.mivivel.business.account.AccountManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.mivivel.utils.ToastUtil;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {

    private RxErrorHandler mErrorHandler;

    public void requestSmsCode(String phone, final Message msg) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            // Both the code request and the login send type 1 with the phone number.
            jsonObject.put("type", 1);
            NetWork.requestWithToken("https://api.service.example/user/GetSMSCode", jsonObject.toString(), new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem baseItem) {
                    // The server's message is shown whatever the error code; only error 0 signals
                    // the caller with what 1.
                    ToastUtil.show(baseItem.getMessage());
                    if (baseItem.getError() == 0) {
                        msg.what = 1;
                        msg.handleMessageToTargetUnrecycle();
                    }
                }

                @Override
                public void onFailed(Exception ex) {
                    ToastUtil.show(ex.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void requestNormalLogin(String phone, String sms, final Message msg) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("vc", sms);
            jsonObject.put("type", 1);
            NetWork.requestWithToken("https://api.service.example/user/LoginPhone", jsonObject.toString(), new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem baseItem) {
                    // Error 0 marks success. Any other code shows the server message and sends
                    // nothing to the caller, so the caller gets no message on a rejected code.
                    if (baseItem.getError() == 0) {
                        // The SMS-login flag is saved before the user-info request starts.
                        AccountManager.saveSmsLogin(true);
                        getUserData(msg);
                    } else {
                        ToastUtil.show(baseItem.getMessage());
                    }

                }

                @Override
                public void onFailed(Exception ex) {
                    String s = ex.getMessage();
                    // 错误信息为 "2" 表示账号已注销
                    if ("2".equals(s)) {
                        // what 3 lets the caller react to the deregistered account, apart from the
                        // toast.
                        msg.what = 3;
                        msg.handleMessageToTargetUnrecycle();
                        ToastUtil.show("你已注销该账号，请取消注销账号后再登陆");
                    } else {
                        ToastUtil.show(ex.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void getUserData(final Message msg) {
        // The callback takes no arguments, so what 2 only signals that the request finished; no
        // user data is attached to the message.
        NetWork.requestUserInfo(new BaseCallBack() {
                    @Override
                    public void onCallBack() {
                        msg.what = 2;
                        msg.handleMessageToTargetUnrecycle();
                    }
                }
        );


    }

}
