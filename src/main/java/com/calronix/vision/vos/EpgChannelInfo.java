/*
 * Holds one channel row of the EPG, whose number, icon and favourite mark are fixed at
 * construction, while selected and clicked can change later through their setters.
 */
package com.calronix.vision.vos;

/**
 * A channel row of the EPG. favarite is the drawable id of its favourite mark.
 */
public class EpgChannelInfo {

    private final int favarite;
    private final int number;
    private final String iconUrl;
    /**
     * Both flags start false, the Java default, until a setter changes them.
     */
    private boolean selected;
    private boolean clicked;

    public EpgChannelInfo(int favarite, int number, String iconUrl) {
        this.favarite = favarite;
        this.number = number;
        this.iconUrl = iconUrl;
    }

    public int getFavarite() {
        return favarite;
    }

    public int getNumber() {
        return number;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
