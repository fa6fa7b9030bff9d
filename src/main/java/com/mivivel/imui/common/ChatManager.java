/*
 * Central IM presenter, kept as one lazily created instance, that links chat SDK callbacks to the
 * app. init stores the context, registers connection, multi-device and conversation listeners, and
 * sets up a main-thread handler. requestChatAccount fetches encrypted chat credentials over HTTP
 * and decrypts them into userAccount and password. It then logs in when needed and loads local
 * data before reporting to its caller. The listeners sync contacts, blacklist and push settings on
 * first connect, mirror contact changes into the local user table and the system-message
 * conversation, and publish EaseEvents through the LiveDataBus for the UI.
 */
package com.mivivel.imui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMConversationListener;
import com.hyphenate.EMMultiDeviceListener;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.manager.EaseChatPresenter;
import com.hyphenate.easeui.manager.EaseSystemMsgManager;
import com.hyphenate.easeui.model.EaseEvent;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.mivivel.imui.R;
import com.mivivel.imui.common.easeim.db.IMDbHelper;
import com.mivivel.imui.common.easeim.db.dao.EmUserDao;
import com.mivivel.imui.common.easeim.db.entity.EmUserEntity;
import com.mivivel.imui.common.easeim.db.entity.InviteMessageStatus;
import com.mivivel.imui.common.easeim.interfaceOrImplement.ResultCallBack;
import com.mivivel.imui.common.easeim.livedatas.LiveDataBus;
import com.mivivel.imui.common.easeim.manager.PushAndMessageHelper;
import com.mivivel.imui.common.easeim.net.Resource;
import com.mivivel.imui.common.easeim.repositories.EMClientRepository;
import com.mivivel.imui.common.easeim.repositories.EMContactManagerRepository;
import com.mivivel.imui.common.easeim.repositories.EMPushManagerRepository;
import com.mivivel.imui.common.helper.IMHelper;
import com.mivivel.imui.mvvm.activity.ChatActivity;
import com.mivivel.imui.util.DesInfoUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class ChatManager extends EaseChatPresenter {

    public static ChatManager instance;

    public Context context;
    /**
     * Each sync flag is set to true once onConnected starts that sync and is never cleared in this
     * class, so each sync starts at most once per instance.
     */
    public boolean isContactsSyncedWithServer = false;
    public boolean isBlackListSyncedWithServer = false;
    public boolean isPushConfigsWithServer = false;
    /**
     * Filled by a successful requestChatAccount and read back through the getters as the login
     * credentials.
     */
    public String userAccount;
    public String password;
    /**
     * Texts queued here are shown as short toasts when initHandler runs.
     */
    public Queue<String> msgQueue = new ConcurrentLinkedQueue<>();
    /**
     * Counts credential requests that failed in a row; any HTTP success, or the final give-up,
     * resets it to 0.
     */
    public int retryCount = 0;


    /**
     * Keys posted to here are "message_change", "conversation_read" and the contact event names
     * built in onContactEvent.
     */
    public LiveDataBus messageChangeLiveData = LiveDataBus.get();

    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before the listeners fire, since they read context for toasts and the user
     * database; the handler is bound to the context's main looper.
     */
    public void init(Context context) {
        this.context = context;
        IMHelper.getInstance().getEMClient().addConnectionListener(new ChatConnectionListener());
        IMHelper.getInstance().getEMClient().addMultiDeviceListener(new ChatMultiDeviceListener());
        IMHelper.getInstance().getChatManager().addConversationListener(new ChatConversationListener());
        initHandler(context.getMainLooper());
    }

    public void initHandler(Looper looper) {
        // Handles only message code 0 with a String payload, showing it as a short toast; other
        // messages are ignored.
        new Handler(looper) {
            @Override
            public void handleMessage(@NonNull android.os.Message msg) {
                Object obj = msg.obj;
                switch (msg.what) {
                    case 0:
                        if (obj instanceof String) {
                            String toastMsg = (String) obj;
                            Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }

            }
        };

        // Drains every queued text in order, leaving the queue empty.
        while (!msgQueue.isEmpty()) {
            ToastUtils.showShort(msgQueue.remove());
        }
    }


    /**
     * A non-null toUser asks for a chat token toward that user and reports the returned ToAccount;
     * null asks for the caller's own account and reports an empty string. completed receives
     * onSuccess(0, toAccount) after login and data load. It receives onError on a server error or
     * once retries run out.
     */
    public void requestChatAccount(String toUser, @NonNull YinyuNet.OnCompleted completed) {
        final ThreadUtils.Task<Boolean>task = new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                // Retry trace: the first failure makes the count 1 and sends the request again,
                // and the second makes it 2 and sends again. The third makes it 3, resets it and
                // reports onError(1, ""), so at most three requests go out per chain.
                retryCount++;
                if (retryCount <= 2) {
                    requestChatAccount(toUser, completed);
                } else {
                    retryCount = 0;
                    completed.onError(1, "");
                }
                return true;
            }

            @Override
            public void onSuccess(Boolean result) {

            }

            @Override
            public void onFail(Throwable t) {

            }
        };

        String url;
        String json = "";
        if (toUser != null) {
            url = "https://voice.example/yinyu/chat-token";
            JSONObject jsonObject = new JSONObject();
            // Inside this branch toUser is non-null, so only an empty string is replaced, and "0"
            // is sent.
            jsonObject.put("ToUser", toUser == null || toUser.isEmpty() ? "0" : toUser);
            json = jsonObject.toJSONString();
        } else {
            url = "https://voice.example/yinyu/chat-account";
        }

        YinyuNet.OnCompleted onCompleted = new YinyuNet.OnCompleted() {
            @Override
            public void onError(int errCode, String errMsg) {
                //延迟重试
                ThreadUtils.executeByCachedWithDelay(task,2,TimeUnit.SECONDS);
            }

            @Override
            public void onSuccess(int errCode, String json) {
                retryCount = 0;
                JSONObject jsonObject = JSON.parseObject(json);
                // The reply must hold an integer "error". With 0, "data" carries the encrypted
                // credentials; any other value goes to completed.onError along with the server's
                // "message".
                int error = jsonObject.getInteger("error");
                if (error == 0) {
                    String data = jsonObject.getString("data");
                    try {
                        // The key is derived from IMHelper's current user id, so that id must be
                        // set before this runs.
                        data = DesInfoUtil.decrypt(data,
                                DesInfoUtil.getUserKey(IMHelper.getInstance().getUserID()));

                        // The decrypted text must be JSON with Account and Password, plus
                        // ToAccount when toUser was given. A missing key throws, the catch below
                        // only prints it, and completed then gets no callback.
                        org.json.JSONObject param = new org.json.JSONObject(data);
                        userAccount = param.getString("Account");
                        password = param.getString("Password");
                        String toAccount = "";
                        if (toUser != null) {
                            toAccount = param.getString("ToAccount");
                        }

                        MediatorLiveData<Resource> liveData = new MediatorLiveData<>();
                        EMClientRepository repository = new EMClientRepository();
                        String finalToAccount = toAccount;
                        // When already logged in, the database and contacts load at once;
                        // otherwise this waits for the login source to emit, which the mediator
                        // passes on only while it is observed.
                        if (!repository.isLoggedIn()) {
                            liveData.addSource(repository.loginToServer(getInstance().getUserAccount(),
                                    getInstance().getPassword(), false),
                                    resource -> {
                                        // A login still under way has nothing to report yet.
                                        if (resource.status == Resource.Status.LOADING) {
                                            return;
                                        }
                                        // Any finished status, error as well as success, goes on
                                        // to initialise the database, load data and report
                                        // success.
                                        repository.initDb();
                                        repository.loadAllInfoFromHX();
                                        completed.onSuccess(0, finalToAccount);

                                    });
                            // observeForever must be called on the main thread, and this empty
                            // observer is what keeps the mediator active.
                            ThreadUtils.runOnUiThread(() -> liveData.observeForever(resource -> {
                            }));
                        } else {
                            // Already logged in, so the login is skipped and the same steps run
                            // directly.
                            repository.initDb();
                            repository.loadAllInfoFromHX();
                            completed.onSuccess(0, finalToAccount);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    completed.onError(error, jsonObject.getString("message"));
                }
            }
        };
        // The request body is the JSON holding ToUser, or an empty string for the own-account
        // request.
        YinyuNet.httpPostWithToken(url, null, json, onCompleted);
    }


    public String getUserAccount() {
        return userAccount;
    }

    public String getPassword() {
        return password;
    }

    public class ChatConnectionListener implements EMConnectionListener {

        private ChatConnectionListener() {
        }

        @Override
        public void onConnected() {
            EMLog.i("ChatManager", "onConnected");
            // Before login nothing is synced and no flag is set, so the next connection tries
            // again.
            if (!IMHelper.getInstance().isLoggedIn()) {
                return;
            }

            if (!isContactsSyncedWithServer) {
                EMLog.i("ChatManager", "isContactsSyncedWithServer");
                // On success the local user table is cleared and refilled with the fetched
                // contacts; on error it is left as it was.
                new EMContactManagerRepository().getContactList(new ResultCallBack<List<EaseUser>>() {
                    @Override
                    public void onSuccess(List<EaseUser> easeUsers) {
                        EmUserDao userDao = IMDbHelper.getInstance(context).getUserDao();
                        if (userDao != null) {
                            userDao.clearUsers();
                            userDao.insert(EmUserEntity.parseList(easeUsers));
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
                // The flag is set when the request is sent, not when it answers, so a failed fetch
                // is not repeated on a later connect.
                isContactsSyncedWithServer = true;
            }
            if (!isBlackListSyncedWithServer) {
                EMLog.i("ChatManager", "isBlackListSyncedWithServer");
                // Fetched with no callback, so its result is not handled here.
                new EMContactManagerRepository().getBlackContactList(null);
                isBlackListSyncedWithServer = true;
            }

            //Sync push configs from server.
            if (!isPushConfigsWithServer) {
                EMLog.i("ChatManager", "isPushConfigsWithServer");
                new EMPushManagerRepository().fetchPushConfigsFromServer();
                isPushConfigsWithServer = true;
            }
        }

        @Override
        public void onDisconnected(int error) {
            EMLog.d("global listener", "onDisconnect" + error);
            // Each listed code passes its own string resource to onUserException, with 206 and 217
            // sharing one; any other code is only logged above.
            if (error == 207) {
                onUserException(StringUtils.getString(R.string.chat_error_user_remove));
            } else if (error == 206) {
                onUserException(StringUtils.getString(R.string.chat_error_login_other_device));
            } else if (error == 305) {
                onUserException(StringUtils.getString(R.string.chat_error_service_restricted));
            } else if (error == 216) {
                onUserException(StringUtils.getString(R.string.chat_error_change_pwd));
            } else if (error == 217) {
                onUserException(StringUtils.getString(R.string.chat_error_login_other_device));
            }
        }
    }

    public class ChatMultiDeviceListener implements EMMultiDeviceListener {

        private ChatMultiDeviceListener() {
        }

        /**
         * Each handled event updates the local user table, the system-message conversation or
         * both, then publishes an EaseEvent named after the event; unknown events do nothing
         * beyond the log.
         */
        @Override
        public void onContactEvent(int event, String target, String ext) {
            EMLog.i("ChatManager", "onContactEvent event" + event);

            String message = null;
            EaseEvent easeEvent = null;
            String eventName = null;
            // The DAO may be null, so each use below is guarded.
            EmUserDao userDao = IMDbHelper.getInstance(context).getUserDao();
            switch (event) {
                case EMMultiDeviceListener.CONTACT_REMOVE: {
                    EMLog.i("ChatMultiDeviceListener", "CONTACT_REMOVE");
                    if (userDao != null) {
                        userDao.deleteUser(target);
                    }
                    // Clears the system messages whose "from" attribute names the removed contact
                    // before its conversation is deleted.
                    removeTargetSystemMessage(target, "from");
                    IMHelper.getInstance().getChatManager().deleteConversation(target, false);
                    eventName = "contact_remove";
                    break;
                }
                case EMMultiDeviceListener.CONTACT_ACCEPT: {
                    EMLog.i("ChatMultiDeviceListener", "CONTACT_ACCEPT");
                    // The new row carries only the username.
                    EmUserEntity entity = new EmUserEntity();
                    entity.setUsername(target);
                    if (userDao != null) {
                        userDao.insert(entity);
                    }
                    updateContactNotificationStatus(target, "", InviteMessageStatus.MULTI_DEVICE_CONTACT_ACCEPT);
                    message = "CONTACT_ACCEPT";
                    eventName = "contact_accept";
                    break;
                }
                case EMMultiDeviceListener.CONTACT_DECLINE: {
                    EMLog.i("ChatMultiDeviceListener", "CONTACT_DECLINE");
                    updateContactNotificationStatus(target, "", InviteMessageStatus.MULTI_DEVICE_CONTACT_DECLINE);
                    message = "CONTACT_DECLINE";
                    eventName = "contact_decline";
                    break;
                }
                case EMMultiDeviceListener.CONTACT_BAN: {
                    EMLog.i("ChatMultiDeviceListener", "CONTACT_BAN");
                    if (userDao != null) {
                        userDao.deleteUser(target);
                    }
                    removeTargetSystemMessage(target, "from");
                    IMHelper.getInstance().getChatManager().deleteConversation(target, false);
                    updateContactNotificationStatus(target, "", InviteMessageStatus.MULTI_DEVICE_CONTACT_BAN);
                    message = "CONTACT_BAN";
                    eventName = "contact_ban";
                    break;
                }
                case EMMultiDeviceListener.CONTACT_ALLOW: {
                    EMLog.i("ChatMultiDeviceListener", "CONTACT_ALLOW");
                    updateContactNotificationStatus(target, "", InviteMessageStatus.MULTI_DEVICE_CONTACT_ALLOW);
                    message = "CONTACT_ALLOW";
                    eventName = "contact_allow";
                    break;
                }

                default:
                    break;
            }
            // Every handled event except CONTACT_REMOVE also shows its constant name as a toast.
            if (message != null) {
                ToastUtils.showShort(message);
            }
            if (!TextUtils.isEmpty(eventName)) {
                // Posted under the event's own name as key, so observers subscribe to each event
                // separately.
                easeEvent = EaseEvent.create(eventName, EaseEvent.TYPE.CONTACT);
                messageChangeLiveData.with(eventName).postValue(easeEvent);
            }
        }

        @Override
        public void onGroupEvent(int i, String s, List<String> list) {
            EMLog.i("ChatManager", "onGroupEvent event" + i);
        }
    }

    /**
     * Removes every system message whose given attribute equals msgId. A message without the
     * attribute throws; the error is printed, its value stays null and the message is kept.
     */
    public final void removeTargetSystemMessage(final String msgId, final String attribute) {
        EMConversation systemConversation = EaseSystemMsgManager.getInstance().getConversation();
        List<EMMessage> msgs = systemConversation.getAllMessages();
        if (msgs == null || msgs.isEmpty()) {
            return;
        }

        for (final EMMessage msg : msgs) {
            String value = null;
            try {
                value = msg.getStringAttribute(attribute);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            if (TextUtils.equals(value, msgId)) {
                // Delete the message
                systemConversation.removeMessage(msg.getMsgId());
            }
        }
    }

    public final void notifyNewInviteMessage(EMMessage msg) {
        // Only vibrates and plays the tone; the message argument is not passed on.
        getNotifier().vibrateAndPlayTone(null);
    }

    /**
     * Looks for a system message whose ext "from" equals the id. Later matches overwrite earlier
     * ones, so with two messages from "u1" the second is updated. A match gets its status set and
     * saved through updateMessage. With no match, a new system message is built with from, reason
     * and status, then the vibrate-and-tone alert runs.
     */
    public final void updateContactNotificationStatus(String contactNotificationId, String reason,
                                                 @NonNull InviteMessageStatus status) {
        EMMessage targetMessage = null;
        List<EMMessage> allMessages = EaseSystemMsgManager.getInstance().getConversation().getAllMessages();
        if (allMessages == null || allMessages.isEmpty()) {
            // Null and empty both become an empty list, so the loop runs zero times and a new
            // message is created.
            allMessages = Collections.emptyList();
        }

        for (EMMessage msg : allMessages) {
            Map<String, Object> ext = msg.ext();
            if (ext == null || ext.isEmpty()) {
                continue;
            }
            if (ext.containsKey("from")) {
                String objectName = (String) ext.get("from");
                if (TextUtils.equals(contactNotificationId, objectName)) {
                    targetMessage = msg;
                }
            }
        }
        if (targetMessage != null) {
            targetMessage.setAttribute("status", status.name());
            EaseSystemMsgManager.getInstance().updateMessage(targetMessage);
        } else {
            Map<String, Object> ext = EaseSystemMsgManager.getInstance().createMsgExt();
            ext.put("from", contactNotificationId);
            ext.put("reason", reason);
            ext.put("status", status.name());
            String messageBody = PushAndMessageHelper.getSystemMessage(ext);
            EMMessage message = EaseSystemMsgManager.getInstance().createMessage(messageBody, ext);
            notifyNewInviteMessage(message);
        }
    }

    /**
     * Only logs; the user is neither signed out nor told here.
     */
    public void onUserException(String exception) {
        EMLog.e("ChatManager", "onUserException: " + exception);
        LogUtils.e(exception);
    }


    @Override
    public void onMessageReceived(List<EMMessage> list) {
        super.onMessageReceived(list);

        // One event is posted per batch, before any filtering, under the "message_change" key.
        EaseEvent easeEvent = EaseEvent.create("message_receive", EaseEvent.TYPE.MESSAGE);
        messageChangeLiveData.with("message_change").postValue(easeEvent);

        for (EMMessage message : list) {
            EMLog.d("ChatManager", "onMessageReceived id : " + message.getMsgId());
            EMLog.d("ChatManager", "onMessageReceived: " + message.getType());
            // in background, do not refresh UI, notify it in notification bar
            List<String> noPushList = IMHelper.getInstance().getPushManager().getNoPushGroups();
            // The return leaves the whole method. When one message belongs to a no-push group,
            // that message and all later ones in the batch get no notification or tone.
            if (noPushList != null && noPushList.contains(message.conversationId())) {
                return;
            }

            // A notification-bar entry appears only when the app is not in front; vibration and
            // tone run either way.
            if (!IMHelper.getInstance().getLifecycleCallbacks().isFront()) {
                getNotifier().notify(message);
            }
            getNotifier().vibrateAndPlayTone(message);
        }

    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        super.onCmdMessageReceived(list);

        // Command messages only trigger a "message_change" event, with no notification.
        EaseEvent easeEvent = EaseEvent.create("message_cmd_receive", EaseEvent.TYPE.MESSAGE);
        messageChangeLiveData.with("message_change").postValue(easeEvent);
    }

    @Override
    public void onMessageRead(List<EMMessage> list) {
        super.onMessageRead(list);

        Activity activity = IMHelper.getInstance().getLifecycleCallbacks().current();
        // While ChatActivity is the current activity, no event is posted.
        if (activity instanceof ChatActivity) {
            return;
        }
        // A read receipt is posted with the event name "message_recall" under the "message_change"
        // key.
        EaseEvent easeEvent = EaseEvent.create("message_recall", EaseEvent.TYPE.MESSAGE);
        messageChangeLiveData.with("message_change").postValue(easeEvent);
    }

    public class ChatConversationListener implements EMConversationListener {

        private ChatConversationListener() {
        }

        @Override
        public void onCoversationUpdate() {

        }

        @Override
        public void onConversationRead(String from, String to) {
            // Posted on its own "conversation_read" key rather than "message_change", so
            // message-change observers do not see it.
            EaseEvent event = EaseEvent.create("conversation_read", EaseEvent.TYPE.MESSAGE);
            messageChangeLiveData.with("conversation_read").postValue(event);
        }
    }
}
