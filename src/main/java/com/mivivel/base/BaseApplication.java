/*
 * Publishes the running Application through a static getter and initialises the utility library
 * with it; the getter returns null before onCreate.
 */
package com.mivivel.base;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
    }
}
