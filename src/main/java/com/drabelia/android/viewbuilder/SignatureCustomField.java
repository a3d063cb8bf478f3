/*
 * Builds a read-only preview of a signature field from an inflated layout, filling the
 * SignOnGlassView and its "signed by" and "signed at" lines from the field's JSON value. buildView
 * tags the container with the UUID plus a suffix and tags the glass view with the UUID, then calls
 * updateView. updateView finds its parts through that container tag and can be called again to
 * refresh the same preview. When the field's UI type for the given permissions is SIGNATURE,
 * tapping the glass view opens a SignatureFieldDialogFragment under a per-field tag. buildView
 * hands the host to any dialog already held by the fragment manager under that tag.
 */
package com.drabelia.android.viewbuilder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.model.CustomFieldBase;
import com.drabelia.android.ui.CustomFieldHost;
import com.drabelia.android.ui.SignatureFieldDialogFragment;
import com.drabelia.android.ui.component.SignOnGlassView;

import java.text.DateFormat;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SignatureCustomField {

    private final static String SIGNATURE_CONTAINER_TAG_APPEND = "_SIGNATURE_CONTAINER";

    public static View buildView(CustomFieldBase cf, Context ctx, CustomFieldHost customFieldHost) {

        LayoutInflater inflater = LayoutInflater.from(ctx);
        // With a null root, the layout's own layout_ attributes are not applied to v.
        View v = inflater.inflate(R.layout.signature_custom_field_preview, null);
        // This tag must be set before updateView runs, because updateView locates the container by
        // it; findViewWithTag matches v itself.
        v.setTag(cf.getUUID() + SIGNATURE_CONTAINER_TAG_APPEND);

        SignOnGlassView signOnGlassView = (SignOnGlassView) v.findViewById(R.id.signature_field);
        signOnGlassView.setLineWeight(1.5f);
        signOnGlassView.setReadOnly(true);
        signOnGlassView.setTag(cf.getUUID());

        updateView((ViewGroup) v, customFieldHost, cf, App.permissions());

        // The lookup tag equals the one onClick uses when showing the dialog, since both overloads
        // build "SIGNATURE_EDITOR_FIELD_" plus the UUID.
        SignatureFieldDialogFragment signatureFragment = (SignatureFieldDialogFragment) customFieldHost.getCustomFieldFragmentManager().findFragmentByTag(tagForField(cf));
        if (signatureFragment != null) {
            signatureFragment.setCustomFieldHost(customFieldHost);
        }

        return v;
    }

    private static String tagForField(CustomFieldBase cf) {
        return "SIGNATURE_EDITOR_FIELD_" + cf.getUUID();
    }

    /**
     * The listener keeps only the field's id, so it needs this String form of the tag.
     */
    private static String tagForField(String id) {
        return "SIGNATURE_EDITOR_FIELD_" + id;
    }

    public static void updateView(ViewGroup v, CustomFieldHost customFieldHost, CustomFieldBase cf, Set<String> permissions) {
        final Context context = v.getContext();
        View signatureContainer = v.findViewWithTag(cf.getUUID() + SIGNATURE_CONTAINER_TAG_APPEND);

        SignOnGlassView signOnGlassView = (SignOnGlassView) signatureContainer.findViewById(R.id.signature_field);
        // The signer and signing time are read back from the glass view afterwards, so the JSON
        // must be set first.
        signOnGlassView.setJsonData(cf.getValue());

        TextView signedBy = (TextView) signatureContainer.findViewById(R.id.signature_signed_by);

        // A null or empty signer still fills the format string, with an empty name.
        if (StringUtils.isEmpty(signOnGlassView.getSignedBy())) {
            signedBy.setText(context.getString(R.string.signature_signed_by_display, ""));
        } else {
            signedBy.setText(context.getString(R.string.signature_signed_by_display, signOnGlassView.getSignedBy()));
        }

        TextView signedAt = (TextView) signatureContainer.findViewById(R.id.signature_signed_at);

        if (signOnGlassView.getSignedAt() != null) {
            // Resets the style to normal because an earlier call on the same preview may have left
            // it italic.
            signedAt.setTypeface(Typeface.create(signedAt.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            // The time is formatted with the default locale's date-time format.
            signedAt.setText(context.getString(R.string.signature_signed_at_display, DateFormat.getDateTimeInstance().format(signOnGlassView.getSignedAt())));
        } else {
            signedAt.setTypeface(signedAt.getTypeface(), Typeface.ITALIC);
            signedAt.setText(R.string.signature_field_never_signed);
        }

        if (cf.getUiType(permissions) == CustomFieldBase.UiType.SIGNATURE) {
            signOnGlassView.setOnClickListener(new SignatureClickedListener(cf, customFieldHost));
        }
    }

    /**
     * Captures the label and JSON when it is created, so the dialog opens with the value from the
     * last updateView call.
     */
    private static class SignatureClickedListener implements View.OnClickListener {

        private final String id;
        private final CustomFieldHost host;
        private final String label;
        private final String jsonData;

        public SignatureClickedListener(CustomFieldBase cf, CustomFieldHost host) {
            this.id = cf.getUUID();
            this.host = host;
            this.label = cf.getLabel();
            this.jsonData = cf.getValue();
        }

        public SignatureClickedListener(String uuid, String label, String jsonData, CustomFieldHost host) {
            this.id = uuid;
            this.jsonData = jsonData;
            this.label = label;
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            Activity activity = (Activity) v.getContext();
            App.hideSoftKeyboard(activity, activity.getCurrentFocus());

            SignatureFieldDialogFragment signatureField = SignatureFieldDialogFragment.newInstance(id, label, jsonData);
            signatureField.setCustomFieldHost(host);
            // The tag matches the one buildView searches for, so a shown dialog can be given the
            // host again.
            signatureField.show(host.getCustomFieldFragmentManager(), tagForField(id));
        }
    }
}
