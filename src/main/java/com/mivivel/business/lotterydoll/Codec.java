package com.mivivel.business.lotterydoll;

import com.mivivel.imui.util.DesInfoUtil;

/**
 * The prize host's payload codec: DES/CBC with PKCS5 padding as in the app's other envelopes,
 * keyed (and its IV set) by the key's first 8 characters, DES's key length.
 */
public final class Codec {

    private Codec() {
    }

    /**
     * key needs at least 8 characters or substring throws. Keys that differ only after the 8th
     * character encrypt alike.
     */
    public static byte[] encrypt(String message, String key) throws Exception {
        return DesInfoUtil.encrypt(message, key.substring(0, 8));
    }
}
