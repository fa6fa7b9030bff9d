/* Stand-in for the Baidu TTS SDK (com.baidu.tts), not served on Maven Central: only the members this app calls. */
package com.baidu.tts.chainofresponsibility.logger;

/** Switch for the SDK's own logging (to logcat, tag "BaiduTTS"). Off by default. */
public final class LoggerProxy {

    private static volatile boolean printable;

    private LoggerProxy() {
    }

    public static void printable(boolean enable) {
        printable = enable;
    }

    /** Whether the SDK logs; read by the stand-in's synthesizer. */
    public static boolean isPrintable() {
        return printable;
    }
}
