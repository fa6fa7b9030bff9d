/*
 * Part of the backend stand-in: self-made voice packages, their uploads, views and earnings, and voice tracking.
 */
package com.mivivel.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class SelfMadeApi {

    private static final int PACKAGE_PAGE = 9;
    /** What a view of a self-made package earns its maker. */
    static final int DIAMONDS_PER_VIEW = 1;
    static final int GOLD = 1;
    static final int DIAMONDS = 2;

    private SelfMadeApi() {
    }

    static void register(Backend backend) {
        // The track codes handed out (/voice/track/activate), by code: the user's id.
        Map<String, String> trackCodes = new HashMap<>();
        int[] lastVoiceId = {0};

        // The user's packages, newest first, after LastId (0: from the newest); each item's LastId
        // is where the next page starts.
        backend.route("api.voiceapp.example/voice/homemade/voicepackage", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            int lastId = request.json().getIntValue("LastId");
            JSONArray page = new JSONArray();
            synchronized (backend) {
                for (int i = backend.selfMadePackages.size() - 1; i >= 0 && page.size() < PACKAGE_PAGE; i--) {
                    Backend.SelfMadePackage pack = backend.selfMadePackages.get(i);
                    if (pack.userId.equals(request.user.id) && (lastId == 0 || pack.id < lastId)) {
                        JSONObject item = new JSONObject(true);
                        item.put("Id", pack.id);
                        item.put("Status", status(pack));
                        item.put("Title", pack.title);
                        item.put("ImgUrl", coverUrl(pack));
                        item.put("CategoryId", pack.categoryId);
                        item.put("PackageCount", pack.voices.size());
                        page.add(item);
                    }
                }
            }
            for (Object item : page) {
                ((JSONObject) item).put("LastId", ((JSONObject) page.get(page.size() - 1)).get("Id"));
            }
            return Backend.Reply.ok(page);
        });
        backend.route("api.voiceapp.example/voice/homemade/voice", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONArray voices = new JSONArray();
            synchronized (backend) {
                Backend.SelfMadePackage pack = find(backend, request.json().getIntValue("vpid"));
                if (pack == null || !pack.userId.equals(request.user.id)) {
                    return Backend.Reply.envelope(1, "no such voice package", null);
                }
                for (Backend.SelfMadeVoice voice : pack.voices) {
                    JSONObject item = new JSONObject(true);
                    item.put("Id", voice.id);
                    item.put("CodeName", codeName(voice.title));
                    item.put("FileSize", voice.file == null ? 0 : voice.file.length / 1024);
                    item.put("Title", voice.title);
                    item.put("Status", voice.file == null ? 0 : voice.status);
                    item.put("SourceUrl", voice.file == null ? null : "/selfmade/" + voice.id + ".mp3");
                    item.put("PlayTime", voice.playTime);
                    voices.add(item);
                }
            }
            return Backend.Reply.ok(voices);
        });
        backend.route("api.voiceapp.example/voice/homemade/voice/delete", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            synchronized (backend) {
                Backend.SelfMadeVoice voice = voice(backend, request.json().getIntValue("vid"));
                Backend.SelfMadePackage pack = voice == null ? null : packageOf(backend, voice);
                if (pack == null || !pack.userId.equals(request.user.id)) {
                    return Backend.Reply.envelope(1, "no such voice", null);
                }
                pack.voices.remove(voice);
            }
            return Backend.Reply.ok(null);
        });
        // A new package (or, with "id", more voices for one of the user's): the ids of its voices
        // by CodeName, the MD5 of the title, for the uploads that follow. PublishVoice: the ids of
        // the user's own order voices that go into it as they are, with their files.
        backend.route("api.voiceapp.example/voice/homemade/create", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject body = request.json();
            JSONArray titles = body.getJSONArray("Voice");
            if (body.getString("Title") == null || body.getString("Title").isEmpty() || titles == null) {
                return Backend.Reply.envelope(1, "a voice package needs a title and voices", null);
            }
            JSONObject answer = new JSONObject(true);
            JSONArray voices = new JSONArray();
            synchronized (backend) {
                JSONArray keptIds = body.getJSONArray("PublishVoice");
                List<Backend.OrderVoice> kept = new ArrayList<>();
                for (int i = 0; keptIds != null && i < keptIds.size(); i++) {
                    kept.add(OrderApi.voice(backend, request.user.id, keptIds.getIntValue(i)));
                }
                if (kept.contains(null)) {
                    return Backend.Reply.envelope(1, "no such order voice", null);
                }
                Backend.SelfMadePackage pack = find(backend, body.getIntValue("id"));
                if (pack == null) {
                    pack = new Backend.SelfMadePackage(backend.selfMadePackages.size() + 1, request.user.id, body.getString("Title"),
                            body.getIntValue("CategoryId"));
                    backend.selfMadePackages.add(pack);
                } else if (!pack.userId.equals(request.user.id)) {
                    return Backend.Reply.envelope(1, "no such voice package", null);
                }
                for (Backend.OrderVoice own : kept) {
                    Backend.SelfMadeVoice voice = new Backend.SelfMadeVoice(++lastVoiceId[0], own.title, own.playTime);
                    voice.file = own.file;
                    pack.voices.add(voice);
                }
                for (int i = 0; i < titles.size(); i++) {
                    JSONObject title = titles.getJSONObject(i);
                    Backend.SelfMadeVoice voice = new Backend.SelfMadeVoice(++lastVoiceId[0], title.getString("Title"), title.getIntValue("PlayTime"));
                    pack.voices.add(voice);
                    JSONObject item = new JSONObject(true);
                    item.put("CodeName", codeName(voice.title));
                    item.put("id", voice.id);
                    voices.add(item);
                }
                answer.put("id", pack.id);
            }
            answer.put("Voice", voices);
            return Backend.Reply.ok(answer);
        });
        // restype 1: the cover of package resid; 2: the file of voice resid of package vpid.
        backend.route("api.voiceapp.example/voice/upload", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            Map<String, String> fields = request.fields();
            Backend.Part file = request.files().get("file");
            int resId = Integer.parseInt(fields.get("resid"));
            synchronized (backend) {
                Backend.SelfMadePackage pack = find(backend, Integer.parseInt(fields.get("vpid")));
                if (file == null || pack == null || !pack.userId.equals(request.user.id)) {
                    return Backend.Reply.envelope(1, "no such voice package", null);
                }
                if ("1".equals(fields.get("restype")) && resId == pack.id) {
                    pack.cover = file.content;
                    return Backend.Reply.ok(coverUrl(pack));
                }
                Backend.SelfMadeVoice voice = voice(backend, resId);
                if (!"2".equals(fields.get("restype")) || voice == null || packageOf(backend, voice) != pack) {
                    return Backend.Reply.envelope(1, "no such voice", null);
                }
                voice.file = file.content;
                return Backend.Reply.ok("/selfmade/" + voice.id + ".mp3");
            }
        });
        backend.route("api.voiceapp.example/voice/track/activate", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject answer = new JSONObject();
            answer.put("TrackCode", UUID.randomUUID().toString());
            synchronized (trackCodes) {
                trackCodes.put(answer.getString("TrackCode"), request.user.id);
            }
            return Backend.Reply.ok(answer);
        });
        // A voice sent under a track code; a self-made voice sent by another user is a view.
        backend.route("api.voiceapp.example/voice/track/activate-callback", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject body = request.json();
            synchronized (trackCodes) {
                if (!request.user.id.equals(trackCodes.get(body.getString("TrackCode")))) {
                    return Backend.Reply.envelope(1, "unknown track code", null);
                }
            }
            synchronized (backend) {
                Backend.SelfMadeVoice voice = voice(backend, body.getIntValue("VoiceId"));
                if (voice != null && !packageOf(backend, voice).userId.equals(request.user.id)) {
                    sent(backend, voice.id);
                }
            }
            return Backend.Reply.ok(null);
        });
        backend.route("api.example/voice/homemade/voicepackage-view-cost", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONArray answer = new JSONArray();
            synchronized (backend) {
                for (Backend.SelfMadePackage pack : backend.selfMadePackages) {
                    if (pack.userId.equals(request.user.id)) {
                        JSONObject item = new JSONObject(true);
                        item.put("Id", pack.id);
                        item.put("Title", pack.title);
                        item.put("ImgUrl", coverUrl(pack));
                        item.put("Views", pack.views);
                        item.put("Cost", pack.views * DIAMONDS_PER_VIEW);
                        answer.add(item);
                    }
                }
            }
            return Backend.Reply.ok(answer);
        });
        backend.route("api.example/voice/homemade/voicepackage-cost", request -> request.user == null
                ? Backend.Reply.unknownUser() : Backend.Reply.ok(trades(backend, request.user.earnings)));
        backend.route("api.example/voice/extract-record", request -> request.user == null
                ? Backend.Reply.unknownUser() : Backend.Reply.ok(trades(backend, request.user.cashOuts)));
    }

    /** Called with the backend locked. */
    static void sent(Backend backend, int voiceId) {
        Backend.SelfMadePackage pack = packageOf(backend, voice(backend, voiceId));
        pack.views++;
        Backend.User maker = backend.user(pack.userId);
        maker.earnings.add(trade(maker, DIAMONDS, DIAMONDS_PER_VIEW, balance(maker, DIAMONDS) + DIAMONDS_PER_VIEW,
                pack.title));
    }

    /** Called with the backend locked. */
    static void earn(Backend.User user, int costType, int amount, String name) {
        user.earnings.add(trade(user, costType, amount, balance(user, costType) + amount, name));
    }

    /** Called with the backend locked. */
    static void cashOut(Backend.User user, int costType, int amount) {
        user.cashOuts.add(trade(user, costType, amount, balance(user, costType) - amount, "cash-out"));
    }

    static int total(Backend.User user, int costType) {
        int total = 0;
        for (Backend.Trade trade : user.earnings) {
            total += trade.costType == costType ? trade.cost : 0;
        }
        return total;
    }

    static int balance(Backend.User user, int costType) {
        int balance = total(user, costType);
        for (Backend.Trade trade : user.cashOuts) {
            balance -= trade.costType == costType ? trade.cost : 0;
        }
        return balance;
    }

    private static Backend.Trade trade(Backend.User user, int costType, int cost, int balance, String name) {
        return new Backend.Trade(user.earnings.size() + user.cashOuts.size() + 1, costType, cost, balance, name,
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    }

    /** The trades, newest first. */
    private static JSONArray trades(Backend backend, List<Backend.Trade> trades) {
        JSONArray answer = new JSONArray();
        synchronized (backend) {
            for (int i = trades.size() - 1; i >= 0; i--) {
                Backend.Trade trade = trades.get(i);
                JSONObject item = new JSONObject(true);
                item.put("Id", trade.id);
                item.put("CostType", trade.costType);
                item.put("Cost", trade.cost);
                item.put("Balance", trade.balance);
                item.put("Name", trade.name);
                item.put("CreateTime", trade.createTime);
                answer.add(item);
            }
        }
        return answer;
    }

    /** 1 (open) once the cover and every voice's file are in, else 0. */
    private static int status(Backend.SelfMadePackage pack) {
        for (Backend.SelfMadeVoice voice : pack.voices) {
            if (voice.file == null) {
                return 0;
            }
        }
        return pack.cover == null ? 0 : 1;
    }

    private static String coverUrl(Backend.SelfMadePackage pack) {
        return pack.cover == null ? null : "/selfmade/" + pack.id + ".jpg";
    }

    private static Backend.SelfMadePackage find(Backend backend, int id) {
        for (Backend.SelfMadePackage pack : backend.selfMadePackages) {
            if (pack.id == id) {
                return pack;
            }
        }
        return null;
    }

    static Backend.SelfMadeVoice voice(Backend backend, int id) {
        for (Backend.SelfMadePackage pack : backend.selfMadePackages) {
            for (Backend.SelfMadeVoice voice : pack.voices) {
                if (voice.id == id) {
                    return voice;
                }
            }
        }
        return null;
    }

    private static Backend.SelfMadePackage packageOf(Backend backend, Backend.SelfMadeVoice voice) {
        for (Backend.SelfMadePackage pack : backend.selfMadePackages) {
            if (pack.voices.contains(voice)) {
                return pack;
            }
        }
        return null;
    }

    /** The app names a voice by the MD5 of its title, in lower-case hex. */
    static String codeName(String title) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(title.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }
}
