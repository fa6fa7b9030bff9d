/* Stand-in for the GDT / Tencent Union ad SDK (com.qq.e), not served on Maven Central: only the members this app calls. */
package com.qq.e.comm.compliance;

import android.app.Activity;

/**
 * Asked before an ad starts an app download; infoUrl describes the app. The stand-in's ads start
 * no downloads, so they never ask.
 */
public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int scenes, String infoUrl,
                           DownloadConfirmCallBack callBack);
}
