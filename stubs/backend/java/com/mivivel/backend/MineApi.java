/*
 * Part of the backend stand-in: the Mine tab's notices.
 */
package com.mivivel.backend;

final class MineApi {

    private MineApi() {
    }

    static void register(Backend backend) {
    }
}
