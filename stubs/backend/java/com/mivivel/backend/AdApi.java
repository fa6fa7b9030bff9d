/*
 * Part of the backend stand-in: ads and free VIP time (/user/AdFreeTime), and the event reports (/ad/event, /eventlog/funnyvoice).
 */
package com.mivivel.backend;

final class AdApi {

    private AdApi() {
    }

    static void register(Backend backend) {
    }
}
