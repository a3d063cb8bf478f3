package com.drabelia.android.ui.events;

import com.drabelia.android.model.InvoiceUpdate;

/**
 * Posted on App.bus() when sending an invoice update failed.
 */
public class InvoiceNotUpdatedEvent {
    private final InvoiceUpdate update;

    public InvoiceNotUpdatedEvent(InvoiceUpdate update) {
        this.update = update;
    }

    public InvoiceUpdate getUpdate() {
        return update;
    }
}
