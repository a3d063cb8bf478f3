/*
 * Binds hazard_declaration_item, a CardView holding a declaration text and a button for adding a
 * signature. inflate makes the card detached, adds it to parent on request, and calls bind. bind
 * requires both children and returns a holder rooted at the card.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class HazardDeclarationItemBinding implements ViewBinding {
    /**
     * Typed as CardView, so getRoot returns the card without a cast at call sites.
     */
    @NonNull
    private final CardView rootView;

    @NonNull
    public final Button hazardAddSignatureButton;

    @NonNull
    public final TextView hazardDeclarationText;

    private HazardDeclarationItemBinding(@NonNull CardView rootView,
            @NonNull Button hazardAddSignatureButton, @NonNull TextView hazardDeclarationText) {
        this.rootView = rootView;
        this.hazardAddSignatureButton = hazardAddSignatureButton;
        this.hazardDeclarationText = hazardDeclarationText;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static HazardDeclarationItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HazardDeclarationItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The card is inflated against parent so its layout params fit that container, but it is
        // attached only by the explicit addView when attachToParent is true.
        View root = inflater.inflate(R.layout.hazard_declaration_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HazardDeclarationItemBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be named in the exception.
        int id;
        // The signature button is checked before the text, so when both are missing the message
        // names hazard_add_signature_button.
        missingId: {
            id = R.id.hazard_add_signature_button;
            Button hazardAddSignatureButton = ViewBindings.findChildViewById(rootView, id);
            if (hazardAddSignatureButton == null) {
                break missingId;
            }

            id = R.id.hazard_declaration_text;
            TextView hazardDeclarationText = ViewBindings.findChildViewById(rootView, id);
            if (hazardDeclarationText == null) {
                break missingId;
            }

            // The CardView cast runs after both lookups, so a layout whose top element is not a
            // CardView throws ClassCastException here, not the missing-view exception.
            return new HazardDeclarationItemBinding((CardView) rootView, hazardAddSignatureButton,
                    hazardDeclarationText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
