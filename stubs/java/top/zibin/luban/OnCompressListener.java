/* Stand-in for Luban (top.zibin.luban), not served on Maven Central: only the members this app calls. */
package top.zibin.luban;

import java.io.File;

/** Hears a compression run, on the main thread: onStart once, then onSuccess or onError per file. */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
