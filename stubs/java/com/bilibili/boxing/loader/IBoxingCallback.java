/* Stand-in for Boxing (com.bilibili.boxing), not served on Maven Central: only the members this app calls. */
package com.bilibili.boxing.loader;

/** Told whether displayRaw managed to show the image. */
public interface IBoxingCallback {

    void onSuccess();

    void onFail(Throwable t);
}
