package com.mivivel.business.realtime.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point of GlideUtils' loads, in place of the class Glide's annotation processor would
 * generate from an AppGlideModule.
 */
public final class GlideApp {

    private GlideApp() {
    }

    /**
     * The same as Glide.with(context): loads follow that context's lifecycle.
     */
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
