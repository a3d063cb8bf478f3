/*
 * Shows a dialog where the user reviews, re-signs or deletes one hazard signature, loaded from the
 * database by uuid. On first creation onCreate loads the record from the arguments; after
 * recreation it restores hazardSignatureId, hazardSignature and isNew through Icepick instead.
 * onViewCreated then fills the name, signature and description views from that record. The done
 * button copies the typed name and drawn signature back into the record and, if the record is
 * complete, reports it to the Listener. The delete button reports deletion unless the permission
 * is "required", and both paths dismiss after any listener call.
 */
package com.drabelia.android.ui.osh;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.HazardSignature;
import com.drabelia.android.ui.component.SignOnGlassView;
import com.drabelia.android.ui.dialog.VworkDialogFragment;
import com.drabelia.android.util.PrefsHelper;

import icepick.Icepick;
import icepick.State;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EditHazardSignatureFragment extends VworkDialogFragment {

    private static final String ARG_HAZARD_SIGNATURE_ID = "hazard_signature_id";

    /**
     * The Icepick companion class writes these fields directly, so they must stay non-private and
     * non-final; they carry the record across recreation without querying the database again.
     */
    @State String hazardSignatureId;
    @State HazardSignature hazardSignature;
    /**
     * Handed to the listener on save; onCreate sets it to false for a record loaded by uuid.
     */
    @State boolean isNew;

    private PrefsHelper prefsHelper;

    /**
     * Cleared in onDetach, so the null checks in the click handlers skip callbacks once the
     * fragment is detached.
     */
    private Listener mListener;
    @BindView(R.id.signature_field)
    SignOnGlassView signatureView;
    @BindView(R.id.signature_signed_by)
    EditText signedByView;
    @BindView(R.id.signature_description)
    TextView description;

    /**
     * The framework needs this empty constructor to re-create the fragment; pass data through
     * newInstance instead.
     */
    public EditHazardSignatureFragment() {}

    /**
     * The uuid goes into the arguments Bundle so it is still there when the framework re-creates
     * the fragment.
     */
    public static EditHazardSignatureFragment newInstance(String hazardSignatureId) {
        EditHazardSignatureFragment fragment = new EditHazardSignatureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HAZARD_SIGNATURE_ID, hazardSignatureId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh creation queries the database; on recreation the saved fields are restored,
        // so unsaved edits in hazardSignature are not replaced by the stored row.
        if(savedInstanceState == null){
            if (getArguments() != null) {
                hazardSignatureId = getArguments().getString(ARG_HAZARD_SIGNATURE_ID, null);
                List<HazardSignature> clauses = null;
                try {
                    // Matches on the uuid column; a failed query leaves clauses null and falls
                    // into the dismiss path below.
                    clauses = Daos.get(HazardSignature.class).queryForEq("uuid", hazardSignatureId);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // With no matching row the dialog closes at once and hazardSignature stays null,
                // which onViewCreated checks before filling the views.
                if (clauses == null || clauses.size() == 0) {
                    dismiss();
                    return;
                }
                // If several rows share the uuid, the first one returned is used.
                hazardSignature = clauses.get(0);
                isNew = false;
            }
        }else{
            Icepick.restoreInstanceState(this, savedInstanceState);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the @State fields through the companion injector so onCreate can read them back
        // after recreation.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefsHelper = new PrefsHelper(getActivity());
        View view = inflater.inflate(R.layout.fragment_edit_hazard_signature, container, false);
        // The bound view fields and click handlers are null until this call links them to the
        // inflated layout.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isNew) {
            getDialog().setTitle(R.string.hazard_signature_fragment_title);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else if (hazardSignature != null) {
            getDialog().setTitle(getString(R.string.hazard_signature_fragment_title));
            signedByView.setText(hazardSignature.signed_by_name);
            signatureView.setJsonData(hazardSignature.value);
            description.setText(getActivity().getString(R.string.hazard_sigining_body));
        }
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @OnClick(R.id.hs_signature_editor_cancel_button)
    public void onCancelClicked(){
        dismiss();
    }
    @OnClick(R.id.hs_signature_editor_clear_button)
    public void onClearClicked() {
        signatureView.erase();
    }
    @OnClick(R.id.hs_signature_editor_done_button)
    public void onSaveClicked(){
        // Reads the name by looking up the signed-by view id in the dialog, the same id bound to
        // signedByView.
        hazardSignature.signed_by_name = ((EditText) getDialog().findViewById(R.id.signature_signed_by)).getText().toString();

        // An empty or null name is passed on as null rather than as an empty string.
        signatureView.setSignedBy(StringUtils.isEmpty(hazardSignature.signed_by_name) ? null : hazardSignature.signed_by_name);
        // A new signing time is set only when the pad was drawn on and not erased afterwards; an
        // untouched or erased pad gets no new time.
        if (signatureView.isEdited() && !signatureView.isErased()) {
            signatureView.setSignedAt(new Date());
        }
        // The JSON is stored before the completeness check, so an incomplete attempt still changes
        // the in-memory record while the dialog stays open.
        hazardSignature.value = signatureView.getJsonData();
        // When the record is incomplete, an alert is shown and the method returns without
        // notifying the listener or dismissing, so the user can keep editing.
        if (hazardSignature.incomplete()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.hazard_signature_required_body)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setTitle(R.string.hazard_signature_name_required_title);
            builder.create().show();
            return;
        }
        if (mListener != null) {
            mListener.onHazardSignatureEdited(hazardSignature, isNew);
        }
        dismiss();

    }


    @OnClick(R.id.hs_signature_editor_delete_button)
    public void deleteClicked(){
        // The comparison starts from the permission value, so a null permission counts as
        // deletable.
        if (hazardSignature.permission != null && hazardSignature.permission.equals("required")) {
            // Explain that required signatures cannot be deleted.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.hazard_signature_delete_body)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setTitle(R.string.hazard_signature_delete_title);
            builder.create().show();
            return;
        }
        if (mListener != null) {
            mListener.onHazardSignatureDeleted(hazardSignature);
        }
        dismiss();

    }

    /**
     * The host implements this to act on the result; this class itself writes nothing to the
     * database.
     */
    public interface Listener {
        void onHazardSignatureEdited(HazardSignature hazardSignature, boolean isNew);

        void onHazardSignatureDeleted(HazardSignature hazardSignature);
    }

}
