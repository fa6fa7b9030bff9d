/*
 * A full-width share sheet offering WeChat chat, WeChat moments and cancel. Both share options
 * send the share_url string through WXUtils, or show a toast when WeChat is not installed; every
 * tap then closes the sheet.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseDialog;
import com.mivivel.voice.utils.ToastUtil;
import com.mivivel.voice.utils.WXUtils;

public class MineShareDialog extends BaseDialog implements View.OnClickListener {


    public MineShareDialog(Activity context) {
        super(context);
    }

    public MineShareDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    protected MineShareDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mine_share);

        // Removing the decor padding and setting the width to MATCH_PARENT makes the dialog span
        // the full screen width instead of the default inset width.
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);

        ImageView shareWechat = (ImageView) findViewById(R.id.iv_share_wechat);
        shareWechat.setOnClickListener(this);

        ImageView shareWechatMoment = (ImageView) findViewById(R.id.iv_share_wechat_monment);
        shareWechatMoment.setOnClickListener(this);

        TextView cancel = (TextView) findViewById(R.id.tv_share_cancle);
        cancel.setOnClickListener(this);


    }

    /**
     * Checks that the app is installed before calling shareToWX, so no share is attempted without
     * it. The two share methods differ only in the int they pass to shareToWX.
     */
    private void shareToWechat() {
        if (WXUtils.isWeiXinAppInstall()) {
            WXUtils.shareToWX(StringUtils.getString(R.string.share_url), 0);
        } else {
            ToastUtil.show("未安装微信");
        }
    }

    private void shareToWechatMoment() {
        if (WXUtils.isWeiXinAppInstall()) {
            WXUtils.shareToWX(StringUtils.getString(R.string.share_url), 1);
        } else {
            ToastUtil.show("未安装微信");
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Cancel and any unknown view fall through to dismiss, so every tap closes the sheet,
        // including a tap that only showed the not-installed toast.
        switch (viewId) {
            case R.id.iv_share_wechat:
                shareToWechat();
                break;
            case R.id.iv_share_wechat_monment:
                shareToWechatMoment();
                break;
            case R.id.tv_share_cancle:
            default:
                break;
        }
        dismiss();
    }
}
