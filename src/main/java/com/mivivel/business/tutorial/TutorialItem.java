/*
 * Holds one help entry: the string resource for its title, the drawable resource for its picture,
 * and whether its content is currently shown.
 */
package com.mivivel.business.tutorial;

/**
 * @description 案例图片帮助选项
 */
public class TutorialItem {
    private int titleId;
    private int contentImageId;

    /**
     * Set by the activity on each tap and read when the row is bound, so a row keeps its open
     * state.
     */
    private boolean isContentShow;

    public TutorialItem(int titleId, int contentImageId, boolean isContentShow) {
        this.titleId = titleId;
        this.contentImageId = contentImageId;
        this.isContentShow = isContentShow;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public int getContentImageId() {
        return contentImageId;
    }

    public void setContentImageId(int contentImageId) {
        this.contentImageId = contentImageId;
    }

    public boolean isContentShow() {
        return isContentShow;
    }

    public void setContentShow(boolean contentShow) {
        isContentShow = contentShow;
    }
}
