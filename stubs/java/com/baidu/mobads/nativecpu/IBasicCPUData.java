/* Stand-in for the Baidu Mobads ad SDK (com.baidu.mobads), not served on Maven Central: only the members this app calls. */
package com.baidu.mobads.nativecpu;

import android.view.View;

/** One item of the content feed. */
public interface IBasicCPUData {
    void handleClick(View view);

    void onImpression(View view);

    boolean isDownloadApp();

    String getAppPackageName();

    String getTitle();
}
