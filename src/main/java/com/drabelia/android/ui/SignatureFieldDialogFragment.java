/*
 * Dialog for editing one signature custom field: newInstance stores the field id, label and JSON
 * value in the arguments, and onViewCreated loads that JSON and the signer name into the views.
 * The result goes back through the CustomFieldHost given to setCustomFieldHost, and doneEditing
 * reports at most once because it clears the host afterwards. Done and any other dismissal report
 * the edits by way of onDismiss; cancel clears the host first, so the dismissal that follows
 * reports nothing.
 */
package com.drabelia.android.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drabelia.android.R;
import com.drabelia.android.model.CustomFieldBase;
import com.drabelia.android.ui.component.SignOnGlassView;
import com.drabelia.android.ui.dialog.VworkDialogFragment;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class SignatureFieldDialogFragment extends VworkDialogFragment {
    private static final String KEY_TITLE = "SignatureFieldDialogFragment.TITLE";
    private static final String KEY_JSON_DATA = "SignatureFieldDialogFragment.JSON_DATA";
    private static final String KEY_ID = "SignatureFieldDialogFragment.ID";

    /**
     * Not kept in the arguments, so after the fragment is recreated it stays null, and nothing is
     * reported, until setCustomFieldHost is called again.
     */
    private CustomFieldHost customFieldHost;

    @BindView(R.id.signature_field) public SignOnGlassView signOnGlassView;
    @BindView(R.id.signature_signed_by) public EditText signedBy;
    @BindView(R.id.signature_description) public TextView signatureDescription;
    @BindView(R.id.signature_editor_done_button) public Button doneButton;
    @BindView(R.id.signature_editor_cancel_button) public Button cancelButton;
    @BindView(R.id.signature_editor_delete_button) public ImageButton deleteButton;


    public static SignatureFieldDialogFragment newInstance(CustomFieldBase field) {
        return newInstance(field.getUUID(), field.getLabel(), field.getValue());
    }

    public static SignatureFieldDialogFragment newInstance(String id, String title, String jsonData) {
        Bundle args = new Bundle();
        args.putString(KEY_JSON_DATA, jsonData);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_ID, id);
        SignatureFieldDialogFragment fragment = new SignatureFieldDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        doneEditing();
        super.onDismiss(dialog);
    }

    public void doneEditing() {
        if (this.customFieldHost != null) {
            // An empty name is stored as null rather than as an empty string.
            this.signOnGlassView.setSignedBy(StringUtils.isEmpty(signedBy.getText().toString())?null:signedBy.getText().toString());

            //set new date
            if(signOnGlassView.isEdited() != false && signOnGlassView.isErased() == false) {
                signOnGlassView.setSignedAt(new Date());
            }

            String jsonData = signOnGlassView.getJsonData();
            // An empty JSON object is reported as an empty string, so a blank signature reads as
            // no value.
            if("{}".equals(jsonData)) {
                jsonData = "";
            }
            this.customFieldHost.onSignatureFieldEdited(
                    getArguments().getString(KEY_ID),
                    getArguments().getString(KEY_TITLE),
                    jsonData
            );
            // Clearing the host makes later calls do nothing, such as the one from onDismiss after
            // the done button.
            this.customFieldHost = null;
        }
    }

    @OnClick(R.id.signature_editor_done_button)
    public void onDoneButtonClicked() {
        doneEditing();
        dismiss();
    }

    @OnClick(R.id.signature_editor_cancel_button)
    public void onCancelButtonClicked() {
        discardEdits();
        dismiss();
    }

    @OnClick(R.id.signature_editor_delete_button)
    public void onDeleteButtonClicked() {
        // Only the views are cleared; the cleared state is reported when the dialog is done or
        // dismissed.
        signOnGlassView.erase();
        signedBy.setText(null);
    }

    private void discardEdits() {
        // Dropping the host before dismissing means the doneEditing call in onDismiss finds no
        // host, so the edits are lost.
        this.customFieldHost = null;
        this.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops any report to a host the fragment is no longer attached to.
        this.customFieldHost = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set in onCreate, before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.signature_custom_field_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);
        // A touch outside would otherwise dismiss the dialog and so report the edits; that is
        // switched off.
        this.getDialog().setCanceledOnTouchOutside(false);
        // Keeps the keyboard hidden when the dialog opens, so the signature area has the screen.
        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Only a fresh dialog loads the views from the arguments; on recreation only the title is
        // set again.
        if (savedInstanceState == null) {
            this.signOnGlassView.setJsonData(getArguments().getString(KEY_JSON_DATA));
            this.signedBy.setText(signOnGlassView.getSignedBy());
            this.signatureDescription.setText(getArguments().getString(KEY_TITLE));
        } else {
            this.signatureDescription.setText(getArguments().getString(KEY_TITLE));
        }
    }

    public void setCustomFieldHost(CustomFieldHost host) {
        this.customFieldHost = host;
    }
}
