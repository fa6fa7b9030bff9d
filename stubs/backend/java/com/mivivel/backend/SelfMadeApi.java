/*
 * Part of the backend stand-in: self-made voice packages, their uploads, views and earnings, and voice tracking.
 */
package com.mivivel.backend;

final class SelfMadeApi {

    private SelfMadeApi() {
    }

    static void register(Backend backend) {
    }
}
