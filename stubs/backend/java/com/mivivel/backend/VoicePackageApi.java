/*
 * Part of the backend stand-in: voice packages: categories, anchors, voices, likes, reports, and the voice files.
 */
package com.mivivel.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

final class VoicePackageApi {

    private static final int ANCHOR_PAGE = 9;
    private static final int VOICE_PAGE = 10;
    private static final int SAMPLE_RATE = 8000;

    private VoicePackageApi() {
    }

    static void register(Backend backend) {
        JSONObject seed = backend.seed.getJSONObject("voicePackages");
        JSONArray categories = seed.getJSONArray("categories");
        JSONArray anchors = seed.getJSONArray("anchors");
        JSONArray voices = seed.getJSONArray("voices");
        // The users who liked each anchor, by anchor id.
        Map<Integer, Set<String>> likes = new HashMap<>();

        // cid 0 asks for the categories, pcid for one category's anchors.
        backend.route("/voice/category", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject body = request.json();
            if (!body.containsKey("pcid")) {
                return Backend.Reply.ok(page(categories, body, categories.size(), "list"));
            }
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < anchors.size(); i++) {
                JSONObject anchor = anchors.getJSONObject(i);
                if (anchor.getIntValue("CategoryId") == body.getIntValue("pcid")) {
                    JSONObject item = new JSONObject(true);
                    item.put("Id", anchor.get("Id"));
                    item.put("ImgUrl", anchor.get("ImgUrl"));
                    item.put("Title", anchor.get("Title"));
                    item.put("UsageCount", anchor.get("UsageCount"));
                    item.put("packageAuthor", anchor.get("packageAuthor"));
                    item.put("PackageCount", voicesOf(voices, anchor.getIntValue("Id")).size());
                    list.add(item);
                }
            }
            return Backend.Reply.ok(page(list, body, ANCHOR_PAGE, "list"));
        });
        backend.route("/voice/package", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject body = request.json();
            return Backend.Reply.ok(page(voicesOf(voices, body.getIntValue("cid")), body, VOICE_PAGE, "content"));
        });
        backend.route("/voice/live", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject data = new JSONObject();
            synchronized (likes) {
                Set<String> users = likes.getOrDefault(request.json().getIntValue("cid"), new HashSet<>());
                data.put("live", users.contains(request.user.id) ? 1 : 0);
            }
            return Backend.Reply.ok(data);
        });
        // The app sends type 1 only: the user likes the anchor named by event_data.
        backend.route("/user/behavior", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            JSONObject body = request.json();
            synchronized (likes) {
                likes.computeIfAbsent(body.getIntValue("event_data"), id -> new HashSet<>()).add(request.user.id);
            }
            return Backend.Reply.ok(null);
        });
        backend.route("/user/Question", request -> {
            if (request.user == null) {
                return Backend.Reply.unknownUser();
            }
            synchronized (backend.questions) {
                backend.questions.add(request.json().getString("rm"));
            }
            return Backend.Reply.ok(null);
        });
        // Each voice file: a tone as long as the voice's PlayTime.
        for (int i = 0; i < voices.size(); i++) {
            JSONObject voice = voices.getJSONObject(i);
            URI url = URI.create(voice.getString("SourceUrl"));
            backend.route(url.getHost() + url.getPath(), request ->
                    new Backend.Reply(200, "audio/mpeg", tone(voice.getIntValue("PlayTime"))));
        }
    }

    private static List<Object> voicesOf(JSONArray voices, int anchorId) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < voices.size(); i++) {
            JSONObject voice = voices.getJSONObject(i);
            if (voice.getIntValue("AnchorId") == anchorId) {
                JSONObject item = new JSONObject(true);
                item.put("Id", voice.get("Id"));
                item.put("Title", voice.get("Title"));
                item.put("SourceUrl", voice.get("SourceUrl"));
                item.put("PlayTime", voice.get("PlayTime"));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Page pi (from 0) of the items, size a page; the answer's lid is the Id of its last item, or
     * the lid asked with when the page is empty.
     */
    private static JSONObject page(List<Object> items, JSONObject request, int size, String name) {
        int from = Math.min(request.getIntValue("pi") * size, items.size());
        List<Object> list = new ArrayList<>(items.subList(from, Math.min(from + size, items.size())));
        JSONObject data = new JSONObject(true);
        data.put("lid", list.isEmpty() ? request.getIntValue("lid") : ((JSONObject) list.get(list.size() - 1)).get("Id"));
        data.put(name, list);
        return data;
    }

    /** A mono MP3 of a 440 Hz tone. */
    static byte[] tone(int seconds) {
        LameEncoder encoder = new LameEncoder(new AudioFormat(SAMPLE_RATE, 16, 1, true, false), 8,
                LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOWEST, false);
        byte[] pcm = new byte[Math.max(1, seconds) * SAMPLE_RATE * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[encoder.getMP3BufferSize()];
        int chunk = encoder.getPCMBufferSize();
        for (int at = 0; at < pcm.length; at += chunk) {
            out.write(buffer, 0, encoder.encodeBuffer(pcm, at, Math.min(chunk, pcm.length - at), buffer));
        }
        out.write(buffer, 0, encoder.encodeFinish(buffer));
        encoder.close();
        return out.toByteArray();
    }
}
