/*
 * Part of the backend stand-in: the music-fate feed, its users, gifts and chat.
 */
package com.mivivel.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class FateApi {

    private static final int VOICE_PAGE = 10;
    /** The app's fixed DES key (DesInfoUtil.getKey()), which seals the upload's "query". */
    private static final String QUERY_KEY = "XXXXXXXX";

    private FateApi() {
    }

    static void register(Backend backend) {
        JSONObject seed = backend.seed.getJSONObject("fate");
        // Profiles by user id (the seed's, and each signed-in user's once seen), the voices in the
        // order they came, who liked which voice, and the gifts sent.
        Map<Integer, JSONObject> profiles = new HashMap<>();
        List<JSONObject> voices = new ArrayList<>();
        Map<Integer, Set<Integer>> likes = new HashMap<>();
        List<JSONObject> sentGifts = new ArrayList<>();
        for (Object user : seed.getJSONArray("users")) {
            JSONObject profile = (JSONObject) ((JSONObject) user).clone();
            profile.put("updateStatus", 1);
            profiles.put(profile.getInteger("userId"), profile);
        }
        for (Object seeded : seed.getJSONArray("voices")) {
            JSONObject voice = (JSONObject) ((JSONObject) seeded).clone();
            voice.put("dataKey", UUID.randomUUID().toString());
            String audio = "https://files.example/yinyu/voice/" + voice.get("id") + ".mp3";
            voice.put("audios", audio);
            byte[] tone = VoicePackageApi.tone(voice.getIntValue("playTime"));
            backend.route(audio.substring(8), request -> new Backend.Reply(200, "audio/mpeg", tone));
            voices.add(voice);
        }

        backend.route("/yinyu/userinit", request -> {
            synchronized (profiles) {
                if (request.user == null) {
                    return Backend.Reply.unknownUser();
                }
                profile(profiles, request.user);
                return Backend.Reply.ok(null);
            }
        });
        // UserId: the ids, comma-separated; none (an empty page's) gives an empty list.
        backend.route("/yinyu/userinfo", request -> {
            synchronized (profiles) {
                if (request.user == null) {
                    return Backend.Reply.unknownUser();
                }
                profile(profiles, request.user);
                JSONArray answer = new JSONArray();
                for (String id : request.json().getString("UserId").split(",")) {
                    JSONObject profile = id.isBlank() ? null : profiles.get(Integer.valueOf(id.trim()));
                    if (profile != null) {
                        answer.add(withCounts(profile, voices, likes, sentGifts));
                    }
                }
                return Backend.Reply.ok(answer);
            }
        });
        // Newest first, a page of voices older than LastId (0: from the newest), of the users of
        // one sex (Sex 1 or 2; 0: everyone). Voices still without their audio are left out.
        backend.route("/yinyu/voices", request -> {
            synchronized (profiles) {
                if (request.user == null) {
                    return Backend.Reply.unknownUser();
                }
                JSONObject json = request.json();
                int lastId = json.getIntValue("LastId");
                int sex = json.getIntValue("Sex");
                JSONArray list = new JSONArray();
                for (int i = voices.size() - 1; i >= 0 && list.size() < VOICE_PAGE; i--) {
                    JSONObject voice = voices.get(i);
                    JSONObject owner = profiles.get(voice.getInteger("userId"));
                    if (voice.get("audios") != null && (lastId == 0 || voice.getIntValue("id") < lastId)
                            && (sex == 0 || owner.getIntValue("sex") == sex)) {
                        JSONObject item = (JSONObject) voice.clone();
                        item.put("loveNum", likes.getOrDefault(voice.getInteger("id"), new HashSet<>()).size());
                        list.add(item);
                    }
                }
                JSONObject data = new JSONObject(true);
                data.put("List", list);
                data.put("LastId", list.isEmpty() ? lastId : list.getJSONObject(list.size() - 1).get("id"));
                return Backend.Reply.ok(data);
            }
        });
        // Of these voices (VoiceId), the ones this user likes, as {"<id>": 1}.
        backend.route("/yinyu/love-voice", request -> {
            synchronized (profiles) {
                if (request.user == null) {
                    return Backend.Reply.unknownUser();
                }
                JSONObject answer = new JSONObject(true);
                for (Object id : request.json().getJSONArray("VoiceId")) {
                    if (likes.getOrDefault(Integer.valueOf(id.toString()), new HashSet<>()).contains(userId(request))) {
                        answer.put(id.toString(), 1);
                    }
                }
                return Backend.Reply.ok(answer);
            }
        });
        // DoingType 1 likes the voice (ResourceId), 2 takes the like back.
        backend.route("/yinyu/user-doing", request -> {
            synchronized (profiles) {
                JSONObject json = request.json();
                JSONObject voice = voice(voices, json.getIntValue("ResourceId"), json.getString("DataKey"));
                if (request.user == null || voice == null) {
                    return Backend.Reply.envelope(1, "unknown voice", null);
                }
                Set<Integer> users = likes.computeIfAbsent(voice.getInteger("id"), id -> new HashSet<>());
                if (json.getIntValue("DoingType") == 1) {
                    users.add(userId(request));
                } else {
                    users.remove(userId(request));
                }
                return Backend.Reply.ok(null);
            }
        });
        backend.route("/yinyu/gifts", request -> request.user == null ? Backend.Reply.unknownUser()
                : Backend.Reply.ok(seed.getJSONArray("gifts")));
        backend.route("/yinyu/send-gift", request -> {
            synchronized (profiles) {
                JSONObject json = request.json();
                JSONObject voice = voice(voices, json.getIntValue("VoiceId"), json.getString("DataKey"));
                if (request.user == null || voice == null || voice.getIntValue("userId") != json.getIntValue("ToUser")) {
                    return Backend.Reply.envelope(1, "unknown voice", null);
                }
                JSONObject gift = new JSONObject(true);
                gift.put("GiftId", json.get("GiftId"));
                gift.put("FromUser", userId(request));
                gift.put("ToUser", json.getIntValue("ToUser"));
                gift.put("VoiceId", voice.get("id"));
                sentGifts.add(gift);
                return Backend.Reply.ok(null);
            }
        });
        // Saving the profile marks it filled in (updateStatus 1).
        backend.route("/yinyu/update-userinfo", request -> {
            synchronized (profiles) {
                if (request.user == null) {
                    return Backend.Reply.unknownUser();
                }
                JSONObject json = request.json();
                JSONObject profile = profile(profiles, request.user);
                profile.put("userName", json.getString("Name"));
                profile.put("sex", json.getIntValue("Sex"));
                profile.put("birthday", json.getString("Birthday"));
                profile.put("constellation", json.getString("Constellation"));
                profile.put("updateStatus", 1);
                return Backend.Reply.ok(null);
            }
        });
        // The avatar (multipart "file"); the answer is its address.
        backend.route("/yinyu/upload-userheader", request -> {
            synchronized (profiles) {
                Backend.Part file = request.files().get("file");
                if (request.user == null || file == null) {
                    return Backend.Reply.envelope(1, "no avatar", null);
                }
                String url = serve(backend, "header/" + request.user.id, file);
                profile(profiles, request.user).put("userHeader", url);
                return Backend.Reply.ok(url);
            }
        });
        // A new voice of this user (PlayTime in ms, FileSize in KB); it is listed once its audio
        // is uploaded.
        backend.route("/yinyu/add-voice", request -> {
            synchronized (profiles) {
                if (request.user == null) {
                    return Backend.Reply.unknownUser();
                }
                JSONObject json = request.json();
                JSONObject voice = new JSONObject(true);
                voice.put("id", voices.isEmpty() ? 1 : voices.get(voices.size() - 1).getIntValue("id") + 1);
                voice.put("userId", userId(request));
                voice.put("content", json.getString("Content"));
                voice.put("playTime", Math.round(json.getIntValue("PlayTime") / 1000f));
                voice.put("coverImg", "");
                voice.put("dataKey", UUID.randomUUID().toString());
                voices.add(voice);
                profile(profiles, request.user);
                JSONObject data = new JSONObject(true);
                data.put("Id", voice.get("id"));
                return Backend.Reply.ok(data);
            }
        });
        // A voice's cover (Type 2) or audio (Type 1), multipart, with the app's parameters sealed
        // in "query"; a query that does not open with the app's key is turned away.
        backend.route("/yinyu/upload-voice", request -> {
            synchronized (profiles) {
                Map<String, String> fields = request.fields();
                Backend.Part file = request.files().get("file");
                JSONObject voice = voice(voices, Integer.parseInt(fields.get("Id")), null);
                try {
                    JSON.parseObject(Des.decrypt(fields.get("query"), QUERY_KEY));
                } catch (Exception e) {
                    return Backend.Reply.status(400);
                }
                if (request.user == null || voice == null || file == null || voice.getIntValue("userId") != userId(request)) {
                    return Backend.Reply.status(403);
                }
                boolean audio = "1".equals(fields.get("Type"));
                String url = serve(backend, "voice/" + voice.get("id") + (audio ? "" : "-cover"), file);
                voice.put(audio ? "audios" : "coverImg", url);
                return Backend.Reply.ok(url);
            }
        });
        // A report on a voice; one without a reason is refused.
        backend.route("/yinyu/complaint", request -> {
            JSONObject json = request.json();
            String content = json.getString("Content");
            if (request.user == null || content == null || content.trim().isEmpty()) {
                return Backend.Reply.envelope(1, "a report needs its reason", null);
            }
            synchronized (backend.questions) {
                backend.questions.add(content);
            }
            return Backend.Reply.ok(null);
        });
    }

    private static int userId(Backend.Request request) {
        return Integer.parseInt(request.user.id);
    }

    /** A user's profile, made for a signed-in user when first asked for. */
    private static JSONObject profile(Map<Integer, JSONObject> profiles, Backend.User user) {
        return profiles.computeIfAbsent(Integer.valueOf(user.id), id -> {
            JSONObject profile = new JSONObject(true);
            profile.put("userId", id);
            profile.put("userName", user.name);
            profile.put("userHeader", "");
            profile.put("sex", 0);
            profile.put("updateStatus", 0);
            return profile;
        });
    }

    /** The voice with this id, if the data key (when given) is the one it was listed with. */
    private static JSONObject voice(List<JSONObject> voices, int id, String dataKey) {
        for (JSONObject voice : voices) {
            if (voice.getIntValue("id") == id && (dataKey == null || dataKey.equals(voice.getString("dataKey")))) {
                return voice;
            }
        }
        return null;
    }

    /** The profile with its age (from the birthday) and its counts. */
    private static JSONObject withCounts(JSONObject profile, List<JSONObject> voices,
                                         Map<Integer, Set<Integer>> likes, List<JSONObject> sentGifts) {
        JSONObject answer = (JSONObject) profile.clone();
        int id = profile.getIntValue("userId");
        String birthday = profile.getString("birthday");
        answer.put("age", birthday == null || !birthday.matches("\\d{4}-.*") ? 0
                : LocalDate.now().getYear() - Integer.parseInt(birthday.substring(0, 4)));
        answer.put("selfVoice", voices.stream().filter(v -> v.getIntValue("userId") == id && v.get("audios") != null).count());
        answer.put("loveVoice", likes.values().stream().filter(users -> users.contains(id)).count());
        answer.put("receiveGifts", sentGifts.stream().filter(g -> g.getIntValue("ToUser") == id).count());
        answer.put("sendGifts", sentGifts.stream().filter(g -> g.getIntValue("FromUser") == id).count());
        return answer;
    }

    /** Serves the uploaded file at a files.example address, which it returns. */
    private static String serve(Backend backend, String name, Backend.Part file) {
        String path = "files.example/yinyu/" + name + "-" + UUID.randomUUID() + "/" + file.fileName;
        backend.route(path, request -> new Backend.Reply(200, "application/octet-stream", file.content));
        return "https://" + path;
    }
}
