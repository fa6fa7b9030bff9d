/* Stand-in for the Baidu TTS SDK (com.baidu.tts), not served on Maven Central: only the members this app calls. */
package com.baidu.tts.client;

/**
 * Hears one synthesizer's progress, on the synthesizer's own thread. For each utterance:
 * onSynthesizeStart, onSynthesizeDataArrived one or more times, onSynthesizeFinish; when the
 * utterance is also played (speak), onSpeechStart, onSpeechProgressChanged and onSpeechFinish as
 * well. A rejected or failed utterance gets onError instead.
 */
public interface SpeechSynthesizerListener {

    void onSynthesizeStart(String utteranceId);

    /**
     * @param audioData  16 kHz mono 16-bit little-endian PCM
     * @param progress   how many characters of the text are synthesized so far
     * @param engineType 1 for the online engine
     */
    void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    /** @param progress how many characters of the text have been played */
    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
