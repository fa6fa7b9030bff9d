/*
 * Fits a long description into a TextView of about three lines, with a blue "查看全部" link that
 * expands it and a "收起" link that collapses it again. getListener returns a one-shot layout
 * listener that measures the laid-out width, ellipsizes the text and picks the first state.
 * openFun and closeFun each install a span whose click calls the other, so the toggle state lives
 * only in the strings the spans capture. isFastDoubleClick separately debounces clicks per calling
 * source line, using a static map of last click times.
 */
package com.mivivel.utils;

import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.mivivel.widget.ClickableMovementMethod;

import java.util.HashMap;
import java.util.Map;

public class TextViewUtil {
    private static final String TEXT_SHRINK = "\n收起";
    private static final String TEXT_UNFOLD = "\n查看全部";
    /**
     * Maps a caller key (file name plus line number) to that caller's last click time in
     * milliseconds; the whole map is cleared once it grows past 1000 entries.
     */
    private static Map<String, Long> records = new HashMap<>();

    /**
     * 展开TextView
     *
     * @param tv
     * @param ellipsizeStr
     * @param desc
     */
    public static void openFun(final TextView tv, final CharSequence ellipsizeStr, final String desc) {
        // Shows the collapsed form: the ellipsized text, then a newline and the expand link.
        CharSequence temp = ellipsizeStr + TEXT_UNFOLD;
        SpannableStringBuilder ssb = new SpannableStringBuilder(temp);
        ClickableSpan unfoldClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                closeFun(tv, ellipsizeStr, desc);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#53B0FF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // The last 4 characters are exactly "查看全部", so only the link words are clickable and the
        // newline before them is not.
        ssb.setSpan(unfoldClick, temp.length() - 4,
                temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
        // A ClickableSpan reacts to taps only through the TextView's movement method, so it is set
        // again each time the text is replaced.
        tv.setMovementMethod(ClickableMovementMethod.getInstance());
    }

    /**
     * 收起TextView
     *
     * @param tv
     * @param ellipsizeStr
     * @param desc
     */
    public static void closeFun(final TextView tv, final CharSequence ellipsizeStr, final String desc) {
        // Shows the expanded form: the full description followed by the collapse link, while
        // ellipsizeStr is kept so the next click can collapse again.
        CharSequence temp = desc + TEXT_SHRINK;
        SpannableStringBuilder ssb = new SpannableStringBuilder(temp);
        ClickableSpan shrinkClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openFun(tv, ellipsizeStr, desc);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#53B0FF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // The last 2 characters are "收起", leaving the preceding newline outside the span.
        ssb.setSpan(shrinkClick, ssb.length() - 2, ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
        tv.setMovementMethod(ClickableMovementMethod.getInstance());
    }

    /**
     * Width is only known after layout, so the measuring runs in onGlobalLayout rather than when
     * the listener is created.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener getListener(final TextView tv, final String desc) {
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int paddingLeft = tv.getPaddingLeft();
                int paddingRight = tv.getPaddingRight();
                TextPaint paint = tv.getPaint();
                // 查看全部所占长度
                float moreText = 7 * tv.getTextSize();
                // Room for three lines of content minus space reserved for the link, e.g. width
                // 400, padding 20 each side, text size 30: (400-40)*3 - 7*30 = 870 px.
                float availableTextWidth = (tv.getWidth() - paddingLeft - paddingRight) * 3 - moreText;
                CharSequence ellipsizeStr = TextUtils.ellipsize(desc, paint, availableTextWidth, TextUtils.TruncateAt.END);
                // A shorter result means desc did not fit and was cut with an ellipsis; an equal
                // length means it fits, so it is set as plain text with no link.
                if (ellipsizeStr.length() < desc.length()) {
                    // 超过3行
                    openFun(tv, ellipsizeStr, desc);
                } else if (ellipsizeStr.length() == desc.length()) {
                    // 没超过3行
                    tv.setText(desc);
                } else {
                    closeFun(tv, ellipsizeStr, desc);
                }

                // The listener removes itself after its first run, so the text is measured and set
                // only once; older API levels use the earlier method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        };
        return listener;
    }

    /**
     * Returns true when the same call site ran within the last 500 ms.
     */
    public static boolean isFastDoubleClick() {
        if (records.size() > 1000) {
            records.clear();
        }

        long timeDuration = 500;
        // Frame 1 is the method that called isFastDoubleClick, so each distinct calling line gets
        // its own timer, e.g. key "MainActivity.java42".
        StackTraceElement ste = new Throwable().getStackTrace()[1];
        String key = ste.getFileName() + ste.getLineNumber();
        Long lastClickTime = records.get(key);
        long thisClickTime = System.currentTimeMillis();
        // The time is stored on every call, whether or not it counts as a double click, so each
        // call restarts the 500 ms window.
        records.put(key, thisClickTime);
        lastClickTime = lastClickTime == null ? 0 : lastClickTime;
        // A first call has no record and uses 0, giving a huge gap and false; calls 300 ms apart
        // return true, 600 ms apart false, and a gap of 0 also returns false.
        boolean b = 0 < (thisClickTime - lastClickTime) && (thisClickTime - lastClickTime) < timeDuration;
        return b;
    }
}
