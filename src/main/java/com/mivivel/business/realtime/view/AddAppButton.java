/*
 * A fixed launcher entry whose label is the realtime_add_app string and whose icon is the
 * platform's ic_input_add drawable. Both are read once in the constructor from the given context.
 * It never reports loading and never shows a delete button.
 */
package com.mivivel.business.realtime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.mivivel.R;
import com.mivivel.business.realtime.model.AppData;

/**
 * The last launcher entry, which opens the list of apps to clone.
 */
public class AddAppButton implements AppData {

    private final String name;
    private final Drawable icon;

    public AddAppButton(Context context) {
        name = context.getString(R.string.realtime_add_app);
        icon = ContextCompat.getDrawable(context, android.R.drawable.ic_input_add);
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public boolean canDelete() {
        return false;
    }
}
