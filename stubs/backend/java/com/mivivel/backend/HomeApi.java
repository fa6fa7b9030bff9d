/*
 * Part of the backend stand-in: the Home tab: the app black list and the stamps (prize) pages.
 */
package com.mivivel.backend;

final class HomeApi {

    private HomeApi() {
    }

    static void register(Backend backend) {
    }
}
