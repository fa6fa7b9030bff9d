/*
 * Part of the backend stand-in: the Mine tab's notices.
 */
package com.mivivel.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class MineApi {

    private MineApi() {
    }

    static void register(Backend backend) {
        // A signed-in user's notices (the seed's) after "LastId".
        backend.route("/voice/notice", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            int lastId = request.json().getIntValue("LastId");
            JSONArray answer = new JSONArray();
            for (Object notice : backend.seed.getJSONArray("notices")) {
                if (((JSONObject) notice).getIntValue("Id") > lastId) {
                    answer.add(notice);
                }
            }
            return Backend.Reply.ok(answer);
        });
    }
}
