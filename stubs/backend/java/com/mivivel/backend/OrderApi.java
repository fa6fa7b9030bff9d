/*
 * Part of the backend stand-in: dub orders: publishing, paying, applying, accepting.
 */
package com.mivivel.backend;

final class OrderApi {

    private OrderApi() {
    }

    static void register(Backend backend) {
    }
}
