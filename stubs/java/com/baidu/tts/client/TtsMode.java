/* Stand-in for the Baidu TTS SDK (com.baidu.tts), not served on Maven Central: only the members this app calls. */
package com.baidu.tts.client;

/** Where synthesis runs; the app uses the cloud engine only. */
public enum TtsMode {
    ONLINE
}
