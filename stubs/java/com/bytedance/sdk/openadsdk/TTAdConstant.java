/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served on Maven Central: only the members this app calls. */
package com.bytedance.sdk.openadsdk;

/** Constants of the SDK. */
public interface TTAdConstant {

    /** The scene a reward video is shown in. */
    enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
