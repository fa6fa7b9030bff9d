package com.mivivel.business.mine.minevoice;

import android.graphics.drawable.Drawable;

/**
 * An app in the share row: its package name (or "more") and its icon.
 */
public class Icon {

    private final String name;
    private final Drawable icon;

    public Icon(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    /**
     * The app's icon, in its own copy so a row can't change another row's drawable.
     */
    public Drawable getIcon() {
        // A new drawable from the shared constant state, mutated, gives each caller its own tint,
        // alpha and bounds. A null icon stays null.
        return icon == null ? null : icon.getConstantState().newDrawable().mutate();
    }

    /**
     * The drawable as given.
     */
    public Drawable getIconNochange() {
        // A change to this drawable shows wherever the same drawable is used.
        return icon;
    }
}
