/*
 * Holds one date of the catch-up window as fixed text, plus selected and clicked flags that start
 * false and change only through their setters.
 */
package com.calronix.vision.vos;

/**
 * A date of the catch-up window, as yyyy-MM-dd.
 */
public class EpgDateInfo {

    private final String dateTime;
    private boolean selected;
    private boolean clicked;

    public EpgDateInfo(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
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
