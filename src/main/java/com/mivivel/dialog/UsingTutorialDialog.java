/*
 * A tutorial notice with a confirm button and, in share mode, a "no longer notice" toggle that
 * flips isSelected and swaps its checkbox image. Pressing the button notifies the optional
 * listener and saves isSelected to preferences. If isShare is true and isPackage is false, it also
 * calls ShareAppVoiceDialog.goToShare with the stored package name and file path. It then
 * dismisses.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.widget.button.RoundCornerButton;

public class UsingTutorialDialog extends BaseDialog implements View.OnClickListener {
    private UsingTutorialDialog.OnClickListener onClickListener;
    private RoundCornerButton rcbDown;
    private RelativeLayout rlNotice;
    /**
     * Starts false and changes only through the toggle row, which is visible only in share mode.
     */
    private boolean isSelected = false;
    private ImageView ivSelectedStatus;
    private boolean isShare;
    private String packageName;
    private String filePath;
    private boolean isPackage;

    public UsingTutorialDialog(Activity context) {
        super(context);
    }
    public UsingTutorialDialog(Activity context,int themeResId) {
        super(context,themeResId);
    }
    protected UsingTutorialDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Share constructor with a target; isPackage stays false, so the confirm button also runs the
     * share step.
     */
    public UsingTutorialDialog(Activity context, boolean isShare, String packageName,String filePath) {
        super(context);
        this.isShare = isShare;
        this.packageName = packageName;
        this.filePath = filePath;
    }
    /**
     * Leaves packageName and filePath unset; passing isPackage true skips the share step.
     */
    public UsingTutorialDialog(Activity context, boolean isShare, boolean isPackage) {
        super(context);
        this.isShare = isShare;
        this.isPackage =isPackage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_using_tutorial);
        rcbDown = (RoundCornerButton) findViewById(R.id.rcb_dialog_down);
        rcbDown.setOnClickListener(this);
        rlNotice = (RelativeLayout) findViewById(R.id.rl_no_longer_notice);
        rlNotice.setOnClickListener(this);
        ivSelectedStatus = (ImageView) findViewById(R.id.iv_dialog_selected);

        // The toggle row is hidden when not sharing, so isSelected can only be saved as false in
        // that mode.
        if (isShare){
            rlNotice.setVisibility(View.VISIBLE);
        }else {
            rlNotice.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.rcb_dialog_down) {
            if (onClickListener != null) {
                onClickListener.onIKnowClick();
            }
            // Saved on every confirm, whether or not the toggle was touched.
            PreferencesUtil.setUsingDialogSelectedStatus(isSelected);

            if (isShare && !isPackage){
                //分享到指定平台
                ShareAppVoiceDialog.goToShare(
                        packageName,
                        filePath
                );
            }

            dismiss();
        } else if (v.getId() == R.id.rl_no_longer_notice) {
            // Each tap inverts the choice and shows the matching selected or unselected image.
            if (isSelected) {
                isSelected = false;
                ivSelectedStatus.setImageResource(R.drawable.dialog_using_tutorial_no_selected);
            } else {
                isSelected = true;
                ivSelectedStatus.setImageResource(R.drawable.dialog_using_tutorial_selected);
            }
        }
    }

    public void setOnClickListener(UsingTutorialDialog.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onIKnowClick();
    }
}
