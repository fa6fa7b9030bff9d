/*
 * Builds a horizontal row of a title label, a seek bar limited to 0..100 that starts at 50, and a
 * right-aligned label that mirrors the bar's progress. The view listens to its own seek bar: every
 * progress change rewrites the value label. Only changes flagged as from the user, or a
 * setSeekBarValue call with isNotify true, reach the registered OnProgressListener, and the end of
 * each drag is forwarded too. The listener stays null until setProgressListener is called, so
 * every use checks for null.
 */
package com.mivivel.widget.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivivel.R;

/**
 * 带标题和数值显示的滑杆：标题、0..100 的 SeekBar、当前数值，横向排列。
 */
public class ShowValueSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * Upper bound of the bar, also used by setSeekBarValue to clamp incoming values.
     */
    private static final int MAX_VALUE = 100;
    private static final int DEF_VALUE = 50;

    private TextView titleTextView;
    private SeekBar seekBar;
    private TextView valueTextView;
    private OnProgressListener progressListener;

    public ShowValueSeekBar(Context context) {
        this(context, null);
    }

    public ShowValueSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowValueSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Both labels share this colour, read once from the app's resources.
        int textColor = ContextCompat.getColor(context, R.color.textFont);

        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleTextView.setTextColor(textColor);
        addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setMax(MAX_VALUE);
        // The progress is set before the listener is attached and before valueTextView exists; in
        // the other order the callback would write to a null label.
        seekBar.setProgress(DEF_VALUE);
        seekBar.setOnSeekBarChangeListener(this);
        // A width of 0 with weight 1 gives the bar all the width left after the two wrap-content
        // labels.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        valueTextView.setTextColor(textColor);
        valueTextView.setGravity(Gravity.END);
        // Wide enough for "100", so the bar does not move as the value changes.
        valueTextView.setMinEms(2);
        addView(valueTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Fills the value label with the starting 50, since no change callback ran for it.
        refreshLayout();
    }

    public void setSeekBarTitle(int titleResId) {
        titleTextView.setText(titleResId);
    }

    public int getSeekBarValue() {
        return seekBar.getProgress();
    }

    /**
     * @param value    0..100
     * @param isNotify true to report the change through onProgressChanged, as a drag would
     */
    public void setSeekBarValue(int value, boolean isNotify) {
        // Clamps out-of-range values, e.g. -5 becomes 0 and 130 becomes 100; the resulting change
        // callback has fromUser false, so it updates the label but notifies no one.
        seekBar.setProgress(Math.max(0, Math.min(MAX_VALUE, value)));
        refreshLayout();
        // This explicit call is the only notification from code, and it fires even when the value
        // did not change.
        if (isNotify && progressListener != null) {
            progressListener.onProgressChanged(this);
        }
    }

    /**
     * Shows the current value again and lays the row out anew, e.g. after the panel was hidden.
     */
    public void refreshLayout() {
        valueTextView.setText(String.valueOf(seekBar.getProgress()));
        requestLayout();
        invalidate();
    }

    public void setProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        valueTextView.setText(String.valueOf(progress));
        // Changes made from code arrive with fromUser false, so setSeekBarValue(v, false) stays
        // silent.
        if (fromUser && progressListener != null) {
            progressListener.onProgressChanged(this);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Forwarded after every drag, whether or not the value moved.
        if (progressListener != null) {
            progressListener.onStopTrackingTouch(this);
        }
    }

    public interface OnProgressListener {
        /**
         * 数值变化（拖动中或代码设置并要求通知时）
         */
        void onProgressChanged(ShowValueSeekBar showValueSeekBar);

        /**
         * 拖动结束
         */
        void onStopTrackingTouch(ShowValueSeekBar showValueSeekBar);
    }
}
