/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only the members this app calls. */
package com.bytedance.sdk.openadsdk;

/** What an ad request asks for: the slot id, sizes, reward and user. */
public class AdSlot {

    /**
     * PangleStandIn reads only the express size and the reward name and amount; in the real SDK
     * the other settings also shape the ad request.
     */
    final String codeId;
    final boolean supportDeepLink;
    final int imageWidth;
    final int imageHeight;
    final float expressWidth;
    final float expressHeight;
    final String rewardName;
    final int rewardAmount;
    final String userId;
    final String mediaExtra;
    final int orientation;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        supportDeepLink = b.supportDeepLink;
        imageWidth = b.imageWidth;
        imageHeight = b.imageHeight;
        expressWidth = b.expressWidth;
        expressHeight = b.expressHeight;
        rewardName = b.rewardName;
        rewardAmount = b.rewardAmount;
        userId = b.userId;
        mediaExtra = b.mediaExtra;
        orientation = b.orientation;
    }

    public static class Builder {
        private String codeId;
        private boolean supportDeepLink;
        private int imageWidth;
        private int imageHeight;
        private float expressWidth;
        private float expressHeight;
        private String rewardName;
        private int rewardAmount;
        private String userId;
        private String mediaExtra;
        private int orientation;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            this.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            this.imageWidth = width;
            this.imageHeight = height;
            return this;
        }

        /** Size of a template (express) ad view, in dp. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            this.expressWidth = width;
            this.expressHeight = height;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            this.mediaExtra = mediaExtra;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
