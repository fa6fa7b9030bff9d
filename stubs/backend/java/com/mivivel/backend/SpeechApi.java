/*
 * Part of the backend stand-in: the speech REST API the app calls for speech-to-text (token and recognition).
 */
package com.mivivel.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

final class SpeechApi {

    /** 20 ms frames of 16 kHz audio; a frame louder than this RMS is voiced. */
    private static final int FRAME = 320;
    private static final double VOICED_RMS = 300;
    /** A pause of this many frames (200 ms) ends a stretch of speech. */
    private static final int PAUSE_FRAMES = 10;

    private SpeechApi() {
    }

    static void register(Backend backend) {
        Set<String> tokens = new HashSet<>();
        // OAuth client credentials: the config's speech key pair gets a token, any other a 401.
        backend.route("openapi.baidu.com/oauth/2.0/token", request -> {
            JSONObject keys = backend.seed.getJSONObject("speechKeys");
            if (!keys.getString("ApiKey").equals(request.query.get("client_id"))
                    || !keys.getString("SecretKey").equals(request.query.get("client_secret"))) {
                JSONObject error = new JSONObject(true);
                error.put("error", "invalid_client");
                error.put("error_description", "unknown client id");
                return json(401, error);
            }
            // These tokens never expire, whatever expires_in says; Baidu's lapse after that many
            // seconds.
            String token = UUID.randomUUID().toString();
            synchronized (tokens) {
                tokens.add(token);
            }
            JSONObject answer = new JSONObject(true);
            answer.put("access_token", token);
            answer.put("expires_in", 2592000);
            return json(200, answer);
        });
        // Recognition "hears" the stretches of voiced sound in the 16 kHz 16-bit audio and says
        // how many there are and how long they last; silence is a quality error.
        backend.route("vop.baidu.com/server_api", request -> {
            JSONObject body = request.json();
            synchronized (tokens) {
                if (!tokens.contains(body.getString("token"))) {
                    return recognition(3302, "authentication failed.", null);
                }
            }
            byte[] audio = Base64.getDecoder().decode(body.getString("speech") == null ? "" : body.getString("speech"));
            if (audio.length == 0 || audio.length != body.getIntValue("len")) {
                return recognition(3300, "speech param error.", null);
            }
            // The app sends its WAV recordings as "pcm": the header is not sound.
            int start = new String(audio, 0, Math.min(4, audio.length), StandardCharsets.US_ASCII).equals("RIFF") ? 44 : 0;
            int stretches = 0;
            int voiced = 0;
            int quiet = PAUSE_FRAMES;
            for (int at = start; at + 2 * FRAME <= audio.length; at += 2 * FRAME) {
                double sum = 0;
                for (int i = 0; i < FRAME; i++) {
                    short s = (short) ((audio[at + 2 * i] & 0xff) | (audio[at + 2 * i + 1] << 8));
                    sum += s * (double) s;
                }
                if (Math.sqrt(sum / FRAME) > VOICED_RMS) {
                    if (quiet >= PAUSE_FRAMES) {
                        stretches++;
                    }
                    voiced++;
                    quiet = 0;
                } else {
                    quiet++;
                }
            }
            if (stretches == 0) {
                return recognition(3301, "speech quality error.", null);
            }
            // Unlike Baidu's service, which answers the recognized words, this stub answers only
            // how many voiced stretches it heard and how long they last.
            return recognition(0, "success.", String.format(Locale.ROOT, "听到%d段语音，共%.1f秒",
                    stretches, voiced * FRAME / 16000.0));
        });
    }

    private static Backend.Reply recognition(int errNo, String errMsg, String text) {
        JSONObject answer = new JSONObject(true);
        answer.put("err_no", errNo);
        answer.put("err_msg", errMsg);
        answer.put("sn", UUID.randomUUID().toString());
        if (text != null) {
            JSONArray result = new JSONArray();
            result.add(text);
            answer.put("result", result);
        }
        return json(200, answer);
    }

    private static Backend.Reply json(int status, JSONObject json) {
        return new Backend.Reply(status, "application/json", json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
