/*
 * Shows a dialog with five tutorial steps and one acknowledge button. Each step has an image, a
 * title and a body text, and the steps are listed in a vertical RecyclerView. The step list is
 * built from drawable and string resources when the dialog object is constructed, and onCreate
 * hands it to the adapter. show() then anchors the window to the bottom and stretches it to full
 * width and height. A click calls the registered listener first and then closes the dialog, but
 * only when a listener has been set.
 */
package com.mivivel.business.main.gettutorial;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;

import java.util.ArrayList;

public class GetTutorialDialog extends BaseDialog implements View.OnClickListener {

    private Button btnKnow;
    private RecyclerView rlGetTutorial;
    private GetTutorialAdapter adapter;

    public interface onKnowListener {
        void onClickKnow();
    }

    private onKnowListener listener;

    public GetTutorialDialog(Activity context) {
        super(context,R.style.ProgressDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_get_tutorial);

        adapter = new GetTutorialAdapter(getContext());
        // The list is already filled here even though its field is declared further down, because
        // field initializers run during construction and onCreate runs later, when the dialog is
        // first shown.
        adapter.setDataList(getTutorialItems);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rlGetTutorial = findViewById(R.id.lv_dialog_get_tutorial);
        rlGetTutorial.setLayoutManager(layoutManager);
        rlGetTutorial.setAdapter(adapter);
        btnKnow = findViewById(R.id.btn_know);
        btnKnow.setOnClickListener(this);

    }

    /**
     * The anonymous subclass's initializer block adds the five steps in display order, so the
     * order of the add calls is the order on screen.
     */
    private ArrayList<GetTutorialItem> getTutorialItems = new ArrayList<GetTutorialItem>() {
        {

            add(new GetTutorialItem(
                    R.drawable.get_tutorial_position,
                    StringUtils.getString(R.string.dialog_get_tutorial_item_title_01),
                    StringUtils.getString(R.string.dialog_get_tutorial_item_content_01)));
            add(new GetTutorialItem(
                    R.drawable.get_tutorial_phone,
                    StringUtils.getString(R.string.dialog_get_tutorial_item_title_02),
                    StringUtils.getString(R.string.dialog_get_tutorial_item_content_02)));
            add(new GetTutorialItem(
                    R.drawable.get_tutorial_record,
                    StringUtils.getString(R.string.dialog_get_tutorial_item_title_03),
                    StringUtils.getString(R.string.dialog_get_tutorial_item_content_03)));
            add(new GetTutorialItem(
                    R.drawable.get_tutorial_save,
                    StringUtils.getString(R.string.dialog_get_tutorial_item_title_04),
                    StringUtils.getString(R.string.dialog_get_tutorial_item_content_04)));
            add(new GetTutorialItem(
                    R.drawable.get_tutorial_album,
                    StringUtils.getString(R.string.dialog_get_tutorial_item_title_05),
                    StringUtils.getString(R.string.dialog_get_tutorial_item_content_05)));
        }
    };

    @Override
    public void show() {
        super.show();
        // The window attributes are changed after super.show(), so they apply to the window that
        // is actually displayed.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity=Gravity.BOTTOM;
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        params.height=WindowManager.LayoutParams.MATCH_PARENT;
        // Clearing the decor view padding lets the MATCH_PARENT content reach the window edges.
        this.getWindow().getDecorView().setPadding(0, 0,0, 0);
        this.getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // Without a listener the method returns before dismiss(), so the button does nothing and
        // the dialog stays open.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {

            case R.id.btn_know:
                listener.onClickKnow();
                break;

            default:
                break;

        }
        // Any click that passes the listener check closes the dialog, including ids handled by the
        // default branch.
        this.dismiss();
    }

    /**
     * The listener is read at click time, so it can be set before or after show().
     */
    public void setOnKnowListener(onKnowListener listener) {
        this.listener = listener;
    }

}
