/* Stand-in for the ByteDance AppLog SDK (com.bytedance.applog), not served on Maven Central: only the members this app calls. */
package com.bytedance.applog;

/** AppLog settings: app id, channel, report-server choice and play-time tracking. */
public class InitConfig {

    private final String aid;
    private final String channel;
    private int uriConfig;
    private boolean enablePlay;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }
}
