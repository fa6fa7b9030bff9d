/*
 * Shows a full-width share sheet with two WeChat share targets and a cancel label. Each share icon
 * checks that WeChat is installed before passing the shared url string to WXUtils, and shows a
 * toast when it is not. Any tap, including cancel, then dismisses the dialog.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.utils.ToastUtil;
import com.mivivel.utils.WXUtils;

public class MineShareDialog extends BaseDialog implements View.OnClickListener {


    public MineShareDialog(Activity context) {
        super(context);
    }

    public MineShareDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Protected, so only subclasses or this package can pass the cancelable flag and the cancel
     * listener.
     */
    protected MineShareDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mine_share);

        //调整弹窗宽高
        Window window = getWindow();
        // Removing the decor padding lets the MATCH_PARENT width below span the whole screen; the
        // height keeps the window's default.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);


        ImageView shareWechat = (ImageView) findViewById(R.id.iv_share_wechat);
        shareWechat.setOnClickListener(this);
        ImageView shareWechatMoment = (ImageView) findViewById(R.id.iv_share_wechat_monment);
        shareWechatMoment.setOnClickListener(this);
        TextView cancel = (TextView) findViewById(R.id.tv_share_cancle);
        cancel.setOnClickListener(this);

    }

    /**
     * 分享到微信
     */
    private void shareToWechat() {
        if (WXUtils.isWeiXinAppInstall()) {
            // The two share methods differ only in the second argument to shareToWX, 0 here and 1
            // in shareToWechatMoment.
            WXUtils.shareToWX(StringUtils.getString(R.string.share_url), 0);
        } else {
            ToastUtil.show(R.string.wechat_is_not_installed);
        }
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareToWechatMoment() {
        if (WXUtils.isWeiXinAppInstall()) {
            WXUtils.shareToWX(StringUtils.getString(R.string.share_url), 1);
        } else {
            ToastUtil.show(R.string.wechat_is_not_installed);
        }
    }

    @Override
    public void onClick(View v) {
        // Every id, the share icons and the cancel label alike, falls through to the single
        // dismiss below, so a missing WeChat app still closes the dialog after the toast.
        Tracker.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.iv_share_wechat:
                shareToWechat();
                break;
            case R.id.iv_share_wechat_monment:
                shareToWechatMoment();
                break;
            default:
                break;
        }
        dismiss();
    }
}
