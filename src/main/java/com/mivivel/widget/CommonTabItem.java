/*
 * Settings holder for one tab of CommonTabLayout: title, icon, color, text size and background
 * values for the normal and selected states, plus flags for SVG tinting, a bottom line and bold
 * selection. CommonTabLayout reads it when a tab is added and again each time the selection
 * changes, treating 0 in the size, background and bottom-width fields as not set.
 */
package com.mivivel.widget;

public class CommonTabItem {

    private String title;
    /**
     * Also the vector resource that is tinted for both states when isUseSvg is true.
     */
    private int normalIconId;
    private int selectIconId;
    /**
     * CommonTabLayout passes this straight to setTextColor, so it holds a color value, not a
     * resource id.
     */
    private int normalColorId;
    /**
     * Also a color value: the selected text color, the SVG tint and the bottom line's background.
     */
    private int selectColorId;
    /**
     * When true the selected icon is the normal icon tinted, and selectIconId is not read.
     */
    private boolean isUseSvg;
    private boolean isShowBottomLine;
    private boolean isSelectBold;
    //字号大小
    private int normalSize;
    /**
     * As with normalSize, 0 leaves the text size unchanged; nonzero values go to
     * TextView.setTextSize, which reads them as sp.
     */
    private int selectSize;
    //背景
    private int normalBackgroundRes;
    private int selectBackgroundRes;
    /**
     * Bottom line width in dp; 0 means the width passed to addTab, already in pixels, is used.
     */
    private int bottomWidth;

    public CommonTabItem(){

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setNormalIconId(int normalIconId) {
        this.normalIconId = normalIconId;
    }

    public int getNormalIconId() {
        return normalIconId;
    }

    public void setSelectIconId(int selectIconId) {
        this.selectIconId = selectIconId;
    }

    public int getSelectIconId() {
        return selectIconId;
    }

    public void setNormalColorId(int normalColorId) {
        this.normalColorId = normalColorId;
    }

    public int getNormalColorId() {
        return normalColorId;
    }

    public void setSelectColorId(int selectColorId) {
        this.selectColorId = selectColorId;
    }

    public int getSelectColorId() {
        return selectColorId;
    }

    public void setIsUseSvg(boolean isUseSvg){
        this.isUseSvg = isUseSvg;
    }

    public boolean getIsUseSvg(){
        return  isUseSvg;
    }

    public boolean isShowBottomLine() {
        return isShowBottomLine;
    }

    public void setShowBottomLine(boolean showBottomLine) {
        isShowBottomLine = showBottomLine;
    }

    public boolean isSelectBold() {
        return isSelectBold;
    }

    public void setSelectBold(boolean selectBold) {
        isSelectBold = selectBold;
    }

    public int getNormalSize() {
        return normalSize;
    }

    public void setNormalSize(int normalSize) {
        this.normalSize = normalSize;
    }

    public int getSelectSize() {
        return selectSize;
    }

    public void setSelectSize(int selectSize) {
        this.selectSize = selectSize;
    }

    public int getSelectBackgroundRes() {
        return selectBackgroundRes;
    }

    public void setSelectBackgroundRes(int selectBackgroundRes) {
        this.selectBackgroundRes = selectBackgroundRes;
    }

    public int getNormalBackgroundRes() {
        return normalBackgroundRes;
    }

    public void setNormalBackgroundRes(int normalBackgroundRes) {
        this.normalBackgroundRes = normalBackgroundRes;
    }

    public int getBottomWidth() {
        return bottomWidth;
    }

    public void setBottomWidth(int bottomWidth) {
        this.bottomWidth = bottomWidth;
    }
}
