package com.mivivel.business.usingtutorial;

/**
 * A tutorial: its title in the list, or the picture a detail screen shows.
 */
public class UsingTutorialItem {

    /**
     * Stays 0 with the empty constructor; items shown in the list need a real string resource id.
     */
    private int titleId;
    private int drawableRes;

    public UsingTutorialItem() {
    }

    public UsingTutorialItem(int titleId) {
        this.titleId = titleId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }
}
