/*
 * Shows the usage tutorial dialog. Its confirm button notifies an optional listener, saves the
 * don't-show-again choice through PreferencesUtil and, for a share that is not a package, calls
 * ShareAppVoiceDialog.goToShare before dismissing. The opt-out row is visible only when isShare is
 * true, and tapping it flips isSelected and swaps its check image.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseDialog;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.widget.button.RoundCornerButton;

/**
 * 使用指南弹窗
 */
public class UsingTutorialDialog extends BaseDialog implements View.OnClickListener {

    private RoundCornerButton rcbDown;
    private RelativeLayout rlNotice;
    private ImageView ivSelectedStatus;
    /**
     * Opt-out state. It starts false and is written to preferences on every confirm click,
     * including when the row was hidden.
     */
    private boolean isSelected = false;
    private OnClickListener onClickListener;
    private boolean isShare;

    /**
     * packageName and filePath are set only by the four-argument constructor and are the values
     * goToShare receives; the other constructors leave them null.
     */
    private  String packageName;
    private String filePath;
    private boolean isPackage;

    public UsingTutorialDialog(Activity activity) {
        super(activity);
    }

    public UsingTutorialDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    protected UsingTutorialDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public UsingTutorialDialog(Activity context, boolean isClickShare,String packageName,String filePath){
        super(context);
        isShare=isClickShare;
        this.packageName=packageName;
        this.filePath=filePath;
    }

    /**
     * Sets isPackage. When it is true, confirming skips goToShare even if isShare is true.
     */
    public UsingTutorialDialog(Activity context, boolean isShare,boolean isPackage){
        super(context);
        this.isShare=isShare;
        this.isPackage=isPackage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_using_tutorial);

        rcbDown = findViewById(R.id.rcb_dialog_down);
        rcbDown.setOnClickListener(this);

        rlNotice = findViewById(R.id.rl_no_longer_notice);
        rlNotice.setOnClickListener(this);

        ivSelectedStatus = findViewById(R.id.iv_dialog_selected);

        if(isShare){
            rlNotice.setVisibility(View.VISIBLE);
        }else {
            rlNotice.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rcb_dialog_down) {
            if (onClickListener != null) {
                onClickListener.onIKnowClick();
            }
            // Saved before dismissing, so confirming without touching the row stores false.
            PreferencesUtil.setUsingDialogSelectedStatus(isSelected);
            // Uses the share data from the four-argument constructor. isPackage stays false there,
            // so that dialog reaches goToShare whenever isShare is set.
            if(isShare&&!isPackage){
                ShareAppVoiceDialog.goToShare(packageName,filePath);
            }
            dismiss();
        }else if (v.getId() == R.id.rl_no_longer_notice) {
            if (isSelected) {
                isSelected = false;
                ivSelectedStatus.setImageResource(R.drawable.dialog_using_tutorial_no_selected);
            } else {
                isSelected = true;
                ivSelectedStatus.setImageResource(R.drawable.dialog_using_tutorial_selected);
            }
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onIKnowClick();
    }
}
