/*
 * Routes touches on a TextView's spannable text to the TextClickSpans under the finger. On down it
 * finds the span at the touch point, marks it pressed and selects its range. On up it fires the
 * span's click, and on up or cancel it clears the pressed state and the selection. The span found
 * on down is kept in mTextClickSpan until the gesture ends, so a click only fires when a down on a
 * span came before the up. Every event is then passed to Touch.onTouchEvent, which handles
 * scrolling of the text.
 */
package com.mivivel.business.musicfate.comment.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView点击事件管理类
 *
 */
public class TextMovementMethods extends LinkMovementMethod{
    /**
     * The span hit by the last down event, or null when the gesture started outside any span or
     * has already ended.
     */
    public TextClickSpans mTextClickSpan = null;
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                mTextClickSpan = getTextSpan(widget, buffer, event);
                if(mTextClickSpan!=null){
                    setSpanClick(true);
                    mTextClickSpan.setPressed(true);
                    // Selecting the span's range in the buffer gives it a highlight while it is
                    // pressed.
                    Selection.setSelection(buffer, buffer.getSpanStart(mTextClickSpan), buffer.getSpanEnd(mTextClickSpan));
                }else{
                    setSpanClick(false);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                if(mTextClickSpan != null){
                    // Cancel shares this branch, but only a real up fires the click, so a
                    // cancelled gesture just releases the span.
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        mTextClickSpan.onClick(widget);
                    }
                    mTextClickSpan.setPressed(false);
                    mTextClickSpan = null;
                }
                Selection.removeSelection(buffer); //清楚选择背景色
                break;
            }
            default:
                if(mTextClickSpan != null){
                    mTextClickSpan.onClick(widget);
                    mTextClickSpan.setPressed(false);
                    mTextClickSpan = null;
                }
                Selection.removeSelection(buffer);
                break;
        }
        // Every event reaches this call, whether or not a span was hit, and its result is what the
        // method returns.
        return Touch.onTouchEvent(widget, buffer, event);
    }

    /**
     * Turns view coordinates into layout coordinates by removing the padding and adding the
     * scroll. For example, x = 100 with left padding 20 and scrollX 0 gives 80. That point is then
     * mapped to a line and a character offset, and the first TextClickSpans covering that offset
     * is returned, or null if none covers it.
     */
    public final TextClickSpans getTextSpan(TextView widget, Spannable buffer, MotionEvent event){
        int x = (int) event.getX();
        int y = (int) event.getY();
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        TextClickSpans[] spans = buffer.getSpans(off, off, TextClickSpans.class);
        if (spans.length > 0) {
            return spans[0];
        } else {
            return null;
        }
    }

    /**
     * Empty here and called on each down with whether a span was hit; subclasses can override it
     * to react.
     */
    public void setSpanClick(boolean clickable){

    }
}
