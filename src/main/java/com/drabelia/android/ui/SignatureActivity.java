/*
 * Lets a user capture or edit a signature and signer name for one job, stored as that job's newest
 * ProofOfDelivery row. onCreate reads the job id from the launching Intent, builds the screen and
 * loads the most recent stored signature and name; oldName keeps that name so nameChanged can spot
 * edits. Saving goes through saveSignature, reached from the accept menu item, the discard dialog
 * and the leave-with-changes dialog; it writes the proof of delivery with createOrUpdate and then
 * adds a ProofOfDeliveryUpdate row. Leaving by back or the home arrow prompts only when the
 * signature view reports an edit or the name differs from oldName.
 */
package com.drabelia.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.SingleLineTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.j256.ormlite.stmt.QueryBuilder;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.ProofOfDelivery;
import com.drabelia.android.model.ProofOfDeliveryUpdate;
import com.drabelia.android.ui.component.FixedAspectRatioFrameLayout;
import com.drabelia.android.ui.component.SignOnGlassView;
import com.drabelia.android.util.Arguments;
import com.drabelia.android.util.EdgeToEdgeHelper;
import com.drabelia.android.util.VWCustomEvent;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.List;

public class SignatureActivity extends TrackedActionBarActivity  {

    private static final String TAG = "SignatureActivity";

    private long jobRemoteId;
    /**
     * Holds the name loaded in onCreate, or stays empty when the job has no stored proof of
     * delivery; nameChanged compares the field against it.
     */
    String oldName = "";

    @BindView(R.id.signOnGlassView) SignOnGlassView sogView;
    @BindView(R.id.nameEditor) EditText nameField;
    @BindView(R.id.toolbar) Toolbar toolbar; 
    @BindView(R.id.signature_fixed_aspect_ratio) FixedAspectRatioFrameLayout frame;


    /**
     * Puts the job id into the Intent through Arguments so that onCreate can read it back with
     * Arguments.getJobId.
     */
    public static void launch (Context context, long remoteId) {
        Intent intent = new Intent(context, SignatureActivity.class);
        Arguments.putJobIds(intent, remoteId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        jobRemoteId = Arguments.getJobId(getIntent());
        // A job id of -1 ends the screen before any layout is set, so none of the bound views are
        // ever touched.
        if (jobRemoteId == -1) {
            finish();
            return;
        }

        // The layout must be inflated first: the edge-to-edge calls look up views by id, and
        // ButterKnife.bind below fills the annotated fields from it.
        setContentView(R.layout.activity_signature);

        // Edge-to-edge setup using shared helper
        EdgeToEdgeHelper.setupEdgeToEdge(this);
        EdgeToEdgeHelper.tintStatusBarArea(findViewById(R.id.app_bar_layout), this);
        EdgeToEdgeHelper.applyBottomInsets(findViewById(R.id.signature_content_root), true,
                getResources().getDimensionPixelSize(R.dimen.view_inset));

        ButterKnife.bind(this);

        // toolbar is only set once bind has run, so the action bar setup has to come after it.
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(getString(R.string.title_activity_signature));
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            // The close icon replaces the back arrow; pressing it still reaches
            // onOptionsItemSelected as android.R.id.home.
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }
        frame.setAspectRatioWidth(4);
        frame.setAspectRatioHeight(3);

        nameField.setHint(getResources().getString(R.string.sig_name_field_hint));
        nameField.setMaxLines(1);
        nameField.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        // Focus is withheld here so that requestFocus below lands on the signature view instead of
        // opening the keyboard for the name.
        nameField.setFocusable(false);
        nameField.setFocusableInTouchMode(false);
        nameField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);


         /*
            The name field only becomes focusable once it is touched, so the
            signature view gets the initial focus.
         */
        nameField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                nameField.setFocusable(true);
                nameField.setFocusableInTouchMode(true);
                // Returning false lets the EditText handle the same touch, so it takes focus right
                // after becoming focusable.
                return false;
            }
        });

        sogView.requestFocus();

        try {
            QueryBuilder<ProofOfDelivery, Long> proofOfDeliveryQueryBuilder = Daos
                    .get(ProofOfDelivery.class)
                    .queryBuilder();

            // Ordering signed_at with ascending false puts the newest first, and limit 1 keeps
            // only that row, so the latest proof of delivery for the job is loaded.
            proofOfDeliveryQueryBuilder.where().eq("job_id", jobRemoteId);
            proofOfDeliveryQueryBuilder.limit(1L);
            proofOfDeliveryQueryBuilder.orderBy("signed_at", false);

            List<ProofOfDelivery> proofOfDeliveries = proofOfDeliveryQueryBuilder.query();

            if (proofOfDeliveries.size() > 0) {
                ProofOfDelivery proofOfDelivery = proofOfDeliveries.get(0);
                sogView.setJsonData(proofOfDelivery.getSignatureJson());
                nameField.setText(proofOfDelivery.getName());
                oldName = proofOfDelivery.getName();
            }
        } catch (SQLException e) {
            // On a database error the screen stays blank and oldName stays empty.
            e.printStackTrace();
        }
    }

    private void saveSignature () {

        //save the signature
        if((sogView.isEdited() != false) || (nameChanged() != false)) {
            VWLog.i(TAG, "This looks like an edit to me!");
            ProofOfDelivery pod = null;
            // The latest row is fetched again here rather than reused from onCreate, so the save
            // overwrites whatever row is newest at this moment.
            try {
                QueryBuilder<ProofOfDelivery, Long> proofOfDeliveryQueryBuilder = Daos
                        .get(ProofOfDelivery.class)
                        .queryBuilder();

                proofOfDeliveryQueryBuilder.where().eq("job_id", jobRemoteId);
                proofOfDeliveryQueryBuilder.limit(1L);
                proofOfDeliveryQueryBuilder.orderBy("signed_at", false);

                List<ProofOfDelivery> proofOfDeliveries = proofOfDeliveryQueryBuilder.query();

                if (proofOfDeliveries.size() > 0) {
                    pod = proofOfDeliveries.get(0);
                    VWLog.i(TAG, "Found existing POD.");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Reached when no row exists or the query threw; a fresh row tied to this job is then
            // created.
            if (pod == null) {
                VWLog.i(TAG, "No existing POD, creating one...");
                pod = new ProofOfDelivery();
                pod.setJobId(jobRemoteId);
            }

            pod.setSignatureJson(sogView.getJsonData());
            pod.setName(nameField.getText().toString());
            // The time stored is the moment of saving, not of signing.
            pod.setTime(System.currentTimeMillis());

            try {
                // createOrUpdate inserts a new row or updates the existing one; the update record
                // is built only after it, from the saved object, and is skipped when this call
                // throws.
                Daos.get(ProofOfDelivery.class).createOrUpdate(pod);
                // Create the update record for the POD.
                ProofOfDeliveryUpdate podUpdate = new ProofOfDeliveryUpdate(pod);
                // Location data is attached through the application context before the update
                // record is stored.
                podUpdate.setLocationData(getApplicationContext());
                Daos.get(ProofOfDeliveryUpdate.class).create(podUpdate);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        else {
            VWLog.i(TAG, "This DOESN'T look like an edit to me!");
        }
    }

    private boolean nameChanged() {
        //if name didn't change, return false
        String newName = nameField.getText().toString();
        // String.valueOf keeps equals from being called on a null oldName when the stored name was
        // null.
        String compareOldName = String.valueOf(oldName);

        // Any difference counts as a change, including case alone, e.g. "Ann" against "ann".
        if(compareOldName.equals(newName)) {
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.signature_menu, menu);

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_signature_accept) {
            //save the signature!!!
            saveSignature();

            // Finishes right after the save; saveSignature writes nothing when there were no
            // edits, so accept also works as a plain close.
            finish();

            return true;
        }

        //go back to the last page if back arrow...
        if (item.getItemId() == android.R.id.home) {
            // Sends the home arrow through the same unsaved-changes check as the back button.
            onBackPressed();

            return true;
        }

        if(item.getItemId() == R.id.menu_signature_photo) {

            // Opens the photo screen for the same job; this screen stays below it.
            startActivity(PhotoActivity.newIntent(this, jobRemoteId));

            VWLog.logToAnswers(new VWCustomEvent("POD Photo").putAccountId(), this);

            return true;
        }

        if(item.getItemId() == R.id.menu_signature_discard) {

            // Clearing happens only if the user confirms in the dialog.
            showClearPodWarning();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showClearPodWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true)
        .setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {

                @Override
               public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();

                   // The view and name field are emptied first, so the following saveSignature
                   // stores the cleared values; it still checks for an edit or a name change
                   // before writing.
                   clearPOD();
                   // Save the cleared POD
                   saveSignature();
                }
               })
        .setNegativeButton(R.string.btn_do_not_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .setMessage(R.string.sig_confirm_delete).setTitle(R.string.sig_confirm_delete_title);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
    * Overriding back pressed gives the user a way to exit the signature screen, and yet choose
    * to retain their changes
    */
    @Override
    public void onBackPressed() {

        //IF no changes are made, then just exit normally (don't prompt the user)...
        if((sogView.isEdited() == false) && (nameChanged() == false)) {
            // No edits: leave at once, with no dialog.
            super.onBackPressed();
            return;
        }

        // Both buttons share one listener class, which tells them apart by the button constant it
        // receives.
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.sig_prompt_changed))
                .setPositiveButton(getResources().getString(R.string.btn_save), new KeepDiscardSignatureListener())
                .setNegativeButton(getResources().getString(R.string.btn_discard), new KeepDiscardSignatureListener())
                .setTitle(getResources().getString(R.string.sig_title_change_dialog))
                .show();

    }

    /*
    * KeepDiscardSignatureListener handles the 'save' or 'discard' choice of the dialog
    * shown when leaving the screen with unsaved signature changes
    */
    private class KeepDiscardSignatureListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int button) {
            switch(button) {
                // Save keeps the edits and then closes the screen.
                case DialogInterface.BUTTON_POSITIVE: // positive button
                    saveSignature();
                    finish();
                    // fall through
                case DialogInterface.BUTTON_NEGATIVE: // negative button
                    // Discard closes the screen without writing anything.
                    finish();
                    break;
                // Any other button value leaves the screen open.
                default:
                    break;
            }
        }
    }

    /*
    * Implements deleting the signature by erasing the SignOnGlassView view
    * and by clearing the Name text widget
    * Important: Make sure to save after calling this method!
    */
    public void clearPOD() {
        //Clear POD by emptying signature and name fields
        sogView.erase();
        // Only the on-screen state changes here; nothing reaches the database until saveSignature
        // runs.
        nameField.setText("");
    }

}
