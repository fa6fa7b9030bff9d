/*
 * Part of the backend stand-in: the music-fate feed, its users, gifts and chat.
 */
package com.mivivel.backend;

final class FateApi {

    private FateApi() {
    }

    static void register(Backend backend) {
    }
}
