package com.mivivel.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Lets the clickable spans of a text be tapped without making the text scroll or take focus, as
 * LinkMovementMethod would; taps outside a span go on to the view.
 */
public class ClickableMovementMethod extends BaseMovementMethod {

    /**
     * Created lazily without synchronization; the class holds no state, so all views share one
     * instance from the UI thread.
     */
    private static ClickableMovementMethod instance;

    public static ClickableMovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickableMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        // Moves and cancels are not consumed, so they go on to the view.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // Turns the touch into layout coordinates: minus the padding, plus the scroll.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        // Returning false on DOWN leaves the gesture to the view; true on DOWN over a span is what
        // brings its UP here.
        if (spans.length == 0) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            // When spans overlap, only the first is clicked. An UP over any span clicks, even a
            // different one from the DOWN.
            spans[0].onClick(widget);
        }
        return true;
    }
}
