/* Stand-in for Boxing (com.bilibili.boxing), not served on Maven Central: only the members this app calls. */
package com.bilibili.boxing.loader;

import android.widget.ImageView;

import androidx.annotation.NonNull;

/** Shows local images; the app plugs one in with BoxingMediaLoader.getInstance().init(..). */
public interface IBoxingMediaLoader {

    void displayThumbnail(@NonNull ImageView img, @NonNull String absPath, int width, int height);

    void displayRaw(@NonNull ImageView img, @NonNull String absPath, int width, int height, IBoxingCallback callback);
}
