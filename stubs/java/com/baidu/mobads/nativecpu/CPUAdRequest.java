/* Stand-in for the Baidu Mobads ad SDK (com.baidu.mobads), not served on Maven Central: only the members this app calls. */
package com.baidu.mobads.nativecpu;

/** Settings of a content-feed request. */
public final class CPUAdRequest {

    private final int downloadAppConfirmPolicy;

    private CPUAdRequest(Builder builder) {
        this.downloadAppConfirmPolicy = builder.downloadAppConfirmPolicy;
    }

    public static class Builder {
        private int downloadAppConfirmPolicy;

        public Builder setDownloadAppConfirmPolicy(int policy) {
            this.downloadAppConfirmPolicy = policy;
            return this;
        }

        public CPUAdRequest build() {
            return new CPUAdRequest(this);
        }
    }
}
