/*
 * Part of the backend stand-in: voice packages: categories, anchors, voices, likes, reports, and the voice files.
 */
package com.mivivel.backend;

final class VoicePackageApi {

    private VoicePackageApi() {
    }

    static void register(Backend backend) {
    }
}
