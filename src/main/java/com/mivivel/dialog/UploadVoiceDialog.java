/*
 * A form for uploading a MineVoiceItem with a category, a name and a picture. Tapping the category
 * text opens a drop-down popup of nine fixed titles, and the chosen title is written into that
 * text view. Picture selection and the upload itself are left to onAddPictureListener. The caller
 * delivers the chosen bitmap through setAddPicture, which sets the flag the upload check needs. On
 * upload, the item is passed back with the category and name strings read from the views.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.mine.minevoice.MineVoiceItem;
import com.mivivel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UploadVoiceDialog extends BaseDialog implements View.OnClickListener {
    private TextView tvCategory;
    private ImageView ivAddPicture;
    /**
     * The nine fixed titles shown in the popup; whichever is tapped becomes the category string
     * passed to uploadVoice.
     */
    private List<String> categoryTitleList = new ArrayList<String>() {{
        add(new String("\u5973\u58f0\u65e5\u5e38"));
        add(new String("\u7537\u58f0\u65e5\u5e38"));
        add(new String("\u5403\u9e21\u4e13\u7528"));
        add(new String("\u52a8\u6f2b\u5361\u901a"));
        add(new String("\u738b\u8005\u8363\u8000"));
        add(new String("\u641e\u602a\u9b3c\u755c"));
        add(new String("\u5f71\u89c6\u4eba\u7269"));
        add(new String("\u5076\u50cf\u660e\u661f"));
        add(new String("\u5176\u5b83\u7cbe\u9009"));
    }};
    private EditText etName;
    private ImageButton ibUpload;
    private MineVoiceItem item;
    /**
     * Must be true, with category and name non-empty, before uploadVoice is called.
     */
    private boolean isUploadedPicture = false;
    private onAddPictureListener listener;


    /**
     * This constructor leaves item unset, so uploadVoice receives whatever item holds, which is
     * null here.
     */
    public UploadVoiceDialog(Activity context,int themeResId) {
        super(context,themeResId);
    }
    public UploadVoiceDialog(Activity context, MineVoiceItem item){
        super(context);
        this.item = item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_voice);

        tvCategory = (TextView) findViewById(R.id.tv_category);
        etName = (EditText) findViewById(R.id.et_name);
        ivAddPicture = (ImageView) findViewById(R.id.iv_add_picture);
        ibUpload = (ImageButton) findViewById(R.id.ib_upload);

        tvCategory.setOnClickListener(this);
        ivAddPicture.setOnClickListener(this);
        ibUpload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        // Every tap is ignored while no listener is set, including the category popup, which needs
        // no listener itself.
        if (listener == null){
            return;
        }
        switch (id){
            case R.id.tv_category:
                initPopupWindow(v);
                break;
            case R.id.iv_add_picture:
                listener.addPicture();
                break;
            case R.id.ib_upload:
                // Any empty field or a missing picture shows one shared toast and stops; e.g. a
                // picked category and picture with an empty name still fail.
                if (tvCategory.getText().toString().length() == 0 || etName.getText().toString().length() == 0 || !isUploadedPicture){
                    ToastUtil.show(R.string.toast_input_finish);
                    return;
                }
                listener.uploadVoice(item,tvCategory.getText().toString(),etName.getText().toString());
                break;
        }

    }


    /**
     * Each tap builds a new popup as wide as tvCategory so the list lines up under it; touching
     * outside closes it.
     */
    private void initPopupWindow(View v) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_choose_category, null, false);
        PopupWindow popupWindow = new PopupWindow(view, tvCategory.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        ListView lvCategory = (ListView) view.findViewById(R.id.lv_category);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.popup_category_item, categoryTitleList);
        lvCategory.setAdapter(adapter);
        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                // Reads the title from the adapter at the tapped position, e.g. position 0 gives
                // the first of the nine titles.
                String tv = (String) parent.getAdapter().getItem(position);

                tvCategory.setText(tv);
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(tvCategory);
    }

    public void setListener(onAddPictureListener listener) {
        this.listener = listener;
    }

    public void setAddPicture(Bitmap bitmap){
        // A bitmap delivered before onCreate has bound the views is dropped, and the flag stays
        // false.
        if (ivAddPicture == null){
            return;
        }

        ivAddPicture.setImageBitmap(bitmap);
        isUploadedPicture = true;
    }
    /**
     * Lets the caller set or clear the picture flag without supplying a bitmap.
     */
    public void setUploadedPicture(boolean b){
        isUploadedPicture = b;
    }

    public interface onAddPictureListener {
        void addPicture();
        void uploadVoice(MineVoiceItem item ,String category,String name);
    }
}
