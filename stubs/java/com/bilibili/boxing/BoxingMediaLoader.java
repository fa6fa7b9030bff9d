/* Stand-in for Boxing (com.bilibili.boxing), not served on Maven Central: only the members this app calls. */
package com.bilibili.boxing;

import com.bilibili.boxing.loader.IBoxingMediaLoader;

/**
 * Holds the app's image loader. The stand-in's picker is the system's, which draws its own
 * thumbnails, so the loader is kept but not called.
 */
public class BoxingMediaLoader {

    private static final BoxingMediaLoader INSTANCE = new BoxingMediaLoader();

    private volatile IBoxingMediaLoader loader;

    private BoxingMediaLoader() {
    }

    public static BoxingMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingMediaLoader loader) {
        this.loader = loader;
    }
}
