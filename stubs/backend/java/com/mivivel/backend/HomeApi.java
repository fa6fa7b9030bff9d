/*
 * Part of the backend stand-in: the Home tab: the app black list and the stamps (prize) pages.
 */
package com.mivivel.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class HomeApi {

    /** The key the app encrypts the prize page's "i" with (LotteryDollFragment). */
    static final String PRIZE_KEY = "KEY_PLACEHOLDER";

    private HomeApi() {
    }

    static void register(Backend backend) {
        // A cloned app's version: its seed entry (level, warning, and an update offer when the
        // entry has one), else level 0, which runs it.
        backend.route("/config/AppBlackList", request -> {
            JSONObject body = request.json();
            JSONObject data = new JSONObject(true);
            data.put("level", 0);
            for (Object item : backend.seed.getJSONArray("appBlackList")) {
                JSONObject entry = (JSONObject) item;
                if (entry.getString("apppackagename").equals(body.getString("apppackagename"))
                        && entry.getString("appversionname").equals(body.getString("appversionname"))) {
                    data.putAll(entry);
                    data.remove("apppackagename");
                    data.remove("appversionname");
                }
            }
            return Backend.Reply.ok(data);
        });
        // The stamps page of the user named in "i", who must be the one signed in.
        backend.route("prize.example/", request -> {
            String uid = prizeUser(request);
            if (request.user == null || !request.user.id.equals(uid)) {
                return Backend.Reply.status(401);
            }
            String page = "<html><head><title>Stamps</title></head><body>Stamps of " + request.user.name
                    + "</body></html>";
            return new Backend.Reply(200, "text/html", page.getBytes(StandardCharsets.UTF_8));
        });
        // A watched reward ad: "scret" is "adid,uid,timestamp" under the user's key.
        backend.route("prize.example/api/luckdraw/check", request -> {
            String uid = prizeUser(request);
            String[] claim = decrypt(request.json().getString("scret"), Des.userKey(uid)).split(",");
            return claim.length == 3 && claim[1].equals(uid) ? Backend.Reply.ok(null) : Backend.Reply.status(403);
        });
    }

    /**
     * The "uid" of the prize pages' "i". The app appends its Base64 unescaped, so a '+' arrives
     * as a space.
     */
    private static String prizeUser(Backend.Request request) throws Exception {
        String i = request.query.get("i").replace(' ', '+');
        return JSON.parseObject(decrypt(i, PRIZE_KEY)).getString("uid");
    }

    /** The prize host's codec: Base64 of DES with the key's first 8 characters. */
    static String decrypt(String base64, String key) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : Base64.getDecoder().decode(base64)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return Des.decrypt(hex.toString(), key.substring(0, 8));
    }
}
