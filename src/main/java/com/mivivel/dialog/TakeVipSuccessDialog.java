/*
 * Shows a dialog with a close button and an interstitial express ad from the TT ad SDK placed in
 * its fl_insert_ttad container. The constructor already starts an ad request, so the ad may arrive
 * before or after onCreate, and mViewCreated together with mTTAd decides who calls render.
 * onCreate sets the layout, rebinds the container, and either renders an ad that has already
 * loaded or starts another request. Once an ad loads, the first one gets an interaction listener
 * and a successful render adds its view to the container, while a load error hides the container.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.ad.TTAdManagerHolder;

import java.util.List;

public class TakeVipSuccessDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "TakeVipSuccessDialog";
    private ImageView ivClose;

    private FrameLayout ttadAdContainer;//广告容器
    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;
    /**
     * Set in onCreate; the load callback renders only once it is true, so an ad that arrives
     * earlier waits for onCreate to render it.
     */
    private boolean mViewCreated;
    private static View mView;

    public TakeVipSuccessDialog(Activity activity) {
        super(activity);
        initAdView(activity);
    }

    public TakeVipSuccessDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        initAdView(activity);
    }


    /**
     * Inflates a detached copy of the layout only to have a container before onCreate runs;
     * onCreate replaces it with the container that is shown.
     */
    private void initAdView(final Activity activity) {
        ttadAdContainer = (FrameLayout) View.inflate(activity, R.layout.dialog_take_vip_success , null)
                .findViewById(R.id.fl_insert_ttad);
        fetchTTADInsertScreenAD();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_take_vip_success);

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        // Rebinding here makes later render results land in the visible container, not in the
        // detached one.
        ttadAdContainer = findViewById(R.id.fl_insert_ttad);
        mViewCreated = true;
        // An ad that finished loading during construction is rendered now.
        if (mTTAd != null) {
            mTTAd.render();
        }else {
            fetchTTADInsertScreenAD();
            // the ad loads asynchronously, so it may still be missing here
            if (mTTAd != null) {
                mTTAd.render();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Each call asks TTAdManagerHolder for an ad native and issues a new load; the result arrives
     * later through the listener.
     */
    private void fetchTTADInsertScreenAD() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getContext());
        // Requests a 290 by 140 dp express view and a 640 by 320 image for the slot ID held in the
        // ttad_insert_screen_anchor string.
        AdSlot adSlot =new AdSlot.Builder()
                //广告位ID
                .setCodeId(StringUtils.getString(R.string.ttad_insert_screen_anchor))
                .setSupportDeepLink(true)
                //期望模板广告view的大小，单位dp
                .setExpressViewAcceptedSize(290, 140)
                .setImageAcceptedSize(640, 320)
                .build();
        Log.d(TAG, "adSlot==" + adSlot);
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "加载广告出错!" + code + "    " + message);
                // On error the container is emptied and removed from the layout, so the dialog
                // shows without the ad space.
                ttadAdContainer.removeAllViews();
                ttadAdContainer.setVisibility(View.GONE);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.e(TAG, "加载广告");
                // A null or empty result leaves mTTAd as it was.
                if (ads == null || ads.size() == 0){
                    return;
                }
                // Only the first ad is used; the listener is bound before render so that
                // onRenderSuccess is received.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                if (mViewCreated) {
                    mTTAd.render();
                }
            }
        });
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i(TAG, "广告被点击");
            }
            //渲染成功
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e(TAG, "渲染成功");
                // The rendered view goes into whichever container the field holds at that moment.
                ttadAdContainer.addView(view);
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.e(TAG, "广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A failed render is only logged; the container is left as it is.
                Log.e(TAG, "渲染失败");
            }

            @Override
            public void onAdDismiss() {
                Log.e(TAG, "广告关闭");
            }
        });
    }
}
