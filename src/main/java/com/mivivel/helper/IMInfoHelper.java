/*
 * Supplies the IM layer with the logged-in account. init registers an AccountInfoDelegate with
 * IMHelper, and the delegate answers each token, user id and extra-parameter request by reading
 * AccountManager and NetWork at call time, so nothing is captured when init runs.
 */
package com.mivivel.helper;

import com.mivivel.business.account.AccountManager;
import com.mivivel.data.ConfigInfo;
import com.mivivel.imui.common.helper.IMHelper;
import com.mivivel.imui.delegate.HandleChatInfoDelegate;
import com.mivivel.net.NetWork;

import java.util.Map;

/**
 * 登录IM系统后需要提供IM聊天的用户信息给IM回调，通过这个类来生成
 */
public class IMInfoHelper {
    public static IMInfoHelper sInstance;

    /**
     * Lazy singleton with double-checked creation that locks on ConfigInfo.class rather than on
     * this class.
     */
    public static IMInfoHelper getInstance() {
        if (sInstance == null) {
            synchronized (ConfigInfo.class) {
                if (sInstance == null) {
                    sInstance = new IMInfoHelper();
                }
            }
        }
        return sInstance;
    }


    public void init() {
        /**
         * 设置登录账号信息
         */
        IMHelper.getInstance().setHandleChatInfo(new AccountInfoDelegate());
    }

    public class AccountInfoDelegate implements HandleChatInfoDelegate {
        @Override
        public String getToken() {
            // The token is the type, one space, then the auth value, so type T and auth A give "T
            // A".
            return AccountManager.getTokenType() + " " + AccountManager.getAuth();
        }

        @Override
        public String getUserID() {
            return AccountManager.getId();
        }

        @Override
        public Map<String, Object> getPostCustomerMap() {
            return NetWork.getCustomerMap();
        }
    }
}
