/*
 * Part of the backend stand-in: dub orders: publishing, paying, applying, accepting.
 */
package com.mivivel.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

final class OrderApi {

    private static final String HOST = "voice-api.example";
    /** How long after applying a dubber's voices stay open to the buyer. */
    private static final long KEPT_FOR = 7L * 24 * 3600 * 1000;

    private OrderApi() {
    }

    static void register(Backend backend) {
        int[] lastVoiceId = {0};

        // A new order with its wanted lines; a title already taken answers error 2.
        backend.route(HOST + "/voice/custommade/publish", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject body = request.json();
            JSONArray lines = body.getJSONArray("Voice");
            String title = body.getString("Title");
            if (title == null || title.isEmpty() || lines == null || lines.isEmpty()) {
                return Backend.Reply.envelope(1, "an order needs a title and lines", null);
            }
            JSONObject answer = new JSONObject(true);
            JSONArray voices = new JSONArray();
            synchronized (backend) {
                for (Backend.Order order : backend.orders) {
                    if (order.title.equals(title)) {
                        return Backend.Reply.envelope(2, "the title is taken", null);
                    }
                }
                Backend.Order order = new Backend.Order(backend.orders.size() + 1, request.user.id, title,
                        body.getString("Content"), body.getString("Cost"));
                for (int i = 0; i < lines.size(); i++) {
                    Backend.OrderVoice line = new Backend.OrderVoice(++lastVoiceId[0], lines.getJSONObject(i).getString("Title"), 0);
                    order.lines.add(line);
                    voices.add(resource(line));
                }
                backend.orders.add(order);
                answer.put("id", order.id);
            }
            answer.put("Voice", voices);
            return Backend.Reply.ok(answer);
        });
        // A payment order for the buyer's unpaid order; it stays unpaid, as no payment service
        // ever reports back here.
        backend.route("/user/UnifiedOrderVoice", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject body = request.json();
            Backend.Order order;
            synchronized (backend) {
                order = order(backend, body.getIntValue("id"));
            }
            if (order == null || !order.userId.equals(request.user.id) || order.paid) {
                return Backend.Reply.envelope(1, "no such unpaid order", null);
            }
            return Backend.Reply.ok(VipApi.payment("D" + order.id, order.cost, order.title, body.getIntValue("ty")));
        });
        // Type 2: the user's own orders; else the paid orders of others still open.
        backend.route(HOST + "/voice/custommade/publish-list", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            boolean mine = request.json().getIntValue("Type") == 2;
            JSONArray answer = new JSONArray();
            synchronized (backend) {
                for (int i = backend.orders.size() - 1; i >= 0; i--) {
                    Backend.Order order = backend.orders.get(i);
                    if (mine ? order.userId.equals(request.user.id)
                            : order.paid && !completed(order) && !order.userId.equals(request.user.id)) {
                        JSONObject item = new JSONObject(true);
                        item.put("Id", order.id);
                        item.put("CategoryId", 0);
                        item.put("Title", order.title);
                        item.put("Cost", order.cost);
                        item.put("Content", order.content);
                        item.put("ImgUrl", coverUrl(order));
                        item.put("Status", order.paid ? 1 : 0);
                        answer.add(item);
                    }
                }
            }
            return Backend.Reply.ok(answer);
        });
        // The applications to one of the buyer's orders, but those rejected.
        backend.route(HOST + "/voice/custommade/publish-detail", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONArray answer = new JSONArray();
            synchronized (backend) {
                Backend.Order order = order(backend, request.json().getIntValue("vpid"));
                if (order == null || !order.userId.equals(request.user.id)) {
                    return Backend.Reply.envelope(1, "no such order", null);
                }
                for (Backend.Application application : order.applications) {
                    if (application.status != 2) {
                        JSONObject item = new JSONObject(true);
                        item.put("Id", order.applications.indexOf(application) + 1);
                        item.put("UserId", Integer.parseInt(application.userId));
                        item.put("PackageId", order.id);
                        item.put("ImgUrl", coverUrl(order));
                        item.put("Title", order.title);
                        item.put("ExpiredTime", expiry(application));
                        item.put("Status", application.status);
                        item.put("Expired", expired(application));
                        answer.add(item);
                    }
                }
            }
            return Backend.Reply.ok(answer);
        });
        // The user's applications (to order vpid only, when given), newest first.
        backend.route(HOST + "/voice/custommade/order-list", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            int vpid = request.json().getIntValue("vpid");
            JSONArray answer = new JSONArray();
            synchronized (backend) {
                for (int i = backend.orders.size() - 1; i >= 0; i--) {
                    Backend.Order order = backend.orders.get(i);
                    Backend.Application application = application(order, request.user.id);
                    if (application != null && (vpid == 0 || vpid == order.id)) {
                        JSONObject item = new JSONObject(true);
                        item.put("id", order.id);
                        item.put("ImgUrl", coverUrl(order));
                        item.put("Title", order.title);
                        item.put("Content", order.content);
                        item.put("CategoryId", 0);
                        item.put("PackageCount", order.lines.size());
                        item.put("Status", application.status);
                        item.put("Tip", application.status == 1 ? "The buyer accepted your voices." : "");
                        item.put("Expired", expired(application));
                        item.put("ExpiredTime", expiry(application));
                        answer.add(item);
                    }
                }
            }
            return Backend.Reply.ok(answer);
        });
        // The voices of user uid's application, for the order's buyer or that user.
        backend.route(HOST + "/voice/custommade/order-detail", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject body = request.json();
            JSONArray answer = new JSONArray();
            synchronized (backend) {
                Backend.Order order = order(backend, body.getIntValue("vpid"));
                String uid = body.getString("uid");
                Backend.Application application = order == null ? null : application(order, uid);
                if (application == null || !(order.userId.equals(request.user.id) || uid.equals(request.user.id))) {
                    return Backend.Reply.envelope(1, "no such application", null);
                }
                for (Backend.OrderVoice voice : application.voices) {
                    JSONObject item = new JSONObject(true);
                    item.put("Id", voice.id);
                    item.put("CodeName", SelfMadeApi.codeName(voice.title));
                    item.put("FileSize", voice.file == null ? 0 : voice.file.length / 1024);
                    item.put("Title", voice.title);
                    item.put("Status", 1);
                    item.put("SourceUrl", voice.file == null ? null : "https://" + HOST + "/custommade/voice?id=" + voice.id);
                    item.put("PlayTime", voice.playTime);
                    answer.add(item);
                }
            }
            return Backend.Reply.ok(answer);
        });
        // The lines of an open order, for a dubber; a completed order answers error 3.
        backend.route(HOST + "/voice/custommade/publish-voice", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONArray answer = new JSONArray();
            synchronized (backend) {
                Backend.Order order = order(backend, request.json().getIntValue("vpid"));
                if (order == null || !order.paid) {
                    return Backend.Reply.envelope(1, "no such order", null);
                }
                if (completed(order)) {
                    return Backend.Reply.envelope(3, "the order is completed", null);
                }
                for (Backend.OrderVoice line : order.lines) {
                    JSONObject item = new JSONObject(true);
                    item.put("Id", line.id);
                    item.put("CodeName", SelfMadeApi.codeName(line.title));
                    item.put("Title", line.title);
                    answer.add(item);
                }
            }
            return Backend.Reply.ok(answer);
        });
        // An application with its voices; their ids by CodeName, for the uploads that follow.
        backend.route(HOST + "/voice/custommade/create-order", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject body = request.json();
            JSONArray titles = body.getJSONArray("Voice");
            JSONObject answer = new JSONObject(true);
            JSONArray voices = new JSONArray();
            synchronized (backend) {
                Backend.Order order = order(backend, body.getIntValue("PackageId"));
                if (order == null || !order.paid || order.userId.equals(request.user.id) || titles == null) {
                    return Backend.Reply.envelope(1, "no such order", null);
                }
                if (completed(order)) {
                    return Backend.Reply.envelope(3, "the order is completed", null);
                }
                if (application(order, request.user.id) != null) {
                    return Backend.Reply.envelope(1, "you have applied to this order", null);
                }
                Backend.Application application = new Backend.Application(request.user.id, System.currentTimeMillis());
                for (int i = 0; i < titles.size(); i++) {
                    JSONObject title = titles.getJSONObject(i);
                    Backend.OrderVoice voice = new Backend.OrderVoice(++lastVoiceId[0], title.getString("Title"),
                            title.getIntValue("PlayTime"));
                    application.voices.add(voice);
                    voices.add(resource(voice));
                }
                order.applications.add(application);
                answer.put("id", order.id);
            }
            answer.put("Voice", voices);
            return Backend.Reply.ok(answer);
        });
        // restype 1: the cover of the buyer's order resid; 2: the file of the user's voice resid
        // for order vpid.
        backend.route(HOST + "/voice/upload", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            Map<String, String> fields = request.fields();
            Backend.Part file = request.files().get("file");
            int resId = Integer.parseInt(fields.get("resid"));
            synchronized (backend) {
                Backend.Order order = order(backend, Integer.parseInt(fields.get("vpid")));
                if (file == null || order == null) {
                    return Backend.Reply.envelope(1, "no such order", null);
                }
                if ("1".equals(fields.get("restype")) && resId == order.id && order.userId.equals(request.user.id)) {
                    order.cover = file.content;
                    return Backend.Reply.ok(coverUrl(order));
                }
                Backend.Application application = application(order, request.user.id);
                if (application != null) {
                    for (Backend.OrderVoice voice : application.voices) {
                        if (voice.id == resId) {
                            voice.file = file.content;
                            return Backend.Reply.ok("https://" + HOST + "/custommade/voice?id=" + voice.id);
                        }
                    }
                }
                return Backend.Reply.envelope(1, "no such voice", null);
            }
        });
        backend.route(HOST + "/custommade/voice", request -> {
            int id = Integer.parseInt(request.query.get("id"));
            synchronized (backend) {
                for (Backend.Order order : backend.orders) {
                    for (Backend.Application application : order.applications) {
                        for (Backend.OrderVoice voice : application.voices) {
                            if (voice.id == id && voice.file != null) {
                                return new Backend.Reply(200, "audio/mpeg", voice.file);
                            }
                        }
                    }
                }
            }
            return Backend.Reply.status(404);
        });
        // The buyer accepts (1) or rejects (2) user uid's application; accepted, it earns the
        // dubber the order's price in gold.
        backend.route(HOST + "/voice/custommade/order-update", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject body = request.json();
            int status = body.getIntValue("status");
            synchronized (backend) {
                Backend.Order order = order(backend, body.getIntValue("vpid"));
                Backend.Application application = order == null ? null : application(order, body.getString("uid"));
                if (application == null || !order.userId.equals(request.user.id) || (status != 1 && status != 2)) {
                    return Backend.Reply.envelope(1, "no such application", null);
                }
                if (status == 1 && application.status != 1) {
                    SelfMadeApi.earn(backend.user(application.userId), SelfMadeApi.GOLD, Integer.parseInt(order.cost), order.title);
                }
                application.status = status;
            }
            return Backend.Reply.ok(null);
        });
    }

    /** Called with the backend locked. */
    static Backend.Order order(Backend backend, int id) {
        for (Backend.Order order : backend.orders) {
            if (order.id == id) {
                return order;
            }
        }
        return null;
    }

    /** The voice with this id of one of the user's applications. Called with the backend locked. */
    static Backend.OrderVoice voice(Backend backend, String userId, int id) {
        return backend.orders.stream().map(order -> application(order, userId)).filter(Objects::nonNull)
                .flatMap(application -> application.voices.stream()).filter(voice -> voice.id == id).findFirst().orElse(null);
    }

    private static Backend.Application application(Backend.Order order, String userId) {
        for (Backend.Application application : order.applications) {
            if (application.userId.equals(userId)) {
                return application;
            }
        }
        return null;
    }

    /** An order is completed once its buyer accepted an application. */
    private static boolean completed(Backend.Order order) {
        return order.applications.stream().anyMatch(application -> application.status == 1);
    }

    private static JSONObject resource(Backend.OrderVoice voice) throws Exception {
        JSONObject item = new JSONObject(true);
        item.put("CodeName", SelfMadeApi.codeName(voice.title));
        item.put("id", voice.id);
        return item;
    }

    private static String coverUrl(Backend.Order order) {
        return order.cover == null ? null : "/custommade/" + order.id + ".jpg";
    }

    private static String expiry(Backend.Application application) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(application.time + KEPT_FOR));
    }

    private static boolean expired(Backend.Application application) {
        return System.currentTimeMillis() > application.time + KEPT_FOR;
    }
}
