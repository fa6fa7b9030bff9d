/*
 * Part of the backend stand-in: the start of the app — device login, the user, the config and
 * the update check.
 */
package com.mivivel.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

final class StartApi {

    private StartApi() {
    }

    static void register(Backend backend) {
        // A device logs in: a new user with a new token pair.
        backend.route("/User/login", request -> {
            Backend.User user = backend.newUser();
            user.accessToken = UUID.randomUUID().toString();
            JSONObject data = new JSONObject(true);
            data.put("accessToken", user.accessToken);
            data.put("tokenType", user.tokenType);
            return Backend.Reply.ok(data);
        });
        backend.route("/User/info", request -> {
            Backend.User user = request.user;
            if (user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject data = new JSONObject(true);
            data.put("name", user.name);
            data.put("id", user.id);
            data.put("etm", user.vipEnd);
            synchronized (backend) {
                data.put("goldBalance", SelfMadeApi.balance(user, SelfMadeApi.GOLD));
                data.put("goldTotal", SelfMadeApi.total(user, SelfMadeApi.GOLD));
                data.put("diamondBalance", SelfMadeApi.balance(user, SelfMadeApi.DIAMONDS));
                data.put("diamondTotal", SelfMadeApi.total(user, SelfMadeApi.DIAMONDS));
            }
            return Backend.Reply.ok(data);
        });
        backend.route("/User/logout", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            synchronized (backend) {
                request.user.deregistered = true;
            }
            return Backend.Reply.ok(null);
        });
        backend.route("/config/ConfigInfo", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject config = (JSONObject) backend.seed.getJSONObject("config").clone();
            // The speech keys travel DES-encrypted with the user's key.
            config.put("bdyy", Des.encrypt(backend.seed.getJSONObject("speechKeys").toJSONString(),
                    Des.userKey(request.user.id)));
            return Backend.Reply.ok(config);
        });
        // Newer versions answer their details; the app's own version ("av") gets none: the main
        // screen's host says so with an empty text, the Mine tab's host with no data at all.
        backend.route("/config/update", request -> {
            JSONObject latest = backend.seed.getJSONObject("latestVersion");
            if (compareVersions(latest.getString("version"), request.query.get("av")) <= 0) {
                return Backend.Reply.envelope(0, "This is the latest version",
                        "app.example".equals(request.host) ? "" : null);
            }
            return Backend.Reply.envelope(0, latest.getString("message"), latest);
        });
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
