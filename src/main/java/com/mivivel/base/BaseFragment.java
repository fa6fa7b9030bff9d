package com.mivivel.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mivivel.R;

/**
 * Base of the app's tab fragments: the subclass sets its layout in onCreate and looks its views
 * up there, as an activity does.
 */
public class BaseFragment extends Fragment {

    private View contentView;

    public void setContentView(@LayoutRes int layoutResID) {
        // Call in onCreate: before it onCreateView returns null and the fragment has no view.
        // Inflated without a parent, so the root's layout_ attributes are ignored.
        contentView = LayoutInflater.from(getContext()).inflate(layoutResID, null, false);
    }

    public <T extends View> T findViewById(int id) {
        // Fails until setContentView has run.
        return contentView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The same view is returned each time the fragment's view is recreated, so it must leave
        // its old parent first; adding a view that still has a parent throws.
        if (contentView != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    /**
     * Called when the data the fragment shows may have changed.
     */
    public void refreshDataSetChanged() {
    }

    public void setLeftButton(@DrawableRes int resId) {
        ImageButton button = findViewById(R.id.common_left_button);
        button.setVisibility(View.VISIBLE);
        button.setImageResource(resId);
        button.setOnClickListener(this::onLeftClick);
    }

    public void onLeftClick(View v) {
    }
}
