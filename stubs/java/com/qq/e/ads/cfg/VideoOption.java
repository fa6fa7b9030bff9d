/* Stand-in for the GDT / Tencent Union ad SDK (com.qq.e), not served on Maven Central: only the members this app calls. */
package com.qq.e.ads.cfg;

/** How an ad's video plays. */
public class VideoOption {

    private final boolean autoPlayMuted;
    private final boolean detailPageMuted;

    private VideoOption(Builder builder) {
        this.autoPlayMuted = builder.autoPlayMuted;
        this.detailPageMuted = builder.detailPageMuted;
    }

    public static class Builder {
        private boolean autoPlayMuted = true;
        private boolean detailPageMuted;

        public Builder setAutoPlayMuted(boolean muted) {
            this.autoPlayMuted = muted;
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            this.detailPageMuted = muted;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
