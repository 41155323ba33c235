package com.calronix.vision.vos;

/**
 * A programme of the EPG. status 3 means its catch-up recording is ready to play; type is the
 * drawable id of the icon that tells it.
 */
public class EpgChannelTimeInfo_v2 {

    public static final int STATUS_CATCH_UP = 3;
    public static final int STATUS_ON_AIR = 2;

    private final String seq;
    private final String time;
    private final String title;
    private final int status;
    private final int type;
    private boolean selected;
    private boolean clicked;

    public EpgChannelTimeInfo_v2(String seq, String time, String title, int status, int type) {
        this.seq = seq;
        this.time = time;
        this.title = title;
        this.status = status;
        this.type = type;
    }

    public String getSeq() {
        return seq;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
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
