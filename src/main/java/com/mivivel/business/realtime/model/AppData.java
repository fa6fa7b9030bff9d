package com.mivivel.business.realtime.model;

import android.graphics.drawable.Drawable;

/**
 * One entry of the real-time launcher: a cloned (or clonable) app, or the add button.
 */
public interface AppData {

    /**
     * True while the entry is being installed; taps are ignored then.
     */
    boolean isLoading();

    /**
     * The text under the icon in the launcher cell.
     */
    String getName();

    /**
     * The image put on the launcher cell's icon view.
     */
    Drawable getIcon();

    /**
     * True when the entry shows its delete button.
     */
    boolean canDelete();
}
