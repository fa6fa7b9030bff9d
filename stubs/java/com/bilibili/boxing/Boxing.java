/* Stand-in for Boxing (com.bilibili.boxing), not served on Maven Central: only the members this app calls. */
package com.bilibili.boxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

/**
 * Starts a picker activity with a config and reads its result:
 * {@code Boxing.of(config).withIntent(ctx, BoxingActivity.class).start(activity, requestCode)},
 * then in onActivityResult {@code Boxing.getResult(data)}.
 */
public class Boxing {

    public static final String EXTRA_CONFIG = "com.bilibili.boxing.Boxing.config";
    public static final String EXTRA_SELECTED_MEDIA = "com.bilibili.boxing.Boxing.selected_media";

    private final Intent intent = new Intent();

    private Boxing(BoxingConfig config) {
        intent.putExtra(EXTRA_CONFIG, config);
    }

    public static Boxing of(BoxingConfig config) {
        return new Boxing(config);
    }

    /** Which activity picks; it reads the config from {@link #EXTRA_CONFIG}. */
    public Boxing withIntent(Context context, Class<?> cls) {
        intent.setClass(context, cls);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        if (intent.getComponent() == null) {
            throw new IllegalStateException("call withIntent(context, pickerActivityClass) first");
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked media, or null when nothing was picked (cancelled, or no result intent). */
    public static ArrayList<BaseMedia> getResult(Intent data) {
        if (data == null) {
            return null;
        }
        data.setExtrasClassLoader(BaseMedia.class.getClassLoader());
        return data.getParcelableArrayListExtra(EXTRA_SELECTED_MEDIA);
    }
}
