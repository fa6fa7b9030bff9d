/*
 * Part of the backend stand-in: ads and free VIP time (/user/AdFreeTime), and the event reports (/ad/event, /eventlog/funnyvoice).
 */
package com.mivivel.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

final class AdApi {

    /** What three watched reward ads earn. */
    private static final long FREE_VIP_SECONDS = 24 * 60 * 60;
    /** The key the app encrypts its event reports with (DesInfoUtil.getKey()). */
    private static final String REPORT_KEY = "XXXXXXXX";

    private AdApi() {
    }

    static void register(Backend backend) {
        // The free VIP day runs on from the current VIP end when there is one, else from now.
        backend.route("/user/AdFreeTime", request -> {
            Backend.User user = request.user;
            if (user == null) {
                return Backend.Reply.unknownUser();
            }
            synchronized (backend) {
                user.vipEnd = Math.max(user.vipEnd, System.currentTimeMillis() / 1000) + FREE_VIP_SECONDS;
            }
            JSONObject data = new JSONObject(true);
            data.put("etm", user.vipEnd);
            return Backend.Reply.ok(data);
        });
        backend.route("report.example/eventlog/funnyvoice", request -> {
            backend.reports.add(JSON.parseObject(Des.decrypt(request.json().getString("data"), REPORT_KEY)));
            return Backend.Reply.ok(null);
        });
        // The user events come encrypted with the user's key, and the app glues its query string
        // onto the JSON body: only the JSON part is read.
        backend.route("/ad/event", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            String text = request.text();
            String data = JSON.parseObject(text.substring(0, text.indexOf('}') + 1)).getString("data");
            backend.reports.add(JSON.parseObject(Des.decrypt(data, Des.userKey(request.user.id))));
            return Backend.Reply.ok(null);
        });
    }
}
