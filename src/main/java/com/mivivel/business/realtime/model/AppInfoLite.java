package com.mivivel.business.realtime.model;

import java.io.Serializable;

/**
 * The part of an app that installing it into the engine needs; passed to ListAppActivity in an
 * intent.
 */
public class AppInfoLite implements Serializable {

    /**
     * Every field must stay Serializable, or putting the list into the intent fails.
     */
    public String packageName;
    public String path;
    public boolean fastOpen;
    public boolean disableMultiVersion;

    public AppInfoLite(String packageName, String path, boolean fastOpen, boolean disableMultiVersion) {
        this.packageName = packageName;
        this.path = path;
        this.fastOpen = fastOpen;
        this.disableMultiVersion = disableMultiVersion;
    }
}
