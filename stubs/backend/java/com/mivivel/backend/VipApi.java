/*
 * Part of the backend stand-in: VIP plans, payment orders and SMS login.
 */
package com.mivivel.backend;

final class VipApi {

    private VipApi() {
    }

    static void register(Backend backend) {
    }
}
