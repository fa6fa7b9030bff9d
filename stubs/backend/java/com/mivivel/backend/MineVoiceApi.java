/*
 * Part of the backend stand-in: the user's uploaded voices (/voice/upload-audio).
 */
package com.mivivel.backend;

final class MineVoiceApi {

    private MineVoiceApi() {
    }

    static void register(Backend backend) {
    }
}
