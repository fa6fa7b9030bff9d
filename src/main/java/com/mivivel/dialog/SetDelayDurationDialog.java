/*
 * Picker for a play delay from 1 to 7. Each of seven rows is labeled from the mine_delay_duration
 * format. A tap stores the row's value with PreferencesUtil, toasts the stored value and writes a
 * description into item 1 of the given MineAdapter. Every click, including cancel, first posts the
 * analytics event from eventId and description, then dismisses. Only the four-argument constructor
 * sets adapter, eventId and description; the other two constructors leave them null.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.mine.MineAdapter;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;

public class SetDelayDurationDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These constants are both the numbers shown in the labels and the values saved, so for a
     * given row the label, the stored value and item 1's description all match.
     */
    private final int DELAY_DURATION_1 = 1;
    private final int DELAY_DURATION_2 = 2;
    private final int DELAY_DURATION_3 = 3;
    private final int DELAY_DURATION_4 = 4;
    private final int DELAY_DURATION_5 = 5;
    private final int DELAY_DURATION_6 = 6;
    private final int DELAY_DURATION_7 = 7;

    private MineAdapter adapter;

    private String eventId;
    private String description;

    public SetDelayDurationDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * adapter must already hold an item at index 1, because updateDelayDuration reads that
     * position on every duration tap.
     */
    public SetDelayDurationDialog(Activity activity, MineAdapter adapter, String eventId,
                                  String description) {
        super(activity);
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
        setContentView(R.layout.dialog_mine_set_delay_duration);

        // Each block formats one label with its constant and routes the tap to onClick; view ids
        // tv_delay_duration_1 to _7 pair with constants 1 to 7.
        TextView tvDelayDuration1 = findViewById(R.id.tv_delay_duration_1);
        tvDelayDuration1.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration),
                DELAY_DURATION_1));
        tvDelayDuration1.setOnClickListener(this);

        TextView tvDelayDuration2 = findViewById(R.id.tv_delay_duration_2);
        tvDelayDuration2.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration),
                DELAY_DURATION_2));
        tvDelayDuration2.setOnClickListener(this);

        TextView tvDelayDuration3 = findViewById(R.id.tv_delay_duration_3);
        tvDelayDuration3.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration),
                DELAY_DURATION_3));
        tvDelayDuration3.setOnClickListener(this);

        TextView tvDelayDuration4 = findViewById(R.id.tv_delay_duration_4);
        tvDelayDuration4.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration),
                DELAY_DURATION_4));
        tvDelayDuration4.setOnClickListener(this);

        TextView tvDelayDuration5 = findViewById(R.id.tv_delay_duration_5);
        tvDelayDuration5.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration),
                DELAY_DURATION_5));
        tvDelayDuration5.setOnClickListener(this);

        TextView tvDelayDuration6 = findViewById(R.id.tv_delay_duration_6);
        tvDelayDuration6.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration),
                DELAY_DURATION_6));
        tvDelayDuration6.setOnClickListener(this);

        TextView tvDelayDuration7 = findViewById(R.id.tv_delay_duration_7);
        tvDelayDuration7.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration),
                DELAY_DURATION_7));
        tvDelayDuration7.setOnClickListener(this);

        // Cancel has no case in onClick, so it only posts the event and dismisses.
        TextView tvCancel = findViewById(R.id.tv_delay_duration_cancel);
        tvCancel.setOnClickListener(this);
    }

    /**
     * Turns on item 1's description, sets its text from the float_view_delay_duration format and
     * calls notifyDataSetChanged so the list redraws. Needs a non-null adapter, which only the
     * four-argument constructor provides.
     */
    public void updateDelayDuration(int delayDuration) {
        String delayDurationStr = String.format(ResourceHelper.getString(R.string.float_view_delay_duration),
                delayDuration);

        // Setting the flag before the text makes the description visible even when the row started
        // without one.
        if (!adapter.getItem(1).isShowDescription()) {
            adapter.getItem(1).setShowDescription(true);
        }
        adapter.getItem(1).setDescription(delayDurationStr);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int viewId = v.getId();
        // Posted before the switch, so the same event fires for every tap, duration rows and
        // cancel alike, without the chosen value.
        AnalysisReportUtil.postEvent(eventId, description);
        switch (viewId) {
            case R.id.tv_delay_duration_1:
                PreferencesUtil.setPlayDelayDuration(DELAY_DURATION_1);
                // The toast reads the value back from preferences rather than using the constant:
                // tapping row 3 stores 3 and shows whatever getPlayDelayDuration then returns.
                ToastUtil.show(String.format(ResourceHelper.getString(R.string.mine_delay_duration_toast),
                        PreferencesUtil.getPlayDelayDuration()));
                // Passes the constant, not the read-back value, so item 1 shows the duration that
                // was tapped.
                updateDelayDuration(DELAY_DURATION_1);
                break;
            case R.id.tv_delay_duration_2:
                PreferencesUtil.setPlayDelayDuration(DELAY_DURATION_2);
                ToastUtil.show(String.format(ResourceHelper.getString(R.string.mine_delay_duration_toast),
                        PreferencesUtil.getPlayDelayDuration()));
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
        }
        // Runs for every click, so one tap both applies a choice and closes the picker.
        dismiss();
    }
}
