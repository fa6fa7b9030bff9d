/*
 * Part of the backend stand-in: the speech REST API the app calls for speech-to-text (token and recognition).
 */
package com.mivivel.backend;

final class SpeechApi {

    private SpeechApi() {
    }

    static void register(Backend backend) {
    }
}
