package com.drabelia.android.ui.events;

import com.drabelia.android.model.Invoice;

/**
 * Posted on App.bus() when the server accepted an invoice update and the local invoice was merged.
 */
public class InvoiceUpdatedEvent {
    private final Invoice invoice;

    public InvoiceUpdatedEvent(Invoice invoice) {
        this.invoice = invoice;
    }

    public Invoice getInvoice() {
        return invoice;
    }
}
