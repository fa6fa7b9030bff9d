/*
 * Wraps every screen's own layout in a shared base frame that has a title bar, and counts started
 * screens to detect when the app goes to the background and comes back. setContentView inflates
 * the base frame first and places the screen's layout inside it, so the title and button setters
 * must run after setContentView, since the bar's views don't exist before then. Each title, button
 * or background setter goes through openView, which reveals the whole bar together with the one
 * view. The started counter and the background flag are static, so every screen in the process
 * shares them.
 */
package com.mivivel.base;

import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mivivel.R;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.main.ActiveChangePollAdActivity;

/**
 * Base of the app's screens: puts the screen's layout under a title bar (hidden until a title or
 * a button is set) and styles the status bar.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set while the app is in the background.
     */
    public static boolean isBackground = false;
    /**
     * Screens started and not yet stopped; none left means the app went to the background.
     */
    private static int startedCount;

    @Override
    protected void onStart() {
        super.onStart();
        // When one screen opens another, the new screen starts before the old one stops, so the
        // count goes 1, 2, 1 and never reaches 0; only leaving the app drops it to 0.
        startedCount++;
        // Back from the background: a user who sees ads gets the splash ad, once.
        if (isBackground) {
            // Cleared before the ad screen is started, so the ad opens once per return and later
            // onStart calls don't open it again.
            isBackground = false;
            if (AdManager.getInstance().isNeedShowAD()) {
                startActivity(new Intent(this, ActiveChangePollAdActivity.class));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A rotation stops and restarts the screen; the isChangingConfigurations check keeps that
        // brief drop to 0 from counting as a trip to the background.
        if (--startedCount == 0 && !isChangingConfigurations()) {
            isBackground = true;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The base frame replaces the screen's layout as the window content; the screen's layout
        // is inflated into fl_base_content with attachToRoot true, so it keeps its own layout
        // params there.
        super.setContentView(R.layout.activity_base);
        FrameLayout content = findViewById(R.id.fl_base_content);
        LayoutInflater.from(this).inflate(layoutResID, content, true);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.activity_base);
        FrameLayout content = findViewById(R.id.fl_base_content);
        // A view given directly has no layout params of its own, so it is made to fill the content
        // frame.
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setLeftButton(@DrawableRes int resId) {
        ImageButton button = openView(R.id.common_left_button);
        button.setImageResource(resId);
        button.setOnClickListener(this::onLeftClick);
    }

    protected void onLeftClick(View v) {
    }

    public void setRightButton(@DrawableRes int resId) {
        ImageButton button = openView(R.id.common_right_button);
        button.setImageResource(resId);
        button.setOnClickListener(this::onRightClick);
    }

    public void setRightButton(String text) {
        TextView button = openView(R.id.common_right_text_view);
        button.setText(text);
        button.setOnClickListener(this::onRightClick);
    }

    /**
     * Applies to both the image and the text button and leaves the bar's own visibility alone, so
     * hiding the right side keeps the title bar on screen.
     */
    public void setRightVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        findViewById(R.id.common_right_button).setVisibility(visibility);
        findViewById(R.id.common_right_text_view).setVisibility(visibility);
    }

    protected void onRightClick(View v) {
    }

    public void setTopTitle(@StringRes int title) {
        setTopTitle(getString(title));
    }

    public void setTopTitle(String title) {
        TextView titleView = openView(R.id.common_title_text_view);
        titleView.setText(title);
    }

    public void setTopTitleTextColor(@ColorRes int color) {
        // Uses findViewById rather than openView, so changing the color doesn't reveal a hidden
        // title or bar.
        TextView titleView = findViewById(R.id.common_title_text_view);
        titleView.setTextColor(ContextCompat.getColor(this, color));
    }

    public void setTopBackground(@ColorRes int color) {
        openView(R.id.rl_common_top).setBackgroundColor(ContextCompat.getColor(this, color));
    }

    public void setStatusBarWithColor(@ColorRes int color) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
    }

    /**
     * The layout draws under a transparent status bar.
     */
    public void updateStatusBarWithTransparent() {
        Window window = getWindow();
        // This replaces any system UI flags set earlier, so call it before
        // updateStatusBarWithLightMode, which adds its flag onto the current ones; in the other
        // order the light flag is lost.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
    }

    /**
     * Dark status bar icons, for light screens.
     */
    public void updateStatusBarWithLightMode() {
        // The light status bar flag exists from API 23; earlier versions keep their light icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Closes the screen.
     */
    public void dismiss() {
        finish();
    }

    /**
     * Shows the title bar and the view in it.
     */
    private <T extends View> T openView(int id) {
        // T is inferred from the caller's variable, so pairing an id with the wrong view type
        // fails with a ClassCastException at the call site.
        findViewById(R.id.rl_common_top).setVisibility(View.VISIBLE);
        T view = findViewById(id);
        view.setVisibility(View.VISIBLE);
        return view;
    }
}
