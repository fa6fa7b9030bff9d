/*
 * Part of the backend stand-in: the IM chat. It plays the app server's side of the IM (the
 * Hyphenate server itself is not rebuilt): each user's chat account (/yinyu/chat-account,
 * /yinyu/chat-token) and the record of the messages sent (/api/chat-send-message). These speak
 * YinyuNet's DES envelope: the request is {"data": DES({data, query})}, the answer
 * {"data": DES({error, message, data})}, and the account inside under the user's own key.
 */
package com.mivivel.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class ChatApi {

    /** The envelope's key (DesInfoUtil.getKey()). */
    private static final String KEY = "XXXXXXXX";

    private ChatApi() {
    }

    static void register(Backend backend) {
        // Chat passwords by account, given out on first request.
        Map<String, String> passwords = new HashMap<>();
        backend.route("voice.example/yinyu/chat-account", request -> {
            if (request.user == null) {
                return reply(1, "unknown user", null);
            }
            return reply(0, "ok", Des.encrypt(account(passwords, request.user.id).toJSONString(),
                    Des.userKey(request.user.id)));
        });
        // The signed-in user's account, with the account of the user to chat with.
        backend.route("voice.example/yinyu/chat-token", request -> {
            if (request.user == null) {
                return reply(1, "unknown user", null);
            }
            String toUser = data(request).getString("ToUser");
            JSONObject account = account(passwords, request.user.id);
            account.put("ToAccount", account(passwords, toUser).getString("Account"));
            return reply(0, "ok", Des.encrypt(account.toJSONString(), Des.userKey(request.user.id)));
        });
        // A message sent in a chat, from and to accounts given out here.
        backend.route("service.example/api/chat-send-message", request -> {
            JSONObject message = data(request);
            synchronized (passwords) {
                if (!passwords.containsKey(message.getString("FromAccount"))
                        || !passwords.containsKey(message.getString("ToAccount"))) {
                    return reply(1, "unknown account", null);
                }
            }
            backend.chatMessages.add(message);
            return reply(0, "ok", null);
        });
    }

    /**
     * The chat account of a user: "yy" and the user id, with its password.
     */
    private static JSONObject account(Map<String, String> passwords, String userId) {
        String account = "yy" + userId;
        JSONObject json = new JSONObject(true);
        json.put("Account", account);
        synchronized (passwords) {
            json.put("Password", passwords.computeIfAbsent(account, a -> UUID.randomUUID().toString()));
        }
        return json;
    }

    /** The request's own fields, out of the envelope. */
    private static JSONObject data(Backend.Request request) throws Exception {
        JSONObject envelope = JSON.parseObject(Des.decrypt(request.json().getString("data"), KEY));
        return JSON.parseObject(envelope.getString("data"));
    }

    private static Backend.Reply reply(int error, String message, Object data) throws Exception {
        JSONObject answer = new JSONObject(true);
        answer.put("error", error);
        answer.put("message", message);
        answer.put("data", data);
        JSONObject envelope = new JSONObject();
        envelope.put("data", Des.encrypt(answer.toJSONString(), KEY));
        return new Backend.Reply(200, "application/json", envelope.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
