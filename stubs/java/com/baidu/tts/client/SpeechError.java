/* Stand-in for the Baidu TTS SDK (com.baidu.tts), not served on Maven Central: only the members this app calls. */
package com.baidu.tts.client;

/** An error reported through SpeechSynthesizerListener.onError. */
public class SpeechError {

    public int code;
    public String description;

    public SpeechError() {
    }

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "(" + code + ")" + description;
    }
}
