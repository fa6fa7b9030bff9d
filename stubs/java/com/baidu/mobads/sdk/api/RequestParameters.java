/* Stand-in for the Baidu Mobads ad SDK (com.baidu.mobads), not served on Maven Central: only the members this app calls. */
package com.baidu.mobads.sdk.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Extra key/value settings of an ad request. */
public final class RequestParameters {

    private final Map<String, String> extras;

    private RequestParameters(Builder builder) {
        this.extras = Collections.unmodifiableMap(new LinkedHashMap<>(builder.extras));
    }

    public static class Builder {
        private final Map<String, String> extras = new LinkedHashMap<>();

        public Builder addExtra(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
