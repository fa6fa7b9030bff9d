package com.mivivel.business.main.gettutorial;

/**
 * One step of the first-run tutorial: a picture, a title and what to do.
 */
public class GetTutorialItem {

    /**
     * All fields are final, so a step is fixed once built; iconId is the step's picture.
     */
    private final int iconId;
    private final String title;
    private final String content;

    public GetTutorialItem(int iconId, String title, String content) {
        this.iconId = iconId;
        this.title = title;
        this.content = content;
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
