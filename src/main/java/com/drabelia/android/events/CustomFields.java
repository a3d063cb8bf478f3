package com.drabelia.android.events;

/**
 * Holder for the custom-field events sent on greenrobot's EventBus.getDefault().
 */
public class CustomFields {

    /**
     * Posted when a new image for an existing image custom field has been stored, so the screen
     * showing the field reloads it.
     */
    public static class ImageCustomFieldUpdatedEvent {
        public final Long customFieldId;

        public ImageCustomFieldUpdatedEvent(Long customFieldId) {
            this.customFieldId = customFieldId;
        }
    }
}
