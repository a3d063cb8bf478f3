/*
 * Holds the choices for a new chat thread and moves them through a Parcel: writeToParcel writes
 * the fields in a fixed order, and CREATOR hands the Parcel to the protected constructor, which
 * reads them back in that same order.
 */
package com.drabelia.android.ui.messaging.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What the user chose while creating a new chat thread: the job it is about (null or -1 for none),
 * the subject and the recipients. Kept across configuration changes as a Parcelable.
 */
public class CreateThreadData implements Parcelable {
    public Long threadDataAboutJob;
    public String threadDataSubject;
    public ArrayList<Long> messageRecipients = new ArrayList<>();
    public boolean messageToDispatcher;
    public boolean messageToPartnerDispatcher;
    public boolean messageToPartnerCustomer;
    public Long messageToPartnerId;

    public CreateThreadData() {
    }

    protected CreateThreadData(Parcel in) {
        threadDataAboutJob = (Long) in.readValue(Long.class.getClassLoader());
        threadDataSubject = in.readString();
        // A null list is written as an empty one, so after a round trip messageRecipients is never
        // null.
        messageRecipients = new ArrayList<>();
        in.readList(messageRecipients, Long.class.getClassLoader());
        // Each flag travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        messageToDispatcher = in.readByte() != 0;
        messageToPartnerDispatcher = in.readByte() != 0;
        messageToPartnerCustomer = in.readByte() != 0;
        messageToPartnerId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public boolean includesPartner() {
        // Only the two partner flags count, so a thread sent to the dispatcher alone gives false.
        return messageToPartnerDispatcher || messageToPartnerCustomer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor must read in this exact order; a field added or moved on one side only
        // shifts every later read.
        dest.writeValue(threadDataAboutJob);
        dest.writeString(threadDataSubject);
        dest.writeList(messageRecipients != null ? messageRecipients : new ArrayList<Long>());
        dest.writeByte((byte) (messageToDispatcher ? 1 : 0));
        dest.writeByte((byte) (messageToPartnerDispatcher ? 1 : 0));
        dest.writeByte((byte) (messageToPartnerCustomer ? 1 : 0));
        dest.writeValue(messageToPartnerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CreateThreadData> CREATOR = new Creator<CreateThreadData>() {
        @Override
        public CreateThreadData createFromParcel(Parcel in) {
            return new CreateThreadData(in);
        }

        @Override
        public CreateThreadData[] newArray(int size) {
            return new CreateThreadData[size];
        }
    };
}
