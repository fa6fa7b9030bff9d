/*
 * Groups voice effect items under a section title for a sectioned list. The list reference is
 * stored as given, and the no-argument constructor leaves both title and list null until the
 * setters run.
 */
package com.mivivel.business.effects;

import java.util.ArrayList;

/**
 * 音效列表元素项
 */
public class VoiceEffectSectionItem {

    public VoiceEffectSectionItem() {
    }

    public VoiceEffectSectionItem(String title, ArrayList<VoiceEffectItem> itemList) {
        sectionTitle = title;
        sectionList = itemList;
    }

    public void setSectionList(ArrayList<VoiceEffectItem> sectionList) {
        this.sectionList = sectionList;
    }

    private ArrayList<VoiceEffectItem> sectionList;

    public ArrayList<VoiceEffectItem> getSectionList() {
        return sectionList;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    /**
     * 标题
     */
    private String sectionTitle;
}
