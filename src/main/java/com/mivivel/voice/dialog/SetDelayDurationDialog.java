/*
 * Dialog offering seven play delay durations, 1 to 7. A click on an option stores the value
 * through PreferencesUtil, shows a toast built from the stored value, and writes the formatted
 * duration into row 1 of the MineAdapter passed in, so the list behind the dialog updates at once.
 * Every click, cancel included, first posts the analytics event given at construction and then
 * closes the dialog.
 */
package com.mivivel.voice.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseDialog;
import com.mivivel.voice.business.mine.MineAdapter;
import com.mivivel.voice.helper.ResourceHelper;
import com.mivivel.voice.utils.AnalysisReportUtil;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.ToastUtil;

public class SetDelayDurationDialog extends BaseDialog implements View.OnClickListener {
    /**
     * List whose item at position 1 shows the current delay; only the four-argument constructor
     * sets it, and updateDelayDuration needs it.
     */
    private MineAdapter adapter;
    /**
     * Event id and description sent with each click in onClick; only the four-argument constructor
     * sets them.
     */
    private String eventId;
    private String description;
    /**
     * The numbers 1 to 7 serve both as the numbers formatted into the option labels and as the
     * values stored in preferences, so changing one changes both.
     */
    private final int DELAY_DURATION_1 = 1;
    private final int DELAY_DURATION_2 = 2;
    private final int DELAY_DURATION_3 = 3;
    private final int DELAY_DURATION_4 = 4;
    private final int DELAY_DURATION_5 = 5;
    private final int DELAY_DURATION_6 = 6;
    private final int DELAY_DURATION_7 = 7;

    public SetDelayDurationDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    public SetDelayDurationDialog(Activity context, MineAdapter adapter, String eventId, String description) {
        super(context);
        this.adapter = adapter;
        this.eventId = eventId;
        this.description = description;
    }

    protected SetDelayDurationDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each option's label is the same format string filled with its own number, and all eight
        // views, cancel included, use this dialog as their click listener.
        setContentView(R.layout.dialog_mine_set_delay_duration);
        TextView menu1 = (TextView) findViewById(R.id.tv_delay_duration_1);
        menu1.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration), DELAY_DURATION_1));
        menu1.setOnClickListener(this);
        TextView menu2 = (TextView) findViewById(R.id.tv_delay_duration_2);
        menu2.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration), DELAY_DURATION_2));
        menu2.setOnClickListener(this);
        TextView menu3 = (TextView) findViewById(R.id.tv_delay_duration_3);
        menu3.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration), DELAY_DURATION_3));
        menu3.setOnClickListener(this);
        TextView menu4 = (TextView) findViewById(R.id.tv_delay_duration_4);
        menu4.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration), DELAY_DURATION_4));
        menu4.setOnClickListener(this);
        TextView menu5 = (TextView) findViewById(R.id.tv_delay_duration_5);
        menu5.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration), DELAY_DURATION_5));
        menu5.setOnClickListener(this);
        TextView menu6 = (TextView) findViewById(R.id.tv_delay_duration_6);
        menu6.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration), DELAY_DURATION_6));
        menu6.setOnClickListener(this);
        TextView menu7 = (TextView) findViewById(R.id.tv_delay_duration_7);
        menu7.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration), DELAY_DURATION_7));
        menu7.setOnClickListener(this);
        TextView cancel = (TextView) findViewById(R.id.tv_delay_duration_cancel);
        cancel.setOnClickListener(this);
    }

    /**
     * Formats the duration with a different string than the option labels, turns on the
     * description of item 1 if it was hidden, then replaces its text.
     */
    public void updateDelayDuration(int duration) {
        String playDelayDuration = String.format(ResourceHelper.getString(R.string.float_view_delay_duration), duration);
        if (!adapter.getItem(1).isShowDescription()) {
            adapter.getItem(1).setShowDescription(true);
        }
        adapter.getItem(1).setDescription(playDelayDuration);

        // Needed because the item is changed in place; without it the row keeps its old text until
        // the list redraws for some other reason.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Posted before the id is checked, so the cancel button and any unmatched view also report
        // the event.
        AnalysisReportUtil.postEvent(eventId, description);
        // The cases differ only in their constant, so a new option needs a view id, a constant, a
        // label line in onCreate and a case here.
        switch (viewId) {
            case R.id.tv_delay_duration_1:
                // Stored first so the toast below reads the new value back; for option 1 it shows
                // 1. The same three steps repeat in each case.
                PreferencesUtil.setPlayDelayDuration(DELAY_DURATION_1);
                ToastUtil.show(String.format(ResourceHelper.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
                updateDelayDuration(DELAY_DURATION_1);
                break;

            case R.id.tv_delay_duration_2:
                PreferencesUtil.setPlayDelayDuration(DELAY_DURATION_2);
                ToastUtil.show(String.format(ResourceHelper.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
                updateDelayDuration(DELAY_DURATION_2);
                break;

            case R.id.tv_delay_duration_3:
                PreferencesUtil.setPlayDelayDuration(DELAY_DURATION_3);
                ToastUtil.show(String.format(ResourceHelper.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
                updateDelayDuration(DELAY_DURATION_3);
                break;

            case R.id.tv_delay_duration_4:
                PreferencesUtil.setPlayDelayDuration(DELAY_DURATION_4);
                ToastUtil.show(String.format(ResourceHelper.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
                updateDelayDuration(DELAY_DURATION_4);
                break;

            case R.id.tv_delay_duration_5:
                PreferencesUtil.setPlayDelayDuration(DELAY_DURATION_5);
                ToastUtil.show(String.format(ResourceHelper.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
                updateDelayDuration(DELAY_DURATION_5);
                break;
            case R.id.tv_delay_duration_6:
                PreferencesUtil.setPlayDelayDuration(DELAY_DURATION_6);
                ToastUtil.show(String.format(ResourceHelper.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
                updateDelayDuration(DELAY_DURATION_6);
                break;
            case R.id.tv_delay_duration_7:
                PreferencesUtil.setPlayDelayDuration(DELAY_DURATION_7);
                ToastUtil.show(String.format(ResourceHelper.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
                updateDelayDuration(DELAY_DURATION_7);
                break;
            default:
                break;
        }
        // Closes the dialog after any click, whether or not a duration was chosen.
        dismiss();
    }
}
