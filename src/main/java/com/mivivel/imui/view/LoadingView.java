package com.mivivel.imui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mivivel.R;

/**
 * A loading line: says that work is under way until setFinish shows how it ended.
 */
public class LoadingView extends AppCompatTextView {

    /**
     * Only the inflation constructor exists, so this view cannot be built in code from a Context
     * alone.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.im_loading);
    }

    /**
     * Only the constructor shows the loading text; nothing here brings it back after setFinish.
     */
    public void setFinish(String text) {
        setText(text);
    }
}
