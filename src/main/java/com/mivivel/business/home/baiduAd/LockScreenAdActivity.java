/*
 * Shows a lock-screen style page with a clock, date and weekday, a row of tabs over a pager of ad
 * feeds, and a text strip that follows a horizontal drag. onCreate finds the views, sets up the
 * pager and tabs, and sets the clock formats. It then calls initGesture, which routes touches on
 * the scroll view through CustomTouchListener into one shared GestureDetector. The detector's
 * listener slides the text to the right and closes the activity once the drag passes 400 pixels.
 * Lifting the finger or tapping once snaps the text back.
 */
package com.mivivel.business.home.baiduAd;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mivivel.R;
import com.mivivel.base.BaseActivity;

public class LockScreenAdActivity extends BaseActivity {
    private TextView scrollText;
    private ScrollView scrollLayout;

    private TabLayout tabLayout;
    private ViewPager adViewPager;

    private TextClock tvTime;
    private TextClock tvDate;
    private TextClock tvWeek;

    private AppBarLayout mAppBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_ad);

        scrollText = (TextView) findViewById(R.id.scrollText);
        scrollLayout = (ScrollView) findViewById(R.id.scrollLayout);

        tabLayout = (TabLayout) findViewById(R.id.pager_tabs);
        adViewPager = (ViewPager) findViewById(R.id.vp_ad_home);

        adViewPager.setAdapter(new com.mivivel.business.home.AdTabAdapter(getSupportFragmentManager()));
        // setupWithViewPager builds the tabs from the adapter's pages, so the adapter must be set
        // first. Scrollable mode lets the tabs run past the screen edge instead of squeezing them
        // to fit.
        tabLayout.setupWithViewPager(adViewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        tvTime = (TextClock) findViewById(R.id.tc_ad_time);
        // The pattern goes into whichever 12- or 24-hour slot the device is using, so the clock
        // shows "HH:mm" in both modes.
        setFormatHour(tvTime,"HH:mm");
        tvDate = (TextClock) findViewById(R.id.tc_ad_date);
        setFormatHour(tvDate,"yyyy年MM月dd日");
        tvWeek = (TextClock) findViewById(R.id.tc_ad_detail_date);
        setFormatHour(tvWeek,"EEEE");

        initGesture();
    }

    /**
     * Only the slot that matches the current system mode is written. The other slot keeps the
     * format from the layout, and that format shows if the user changes the system setting while
     * this view is on screen.
     */
    private void setFormatHour(TextClock tc,String format) {
        if (tc.is24HourModeEnabled()) {
            tc.setFormat24Hour(format);
        } else {
            tc.setFormat12Hour(format);
        }
    }

    /**
     * detector must be assigned before the touch listener is installed, because onTouch uses it on
     * every event.
     */
    private void initGesture() {
        GestureDetector.OnGestureListener listener = new GestureListener();
        detector = new GestureDetector(this,listener);
        scrollLayout.setOnTouchListener(new CustomTouchListener());
    }

    private GestureDetector detector;
    public class GestureListener implements GestureDetector.OnGestureListener {
        /**
         * Rightward drag in pixels, measured from the touch-down point, beyond which onScroll
         * finishes the activity.
         */
        private int distance = 400;

        GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here makes GestureDetector keep tracking the gesture and send the
            // later onScroll calls.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            // The offset is measured from the original down event, not built up from distanceX. A
            // leftward drag is clamped to 0, so the text only moves right. For example, down at
            // x=100 and now at x=550 gives 450, which is over 400, so finish() is called and the
            // text still moves 450 pixels for this frame.
            float offsetX =  e2.getX()-e1.getX();
            if (offsetX<0){
                offsetX = 0;
            }

            if (offsetX>distance){
                finish();
            }

            scrollText.setTranslationX(offsetX);
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap with no drag puts the text back at its resting position.
            scrollText.setTranslationX(0);
            return false;
        }
    }

    public class CustomTouchListener implements View.OnTouchListener {
        CustomTouchListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
           // On finger lift the text snaps back, so a drag that stops short of the threshold
           // returns to the start. The event still goes to the detector afterwards.
           if(  event.getAction() == MotionEvent.ACTION_UP){
               scrollText.setTranslationX(0);
           }

            // The detector's result is returned. Because onDown always returns true, a gesture
            // that starts on this view is treated as consumed.
            return detector.onTouchEvent(event);
        }
    }
}
