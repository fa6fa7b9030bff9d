/* Stand-in for the GDT / Tencent Union ad SDK (com.qq.e), not served on Maven Central: only the members this app calls. */
package com.qq.e.comm.compliance;

/** The app's answer to a download-confirm question. */
public interface DownloadConfirmCallBack {
    void onConfirm();

    void onCancel();
}
