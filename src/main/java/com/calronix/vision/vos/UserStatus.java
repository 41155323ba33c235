package com.calronix.vision.vos;

/**
 * The user's service status from the lineup: days left, validity date and the call centre.
 */
public class UserStatus {

    private final String remainDay;
    private final String validateDate;
    private final String callCenter;

    public UserStatus(String remainDay, String validateDate, String callCenter) {
        this.remainDay = remainDay;
        this.validateDate = validateDate;
        this.callCenter = callCenter;
    }

    public String getRemainDay() {
        return remainDay;
    }

    public String getValidateDate() {
        return validateDate;
    }

    public String getCallCenter() {
        return callCenter;
    }
}
