package com.mivivel.business.applicationinfo;

import android.graphics.drawable.Drawable;

/**
 * An installed app the voice can be sent to.
 */
public class ApplicationListItem {

    /**
     * Order in which the app was added.
     */
    public int serial;

    private final String packageName;
    private final String name;
    /**
     * Not stored with the item (the list keeps items as JSON); looked up again by package name.
     */
    private transient Drawable icon;

    public ApplicationListItem(String packageName, String name, Drawable icon) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * An item read back from the stored list has a null icon until it is set again here.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
