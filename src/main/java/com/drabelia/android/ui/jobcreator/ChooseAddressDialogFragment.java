/*
 * Shows a list dialog with one formatted label per address from its arguments, and reports the
 * address the user taps. The addresses are kept in the arguments Bundle, so they survive
 * recreation. The listener is a plain field and does not, so the click handler falls back to the
 * hosting activity.
 */
package com.drabelia.android.ui.jobcreator;

import android.app.Dialog;
import android.location.Address;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.drabelia.android.ui.dialog.VworkDialogFragment;
import com.drabelia.android.util.AddressHelper;

import java.util.ArrayList;

/**
 * Lets the user pick one of several addresses found for a location search.
 */
public class ChooseAddressDialogFragment extends VworkDialogFragment {

    private static final String ARG_ADDRESSES = "addresses";

    public interface AddressSelectedListener {
        void onAddressSelected(Address address);
    }

    private AddressSelectedListener listener;

    public static ChooseAddressDialogFragment newInstance(ArrayList<Address> addresses) {
        ChooseAddressDialogFragment fragment = new ChooseAddressDialogFragment();
        Bundle args = new Bundle();
        // Address is Parcelable, so the list fits in the Bundle.
        args.putParcelableArrayList(ARG_ADDRESSES, addresses);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnAddressSelectedListener(AddressSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs the arguments set by newInstance. Without them, getArguments returns null and this
        // line throws.
        final ArrayList<Address> addresses = getArguments().getParcelableArrayList(ARG_ADDRESSES);
        String[] labels = new String[addresses.size()];
        // The labels share indexes with the addresses: label i is the formatted address i.
        for (int i = 0; i < labels.length; i++) {
            labels[i] = AddressHelper.formattedAddress(addresses.get(i));
        }

        return new AlertDialog.Builder(requireContext())
                .setItems(labels, (dialog, which) -> {
                    // After recreation the listener is gone; the hosting activity is the listener.
                    AddressSelectedListener target = listener;
                    if (target == null && getActivity() instanceof AddressSelectedListener) {
                        target = (AddressSelectedListener) getActivity();
                    }
                    if (target != null) {
                        // which is the index of the tapped label, and so also the index of its
                        // address.
                        target.onAddressSelected(addresses.get(which));
                    }
                })
                .create();
    }
}
