/*
 * A non-cancelable form for uploading a VP: the user types a name, picks an entry from a spinner
 * filled with the caller's list, and supplies a picture. The dialog neither picks the picture nor
 * uploads. Taps on the picture and upload views go to OnUploadVpListener, and the caller sends the
 * chosen bitmap back through setAddPicture, which marks the picture as present for validation.
 * onClick ignores every tap, close included, until setListener has been called.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.utils.ToastUtil;

import java.util.List;

/*
 *  上传VP界面
 *  */
public class UploadVPDialog extends BaseDialog implements View.OnClickListener {
    private OnUploadVpListener listener;
    private List<String> spinnerList;
    private EditText etVPName;
    private Spinner spChoose;
    private ImageView ivVPPic;
    private ImageView ivClose;
    private TextView tvUpload;
    /**
     * Set only by setAddPicture; confirmForm needs it true before the upload callback fires.
     */
    private boolean isUploadPicture = false;


    public UploadVPDialog(Activity context, List<String> spinnerList) {
        super(context);
        this.spinnerList = spinnerList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_vp);
        // Back presses do not close the dialog, so iv_close is the only way out.
        setCancelable(false);

        ivClose = (ImageView) findViewById(R.id.iv_close);
        spChoose = (Spinner) findViewById(R.id.sp_choose);
        etVPName = (EditText) findViewById(R.id.et_vp_name);
        ivVPPic = (ImageView) findViewById(R.id.iv_vp_picture);
        tvUpload = (TextView) findViewById(R.id.tv_upload_vp);

        ivClose.setOnClickListener(this::onClick);
        ivVPPic.setOnClickListener(this::onClick);
        tvUpload.setOnClickListener(this::onClick);

        // Each spinner row shows one string of the caller's list, laid out with item_spinner_text.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_text, spinnerList);
        spChoose.setAdapter(spinnerAdapter);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        Tracker.onClick(view);
        if (view == null || listener == null) {
            return;
        }

        int viewId = view.getId();
        switch (viewId) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_vp_picture:
                listener.OnClickPic();
                break;
            case R.id.tv_upload_vp:
                // The upload callback fires only after confirmForm passes; otherwise confirmForm
                // shows a toast.
                if (confirmForm()) {
                    listener.OnClickUpload();
                }
                break;
        }
    }

    private boolean confirmForm() {
        //表单确认 输入名称和选择图片
        if (etVPName.getText().length() > 0 && isUploadPicture) {
            return true;
        }
        ToastUtil.show(R.string.toast_upload_vp_dialog_confirm_form);
        return false;

    }

    public void setAddPicture(Bitmap bitmap) {
        // Before onCreate the views are not bound, so a bitmap arriving early is dropped and the
        // picture flag stays false.
        if (ivVPPic == null) {
            return;
        }

        ivVPPic.setImageBitmap(bitmap);
        isUploadPicture = true;
    }

    public void setListener(OnUploadVpListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the caller, which performs the picture choice and the upload itself.
     */
    public interface OnUploadVpListener {
        void OnClickUpload();

        void OnClickPic();
    }


}
