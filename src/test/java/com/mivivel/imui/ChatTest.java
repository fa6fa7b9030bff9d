package com.mivivel.imui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.R;
import com.mivivel.Screens;
import com.mivivel.backend.Backend;
import com.mivivel.business.account.AccountManager;
import com.mivivel.imui.common.ChatManager;
import com.mivivel.imui.common.YinyuNet;
import com.mivivel.imui.mvvm.activity.ChatActivity;
import com.mivivel.imui.mvvm.model.entity.UserBean;
import com.mivivel.net.NetWork;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

/**
 * IM chat with a user of the music-fate feed: the chat accounts from the server, and a text sent
 * from the chat screen reaching the server's record. The IM SDK's native core does not load on a
 * JVM, so the app runs without the SDK (IMHelper.init answers false), and ChatManager, an
 * EaseChatPresenter whose constructor registers it with the SDK, is made without its constructor.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final String FEED_USER = "10000050";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object instance = unsafe.getType().getMethod("allocateInstance", Class.class)
                .invoke(unsafe.get(null), ChatManager.class);
        ChatManager.instance = (ChatManager) instance;
    }

    @After
    public void tearDown() {
        ChatManager.instance = null;
        backend.stop();
    }

    /**
     * Asks for the chat accounts for a chat with toUser and waits for the answer: {account} or
     * {error code, message}.
     */
    private static String[] requestChatAccount(String toUser) {
        String[][] answer = new String[1][];
        ChatManager.getInstance().requestChatAccount(toUser, new YinyuNet.OnCompleted() {
            @Override
            public void onSuccess(int code, String account) {
                answer[0] = new String[]{account};
            }

            @Override
            public void onError(int code, String message) {
                answer[0] = new String[]{String.valueOf(code), message};
            }
        });
        Screens.waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void aTextSentInTheChatWithAFeedUserReachesTheServer() {
        boolean[] done = new boolean[1];
        NetWork.requestUserInfo(() -> done[0] = true);
        Screens.waitUntil(() -> done[0]);
        String toAccount = requestChatAccount(FEED_USER)[0];
        assertEquals("yy" + FEED_USER, toAccount);
        assertEquals("yy" + AccountManager.getId(), ChatManager.getInstance().getUserAccount());

        // Opened as the feed opens it, from the screen showing the feed.
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.startWithContact(feed, 7,
                new UserBean(toAccount, "Lin", "", 24, "Libra", 1));
        ChatActivity chat = Screens.open(ChatActivity.class);
        assertEquals("Lin", ((TextView) chat.findViewById(R.id.tv_receiver_name)).getText().toString());
        assertEquals("24岁 Libra", ((TextView) chat.findViewById(R.id.tv_info)).getText().toString());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("hello");
        chat.findViewById(R.id.btn_send).performClick();

        Screens.waitUntil(() -> !backend.chatMessages.isEmpty());
        JSONObject message = backend.chatMessages.get(0);
        assertEquals("hello", message.getString("Content"));
        assertEquals(1, message.getIntValue("ContentType"));
        assertEquals(7, message.getIntValue("VoiceId"));
        assertEquals(toAccount, message.getString("ToAccount"));
        assertEquals("yy" + AccountManager.getId(), message.getString("FromAccount"));
    }

    @Test
    public void aPageThatIsNotJsonReachesTheCallerAsAFailure() throws Exception {
        // A sign-in page of the network in between answers in place of the server.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", exchange -> {
            byte[] page = "<html>Sign in to the network</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        System.setProperty(Backend.PROPERTY, "http://127.0.0.1:" + portal.getAddress().getPort());
        try {
            assertEquals("1", requestChatAccount(FEED_USER)[0]);
        } finally {
            portal.stop(0);
        }
    }

    @Test
    public void aRefusalOfTheServerReachesTheCallerWithItsMessage() {
        // Nobody is signed in, so the server knows no user to give a chat account to.
        String[] answer = requestChatAccount(FEED_USER);
        assertEquals("1", answer[0]);
        assertEquals("unknown user", answer[1]);
    }
}
