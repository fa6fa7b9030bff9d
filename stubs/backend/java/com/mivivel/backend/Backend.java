/*
 * Stand-in for the app's backend: one small HTTP server for every *.example host the app names
 * (and the speech REST API it calls), keeping its state in memory, seeded from backend-seed.json.
 * The app reaches it through the "mivivel.backend" system property (see NetWorkUtil.toBackend),
 * which sends "https://<host>/<path>" to "<backend>/<host>/<path>".
 */
package com.mivivel.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Backend {

    public static final String PROPERTY = "mivivel.backend";

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    /** The seed data: config, plans, categories, ... */
    final JSONObject seed;
    final List<User> users = new ArrayList<>();
    /** Every request received, as "host/path", in order. */
    public final List<String> requests = new ArrayList<>();
    /** The SMS codes issued (/user/GetSMSCode), by phone. */
    final Map<String, String> smsCodes = new HashMap<>();
    /** The VIP orders created (/user/UnifiedOrder), in order; nothing here pays them. */
    public final List<VipOrder> vipOrders = new ArrayList<>();
    /** The text of every report received (/user/Question, /yinyu/complaint), in order. */
    public final List<String> questions = new ArrayList<>();
    /** The event reports received, decrypted: {event_id, event_data, device}. */
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());
    /** The chat messages reported sent (/api/chat-send-message), out of their envelope, in order. */
    public final List<JSONObject> chatMessages = Collections.synchronizedList(new ArrayList<>());
    /** The self-made voice packages made (/voice/homemade/create), in order. */
    public final List<SelfMadePackage> selfMadePackages = new ArrayList<>();
    /** The dub orders published (/voice/custommade/publish), in order; nothing here pays them. */
    public final List<Order> orders = new ArrayList<>();

    private Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend-seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        StartApi.register(this);
        AdApi.register(this);
        VoicePackageApi.register(this);
        MineVoiceApi.register(this);
        SpeechApi.register(this);
        VipApi.register(this);
        SelfMadeApi.register(this);
        OrderApi.register(this);
        MineApi.register(this);
        HomeApi.register(this);
        FateApi.register(this);
        ChatApi.register(this);
    }

    /**
     * Starts the stand-in on a free port and points the app at it.
     */
    public static Backend start() throws IOException {
        return start(0);
    }

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        System.setProperty(PROPERTY, backend.url());
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Stops the stand-in. The app stays pointed at its address, so a request still under way
     * fails here instead of going out to the hosts as written.
     */
    public void stop() {
        server.stop(0);
    }

    /**
     * Serves the backend until the process ends: {@code Backend [port]}.
     */
    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("backend stand-in at " + backend.url());
    }

    /**
     * Answers POSTs to path on every host, or on one host when key is "host/path".
     */
    void route(String key, Handler handler) {
        routes.put(key, handler);
    }

    /**
     * Makes the stand-in offer this version as the newest (the seed offers the app's own).
     */
    public void setLatestVersion(String version) {
        seed.getJSONObject("latestVersion").put("version", version);
    }

    /**
     * Holds the answers to this path (as "/voice/category") until the returned latch is counted
     * down, at most 20 s, as a slow network would.
     */
    public CountDownLatch hold(String path) {
        CountDownLatch latch = new CountDownLatch(1);
        held.put(path, latch);
        return latch;
    }

    /**
     * Makes the stand-in's config name this ad network (the seed names 1, Pangle).
     */
    public void setAdConfig(int adConfig) {
        seed.getJSONObject("config").put("adConfig", adConfig);
    }

    /**
     * Puts the stand-in's config in audit mode (1), as while a store reviews the app; the seed
     * has 0.
     */
    public void setAuditMode(int auditMode) {
        seed.getJSONObject("config").put("AuditMode", auditMode);
    }

    public synchronized User user(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Someone else sent this self-made voice: a view of its package, earning its maker.
     */
    public synchronized void voiceSent(int voiceId) {
        SelfMadeApi.sent(this, voiceId);
    }

    /**
     * The reviewers refuse this self-made voice; its maker may then delete it.
     */
    public synchronized void refuseVoice(int voiceId) {
        SelfMadeApi.voice(this, voiceId).status = 2;
    }

    /**
     * The payment service reports this dub order paid: it opens to dubbers.
     */
    public synchronized void payOrder(int orderId) {
        OrderApi.order(this, orderId).paid = true;
    }

    /**
     * Customer service pays the user that much of their balance (1 gold, 2 diamonds).
     */
    public synchronized void cashOut(String userId, int costType, int amount) {
        SelfMadeApi.cashOut(user(userId), costType, amount);
    }

    /**
     * The code last sent to this phone, as the phone's owner reads it from the SMS.
     */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized User userByToken(String authorization) {
        for (User user : users) {
            if (authorization != null && authorization.equals(user.tokenType + " " + user.accessToken)) {
                return user;
            }
        }
        return null;
    }

    synchronized User newUser() {
        User user = new User(String.valueOf(10000001 + users.size()));
        users.add(user);
        return user;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().substring(1).split("/", 2);
        Request request = new Request(parts[0], "/" + (parts.length > 1 ? parts[1] : ""),
                query(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders().getFirst("Authorization"),
                exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes());
        synchronized (this) {
            requests.add(request.host + request.path);
            request.user = userByToken(request.authorization);
        }
        CountDownLatch latch = held.get(request.path);
        if (latch != null) {
            try {
                latch.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Handler handler = routes.get(request.host + request.path);
        if (handler == null) {
            handler = routes.get(request.path);
        }
        Reply reply;
        try {
            reply = handler == null ? Reply.status(404) : handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static class User {
        public final String id;
        public String name;
        public String accessToken;
        public String tokenType = "Bearer";
        /** VIP end, seconds since the epoch; 0 when never VIP. */
        public long vipEnd;
        /** The phone the user signed in with by SMS; null until then. */
        public String phone;
        /** The user deregistered the account (/User/logout): its phone logs in no more. */
        public boolean deregistered;
        /** The voices the user uploaded (/voice/upload-audio): each one's vn, cn and pn. */
        public final List<JSONObject> uploads = new ArrayList<>();
        /** Earnings (/voice/homemade/voicepackage-cost) and cash-outs (/voice/extract-record), in order. */
        public final List<Trade> earnings = new ArrayList<>();
        public final List<Trade> cashOuts = new ArrayList<>();

        User(String id) {
            this.id = id;
            this.name = "User" + id;
        }
    }

    /** A VIP order: who ordered which plan, paying how (1 Alipay, 0 WeChat). */
    public static class VipOrder {
        public final String no;
        public final String userId;
        public final int planId;
        public final int type;

        VipOrder(String no, String userId, int planId, int type) {
            this.no = no;
            this.userId = userId;
            this.planId = planId;
            this.type = type;
        }
    }

    /** A self-made voice package; Status 1 (open) once its cover and every voice's file are in. */
    public static class SelfMadePackage {
        public final int id;
        public final String userId;
        public final String title;
        public final int categoryId;
        public byte[] cover;
        public int views;
        public final List<SelfMadeVoice> voices = new ArrayList<>();

        SelfMadePackage(int id, String userId, String title, int categoryId) {
            this.id = id;
            this.userId = userId;
            this.title = title;
            this.categoryId = categoryId;
        }
    }

    /** A voice of a self-made package: Status 1 open, 2 refused by the reviewers. */
    public static class SelfMadeVoice {
        public final int id;
        public final String title;
        public final int playTime;
        public int status = 1;
        /** The uploaded MP3; null until then. */
        public byte[] file;

        SelfMadeVoice(int id, String title, int playTime) {
            this.id = id;
            this.title = title;
            this.playTime = playTime;
        }
    }

    /** A dub order: the lines its buyer wants dubbed, for Cost; open to dubbers once paid. */
    public static class Order {
        public final int id;
        public final String userId;
        public final String title;
        public final String content;
        public final String cost;
        public final List<OrderVoice> lines = new ArrayList<>();
        public final List<Application> applications = new ArrayList<>();
        public boolean paid;
        public byte[] cover;

        Order(int id, String userId, String title, String content, String cost) {
            this.id = id;
            this.userId = userId;
            this.title = title;
            this.content = content;
            this.cost = cost;
        }
    }

    /** A dubber's voices for an order: Status 0 waiting, 1 accepted, 2 rejected. */
    public static class Application {
        public final String userId;
        public final long time;
        public final List<OrderVoice> voices = new ArrayList<>();
        public int status;

        Application(String userId, long time) {
            this.userId = userId;
            this.time = time;
        }
    }

    /** A line an order asks for, or a dubber's voice for one, with its MP3 once uploaded. */
    public static class OrderVoice {
        public final int id;
        public final String title;
        public final int playTime;
        public byte[] file;

        OrderVoice(int id, String title, int playTime) {
            this.id = id;
            this.title = title;
            this.playTime = playTime;
        }
    }

    /** A change of a user's balance: CostType 1 gold, 2 diamonds; Balance after it. */
    public static class Trade {
        public final int id;
        public final int costType;
        public final int cost;
        public final int balance;
        public final String name;
        public final String createTime;

        Trade(int id, int costType, int cost, int balance, String name, String createTime) {
            this.id = id;
            this.costType = costType;
            this.cost = cost;
            this.balance = balance;
            this.name = name;
            this.createTime = createTime;
        }
    }

    static class Request {
        final String host;
        final String path;
        final Map<String, String> query;
        final String authorization;
        final String contentType;
        final byte[] body;
        User user;

        Request(String host, String path, Map<String, String> query, String authorization,
                String contentType, byte[] body) {
            this.host = host;
            this.path = path;
            this.query = query;
            this.authorization = authorization;
            this.contentType = contentType;
            this.body = body;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body; an empty object when there is none. */
        JSONObject json() {
            String text = text().trim();
            return text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        }

        /** The text fields of a multipart body. */
        Map<String, String> fields() {
            Map<String, String> fields = new LinkedHashMap<>();
            for (Part part : parts()) {
                if (part.fileName == null) {
                    fields.put(part.name, new String(part.content, StandardCharsets.UTF_8));
                }
            }
            return fields;
        }

        /** The files of a multipart body, by field name. */
        Map<String, Part> files() {
            Map<String, Part> files = new LinkedHashMap<>();
            for (Part part : parts()) {
                if (part.fileName != null) {
                    files.put(part.name, part);
                }
            }
            return files;
        }

        private List<Part> parts() {
            List<Part> parts = new ArrayList<>();
            int at = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (at < 0) {
                return parts;
            }
            byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", ""))
                    .getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headersStart = start + boundary.length + 2;
                int next = indexOf(body, boundary, headersStart);
                if (next < 0) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                parts.add(new Part(attribute(headers, "name"), attribute(headers, "filename"), content));
                start = next;
            }
            return parts;
        }

        private static String attribute(String headers, String name) {
            int at = headers.indexOf(" " + name + "=\"");
            if (at < 0) {
                at = headers.indexOf(";" + name + "=\"");
            }
            if (at < 0) {
                return null;
            }
            int from = at + name.length() + 3;
            return headers.substring(from, headers.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                int j = 0;
                while (j < pattern.length && data[i + j] == pattern[j]) {
                    j++;
                }
                if (j == pattern.length) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** A part of a multipart body. */
    public static class Part {
        public final String name;
        public final String fileName;
        public final byte[] content;

        Part(String name, String fileName, byte[] content) {
            this.name = name;
            this.fileName = fileName;
            this.content = content;
        }
    }

    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }

        /** The app's envelope: {"error", "message", "data"}. */
        static Reply envelope(int error, String message, Object data) {
            JSONObject json = new JSONObject(true);
            json.put("error", error);
            json.put("message", message);
            json.put("data", data);
            return new Reply(200, "application/json", json.toJSONString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(Object data) {
            return envelope(0, "ok", data);
        }

        /** The answer to a request that needs a signed-in user and has none. */
        static Reply unknownUser() {
            return envelope(1, "unknown user", null);
        }
    }
}
