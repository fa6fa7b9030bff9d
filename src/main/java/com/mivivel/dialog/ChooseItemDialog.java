/*
 * Lets the user pick a voice-package category from a spinner and hands the chosen category id to
 * OnChooseItemListener when the upload button is tapped. The spinner shows the title strings
 * passed in, and each selection maps its title back to an id by searching categoryList, so the two
 * lists must share titles. With no listener set, taps on upload and close return without
 * dismissing.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.voicepackage.VoicePackageCategoryItem;
import com.mivivel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseItemDialog extends BaseDialog implements View.OnClickListener {
    private OnChooseItemListener listener;
    private TextView tvUpload;
    private ImageView ivClose;
    private Spinner spChoose;
    private List<String> spinnerList;
    private ArrayList<VoicePackageCategoryItem> categoryList;
    /**
     * Id of the current spinner selection, or -2 when its title matched nothing in categoryList;
     * it stays 0 until the first selection event.
     */
    private int categoryId;

    public ChooseItemDialog(Activity context, List<String> list, ArrayList<VoicePackageCategoryItem> categoryList) {
        super(context);
        spinnerList = list;
        this.categoryList = categoryList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_item);
        setCancelable(false);
        tvUpload = (TextView) findViewById(R.id.tv_choose_upload);
        tvUpload.setOnClickListener(this::onClick);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this::onClick);
        spChoose = (Spinner) findViewById(R.id.sp_choose);

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_text, spinnerList);
        spChoose.setAdapter(spinnerAdapter);
        spChoose.setOnItemSelectedListener(itemClickListener);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        Tracker.onClick(v);
        if (v == null || listener == null) {
            return;
        }

        if (v.getId() == R.id.tv_choose_upload) {
            // getCorrespondId returns -2 when no category title matched, so upload is refused and
            // the dialog stays open.
            if (categoryId == -2) {
                ToastUtil.show("请重新选择分类");
                return;
            }
            listener.OnUpload(categoryId);
        }
        // The close icon also reaches this line, so it dismisses without any callback.
        dismiss();
    }

    private AdapterView.OnItemSelectedListener itemClickListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Tracker.onItemSelected(parent, view, position, id);
            String selectStr = (String) parent.getAdapter().getItem(position); // 获取选中项的值
            categoryId = getCorrespondId(selectStr);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Linear search by exact title; if titles repeat, the first match wins, so two items with the
     * same title give the earlier item's id.
     */
    private int getCorrespondId(String str) {
        for (int i = 0; i < categoryList.size(); i++) {
            if (categoryList.get(i).title.equals(str)) {
                return categoryList.get(i).id;
            }
        }
        return -2;
    }

    public void setListener(OnChooseItemListener listener) {
        this.listener = listener;
    }

    public interface OnChooseItemListener {
        void OnUpload(int category);
    }
}
