package com.mivivel.business.home;

/**
 * The black-list answer for a cloned app's version: level 0 runs it, 2 warns and runs it, any
 * other level warns and blocks it; content is the warning.
 */
public class BlackListBean {

    private int level;
    private String content;

    /**
     * Only 0 and 2 let the app run; any other level blocks it.
     */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The warning text; a level-0 answer runs the app without it.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
