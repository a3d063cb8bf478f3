package com.drabelia.android.ui;

/**
 * One failed check in an editor form: the id of the field view at fault and the message to show.
 */
public class ValidateError {

    private final int field;
    private final String message;

    public ValidateError(int field, String message) {
        this.field = field;
        this.message = message;
    }

    /**
     * The view id of the field, so the editor can move focus to it.
     */
    public int getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
