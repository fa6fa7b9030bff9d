/*
 * Part of the backend stand-in: the user's uploaded voices (/voice/upload-audio).
 */
package com.mivivel.backend;

import com.alibaba.fastjson.JSONObject;

final class MineVoiceApi {

    private MineVoiceApi() {
    }

    static void register(Backend backend) {
        // The app sends the file's name, the category and the description, no file.
        backend.route("/voice/upload-audio", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject fields = request.json();
            JSONObject upload = new JSONObject();
            for (String field : new String[]{"vn", "cn", "pn"}) {
                upload.put(field, fields.getString(field));
            }
            synchronized (backend) {
                request.user.uploads.add(upload);
            }
            return Backend.Reply.ok(null);
        });
    }
}
