/*
 * Connectivity callbacks; the connected case carries the new network type.
 */
package com.mivivel.base.networkstate;

import com.blankj.utilcode.util.NetworkUtils;

public interface NetStateChangeObserver {

    void onNetDisconnected();

    void onNetConnected(NetworkUtils.NetworkType networkType);
}
