/* Stand-in for the Baidu Mobads ad SDK (com.baidu.mobads), not served on Maven Central: only the members this app calls. */
package com.baidu.mobads.nativecpu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads pages of the content feed. Every page fills with PAGE_SIZE plain items (no app downloads)
 * and is reported on the main looper through onAdLoaded, as an ArrayList. Clicking an item
 * reports onAdClick.
 */
public class NativeCPUManager {

    private static final int PAGE_SIZE = 10;

    private final CPUAdListener listener;
    private CPUAdRequest requestParameter;
    private int requestTimeoutMillis;

    public NativeCPUManager(Context context, String appId, CPUAdListener listener) {
        this.listener = listener;
    }

    public void setRequestParameter(CPUAdRequest request) {
        this.requestParameter = request;
    }

    public void setRequestTimeoutMillis(int millis) {
        this.requestTimeoutMillis = millis;
    }

    public void loadAd(int pageIndex, int channelId, boolean showAd) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<IBasicCPUData> page = new ArrayList<>();
                for (int i = 0; i < PAGE_SIZE; i++) {
                    page.add(new Item("Channel " + channelId + " story " + (pageIndex * PAGE_SIZE + i)));
                }
                listener.onAdLoaded(page);
            }
        });
    }

    private final class Item implements IBasicCPUData {
        private final String title;

        Item(String title) {
            this.title = title;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public void handleClick(View view) {
            listener.onAdClick();
        }

        @Override
        public void onImpression(View view) {
        }

        @Override
        public boolean isDownloadApp() {
            return false;
        }

        @Override
        public String getAppPackageName() {
            return "";
        }
    }

    /** Callbacks on the main thread. */
    public interface CPUAdListener {
        void onAdLoaded(List<IBasicCPUData> list);

        void onAdError(String message, int code);

        void onNoAd(String message, int code);

        void onAdClick();

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onAdStatusChanged(String appPackageName);
    }
}
