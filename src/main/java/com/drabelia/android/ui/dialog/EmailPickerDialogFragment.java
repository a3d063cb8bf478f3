/*
 * A dialog that lets the user choose where a job's email goes: to the customer's billing address,
 * the delivery address, a typed custom address, or a mix of these. onCreateView reads the job id
 * and mode that getInstance put in the arguments, then loads the job and its customer through
 * Daos. It shows or hides each checkbox depending on which addresses exist. Every checkbox change
 * and every edit to the text calls setSendButtonState, which decides whether Send is enabled.
 * sendClicked joins the chosen addresses into one string and stores an EmailUpdate with the job id
 * and mode. It then reports RESULT_OK or RESULT_ERROR to the listener and dismisses the dialog.
 */
package com.drabelia.android.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Customer;
import com.drabelia.android.model.EmailUpdate;
import com.drabelia.android.model.Job;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailPickerDialogFragment extends VworkDialogFragment {

    private static final String TAG = "EmailPickerDialogFragment";

    /**
     * These keys name the Bundle entries that getInstance writes and onCreateView reads.
     */
    public static final String JOB_ID = "job_id";
    public static final String MODE = "mode";

    /**
     * The listener receives this code when storing the EmailUpdate throws SQLException; on success
     * it receives Activity.RESULT_OK.
     */
    public static final int RESULT_ERROR = 100;

    @BindView(R.id.email_picker_billing_contact)
    CheckBox cbBillingContact;

    @BindView(R.id.email_picker_delivery_contact)
    CheckBox cbDeliveryContact;

    @BindView(R.id.email_picker_custom_checkbox)
    CheckBox cbCustomContact;

    @BindView(R.id.email_picker_custom_edittext)
    EditText txtCustomContact;

    @BindView(R.id.email_picker_button_send)
    Button btnSend;

    @BindView(R.id.email_picker_button_cancel)
    Button btnCancel;

    /**
     * These icons sit at the right end of the custom address field and mark the typed text as
     * valid (ok) or invalid (error).
     */
    private Drawable error;
    private Drawable ok;
    /**
     * The mode is read from the arguments, defaults to 1, and is copied unchanged into the
     * EmailUpdate.
     */
    private int mode;

    private Job activeJob;

    /**
     * The listener is optional; when it is null, sendClicked still stores the record but reports
     * nothing.
     */
    private EmailPickerDialogListener emailPickerDialogListener;

    public interface EmailPickerDialogListener {
        void onEmailPickerFinished(int resultCode);
    }

    public void setEmailPickerDialogListener(EmailPickerDialogListener listener) {
        this.emailPickerDialogListener = listener;
    }

    /**
     * putLong unboxes jobId, so passing a null id throws NullPointerException here.
     */
    public static EmailPickerDialogFragment getInstance(Long jobId, int mode) {
        EmailPickerDialogFragment instance = new EmailPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(EmailPickerDialogFragment.JOB_ID, jobId);
        bundle.putInt(EmailPickerDialogFragment.MODE, mode);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        getDialog().setTitle(R.string.title_activity_email_picker);

        View view = inflater.inflate(R.layout.activity_email_picker, container);

        // The view must be bound before any annotated field below is used.
        ButterKnife.bind(this, view);

        error = getResources().getDrawable(R.drawable.ic_action_error_red_small);
        ok = getResources().getDrawable(R.drawable.ic_action_accept_green_small);

        Bundle args = getArguments();
        long jobId = args.getLong(EmailPickerDialogFragment.JOB_ID, 0);
        // With no id, or an id of 0, there is no job to email. The dialog closes at once and
        // returns without wiring any listeners.
        if (jobId == 0) {
            dismiss();
            return view;
        }

        mode = args.getInt(EmailPickerDialogFragment.MODE, 1);

        try {
            activeJob = Daos.get(Job.class).queryForId(jobId);
        } catch (SQLException e) {
            e.printStackTrace();
            dismiss();
            return view;
        }

        // activeCustomer stays null when the job has no customer or when the lookup fails. Both
        // cases lead to the custom-only layout below.
        Customer activeCustomer = null;
        if (activeJob.customer_id != null) {
            // This job WAS associated to a customer
            try {
                activeCustomer = Daos.get(Customer.class).queryForId(activeJob.customer_id);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


        // Checking the custom box enables and focuses the text field, and unchecking it disables
        // the field. In both cases Send is re-evaluated.
        cbCustomContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                txtCustomContact.setEnabled(isChecked);
                if (isChecked) {
                    txtCustomContact.requestFocus();
                }
                setSendButtonState();
            }
        });

        txtCustomContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // On every keystroke the whole text is validated again, the trailing icon is
                    // swapped, and Send is re-evaluated.
                    if (isEmailValid(txtCustomContact.getText().toString())) {
                        txtCustomContact.setCompoundDrawablesWithIntrinsicBounds(null, null, ok, null);
                        setSendButtonState();
                    } else {
                        txtCustomContact.setCompoundDrawablesWithIntrinsicBounds(null, null, error, null);
                        setSendButtonState();
                    }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // When there is no customer, only the custom address is offered, already checked and
        // editable.
        if (activeCustomer == null) {
            cbBillingContact.setVisibility(View.GONE);
            cbDeliveryContact.setVisibility(View.GONE);
            cbCustomContact.setChecked(true);
            txtCustomContact.setEnabled(true);
            txtCustomContact.requestFocus();
        } else {
            String deliveryEmail = activeCustomer.getDeliveryEmail();
            String billingEmail = activeCustomer.getBillingEmail();

            setupCheckbox(cbDeliveryContact, deliveryEmail, getString(R.string.email_picker_title_delivery_contact));
            setupCheckbox(cbBillingContact, billingEmail, getString(R.string.email_picker_title_billing_contact));

            // A customer with neither address gets the same custom-only layout. The custom box is
            // also disabled so it cannot be unchecked, which would leave nothing to send.
            if (deliveryEmail == null && billingEmail == null) {
                cbCustomContact.setChecked(true);
                cbCustomContact.setEnabled(false);
                txtCustomContact.setEnabled(true);
                txtCustomContact.requestFocus();
            } else {
                // Otherwise the custom box starts unchecked. No stored box is checked either, so
                // Send starts disabled.
                cbCustomContact.setChecked(false);
                txtCustomContact.setEnabled(false);
            }
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendClicked(view);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // This sets the starting state of Send for whichever layout was chosen above.
        setSendButtonState();

        return view;
    }

    public boolean isEmailValid(String email)
    {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if(matcher.matches())
        {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Send is off when no box is checked. Otherwise it is on, unless the custom box is checked and
     * its text fails isEmailValid. For example, billing plus a custom "abc" leaves Send disabled,
     * while billing alone enables it.
     */
    private void setSendButtonState() {
        if (!cbCustomContact.isChecked() && !cbDeliveryContact.isChecked() && !cbBillingContact.isChecked()) {
            btnSend.setEnabled(false);
            return;
        }
        boolean customContactsValid = false;
        if (cbCustomContact.isChecked() && isEmailValid(txtCustomContact.getText().toString())) {
            customContactsValid = true;
        } else if (!cbCustomContact.isChecked()) {
            customContactsValid = true;
        }
        if ((cbBillingContact.isChecked() || cbDeliveryContact.isChecked() || cbCustomContact.isChecked()) && customContactsValid) {
            btnSend.setEnabled(true);
        } else {
            btnSend.setEnabled(false);
        }
    }

    private void setupCheckbox(CheckBox cb, String email, String title) {
        if (email != null) {
            cb.setVisibility(View.VISIBLE);
            cb.setTag(email);
            cb.setChecked(false);

            cb.setText(title + " (" + email + ")");

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setSendButtonState();
                }
            });
        } else {
            cb.setVisibility(View.GONE);
            cb.setChecked(false);
        }
    }

    public void sendClicked(View view) {
        StringBuilder emailList = new StringBuilder();
        if (cbBillingContact.isEnabled() && cbBillingContact.isChecked()) {
            emailList.append(cbBillingContact.getTag());
            emailList.append(",");
        }
        if (cbDeliveryContact.isEnabled() && cbDeliveryContact.isChecked()) {
            emailList.append(cbDeliveryContact.getTag());
            emailList.append(",");
        }
        if (cbCustomContact.isChecked() && !"".equals(txtCustomContact.getText().toString())) {
            emailList.append(txtCustomContact.getText());
        }
        VWLog.i(TAG, emailList.toString());

        EmailUpdate ev = new EmailUpdate(activeJob._id, emailList.toString(), mode);
        ev.setLocationData(getContext());
        try {
            Daos.get(EmailUpdate.class).create(ev);
            if (emailPickerDialogListener != null) {
                emailPickerDialogListener.onEmailPickerFinished(Activity.RESULT_OK);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            if (emailPickerDialogListener != null) {
                emailPickerDialogListener.onEmailPickerFinished(RESULT_ERROR);
            }
        }
        // The dialog is dismissed after either outcome, and only once the listener has been told.
        dismiss();
    }

}
