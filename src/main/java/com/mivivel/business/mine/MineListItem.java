/*
 * Holds one row's display data for the Mine lists. The icon and title are fixed resource ids. The
 * description, switch state and description visibility can change after construction, while
 * whether the switch shows is fixed. The title is read from its string resource on each getTitle
 * call, so it follows the current resources rather than a stored string.
 */
package com.mivivel.business.mine;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.mivivel.helper.ResourceHelper;

/**
 * A row of the Mine lists: icon, title, an optional description and an optional on/off switch.
 */
public class MineListItem {

    private final int iconId;
    private final int titleId;
    private String description;
    private boolean switchOn;
    private boolean showSwitchButton;
    private boolean showDescription;

    /**
     * Stores every argument as given, including a null description.
     */
    public MineListItem(@DrawableRes int iconId, @StringRes int titleId, String description,
                        boolean switchOn, boolean showSwitchButton, boolean showDescription) {
        this.iconId = iconId;
        this.titleId = titleId;
        this.description = description;
        this.switchOn = switchOn;
        this.showSwitchButton = showSwitchButton;
        this.showDescription = showDescription;
    }

    /**
     * A plain row: title and icon.
     */
    public MineListItem(@StringRes int titleId, @DrawableRes int iconId) {
        // The argument order is the reverse of the full constructor's: title first, then icon. The
        // row starts with no description, the switch off, and both the switch and the description
        // hidden.
        this(iconId, titleId, null, false, false, false);
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        // ResourceHelper looks the id up at call time; the string is not cached on the item.
        return ResourceHelper.getString(titleId);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }

    public boolean isShowSwitchButton() {
        return showSwitchButton;
    }

    public boolean isShowDescription() {
        return showDescription;
    }

    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }
}
