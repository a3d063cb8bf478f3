/*
 * Feeds a list view one flat sequence: every hazard first, then exactly one declaration item, then
 * any signatures. getView picks a layout from each item's runtime class. The constructor and
 * refresh both build that sequence through aggregate, and refresh then notifies observers. The
 * declaration row's button creates a signature, saves it and the job through the DAOs, and asks
 * the owning fragment to reload and select it. The uuid lookups map a hazard or signature back to
 * its list index.
 */
package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.HazardSignatureDao;
import com.drabelia.android.db.dao.JobDao;
import com.drabelia.android.model.Hazard;
import com.drabelia.android.model.HazardDeclaration;
import com.drabelia.android.model.HazardField;
import com.drabelia.android.model.HazardSignature;
import com.drabelia.android.model.Job;
import com.drabelia.android.ui.HazardsFragment;
import com.drabelia.android.ui.component.signature.SignatureRenderer;
import com.drabelia.android.ui.osh.HazardFieldDisplayValue;
import com.drabelia.android.util.HazardState;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter for hazards and hazard signatures and hazard declarations
 */
public class HazardListAdapter extends BaseAdapter
{
    private static final String TAG = "HazardListAdapter";

    private final Context ctx;
    /**
     * Mixed item list the adapter renders; refresh replaces it wholesale, in the order aggregate
     * gives.
     */
    private List<Object> data;
    /**
     * These collections are stored only at construction; refresh rebuilds data without touching
     * them.
     */
    private Collection<Hazard> hazards;

    /**
     * Job that the declaration row reads for its permission state and adds new signatures to; it
     * is assigned only in the constructor.
     */
    private Job job;

    private HazardsFragment parentActivity;

    private Collection<HazardSignature> signatures;

    private PrefsHelper prefsHelper;

    public HazardListAdapter(Context appContext,
                             HazardsFragment parentActivity,
                             Collection<Hazard> hazards,
                             Collection<HazardSignature> signatures,
                             Job job)
    {
        // Must be created before aggregate runs below, since aggregate may read the default
        // declaration from it.
        this.prefsHelper = new PrefsHelper(appContext);
        this.ctx = appContext;
        this.data = aggregate(hazards, signatures, job);
        this.hazards = hazards;
        this.job = job;
        this.signatures = signatures;
        this.parentActivity = parentActivity;
    }

    /**
     * Replaces the rendered items and triggers a redraw; the stored hazards, signatures and job
     * fields keep their constructor values.
     */
    public void refresh(Collection<Hazard> hazards,
                        Collection<HazardSignature> signatures,
                        Job job) {
        this.data = aggregate(hazards, signatures, job);
        this.notifyDataSetChanged();
    }

    /**
     * Example: with 2 hazards and 3 signatures, positions 0–1 are hazards, 2 is the declaration
     * and 3–5 are signatures, for a count of 6. With no hazards and no signatures, the list still
     * holds the single declaration.
     */
    private List<Object> aggregate(Collection<Hazard> hazards,
                                   Collection<HazardSignature> signatures,
                                   Job job) {
        // Guards against a null helper so the declaration fallback below can always be read.
        if(prefsHelper == null)
            prefsHelper = new PrefsHelper(ctx);

        List<Object> aggregated = new ArrayList<>();
        aggregated.addAll(hazards);

        HazardDeclaration hazardDeclaration = new HazardDeclaration();
        // The job's own declaration text wins; a null job or null text falls back to the default
        // stored in preferences.
        hazardDeclaration.hazardDeclaration = (job != null && job.hazard_declaration != null) ?
            job.hazard_declaration : prefsHelper.getDefaultHazardDeclaration();
        aggregated.add(hazardDeclaration);

        if (signatures.size() > 0)
        {
            aggregated.addAll(signatures);
        }

        return aggregated;
    }

    public int getCount()
    {
        return data.size();
    }

    public Object getItem(int position)
    {
        return data.get(position);
    }

    /**
     * Checks compare exact classes. A hazard's id is its uuid hash, so two hazards can share an
     * id. The declaration always gets the same fixed constant, and every other item is cast to
     * HazardSignature and uses its numeric id.
     */
    public long getItemId(int position)
    {
        if(getItem(position).getClass() == Hazard.class){
            return ((Hazard) getItem(position)).uuid.hashCode();
        }
        else if(getItem(position).getClass() == HazardDeclaration.class){
            HazardDeclaration dec = (HazardDeclaration) getItem(position);
            return 8008;
        }

        return (((HazardSignature) getItem(position)).id);
    }

    /**
     * Scans data linearly and returns the index of the first signature whose uuid equals the
     * argument. When nothing matches it returns 0, the same value as a match at the first
     * position. Example: with 2 hazards, the first signature sits at index 3.
     */
    public int findSignaturePositionFromUUID (String uuid){
        int position = 0;

        for(Object item : data.toArray()){
            if(item.getClass().equals(HazardSignature.class) && ((HazardSignature) item).uuid.equals(uuid)){
                return position;
            }
            position++;
        }
        return 0;
    }

    /**
     * Same scan as for signatures but matches Hazard items; it also returns 0 when no hazard
     * matches.
     */
    public int findHazardPositionFromUUID (String uuid){
        int position = 0;

        for(Object item : data.toArray()){
            if(item.getClass().equals(Hazard.class) && ((Hazard) item).uuid.equals(uuid)){
                return position;
            }
            position++;
        }
        return 0;
    }

    /**
     * The incoming convertView is overwritten on every call, so each row is freshly inflated; the
     * holder is stored as the tag and read straight back.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(ctx);

        if(data.get(position).getClass().equals(Hazard.class)) {
            convertView = inflater.inflate(R.layout.hazard_item, parent, false);
            convertView.setTag(new HazardViewHolder(convertView));

            HazardViewHolder holder = (HazardViewHolder) convertView.getTag();

            Hazard hazard = (Hazard) getItem(position);
            holder.title.setText(hazard.description);

            // Empties the container before adding the field rows, so only this hazard's fields
            // appear.
            holder.fieldContainer.removeAllViews();

            // A hazard with null fields shows just its title and the edit label.
            if (hazard.fields != null) {
                for (HazardField field : hazard.fields) {
                    View fieldView = inflater.inflate(R.layout.hazard_field_readonly, holder.fieldContainer, false);

                    TextView label = fieldView.findViewById(R.id.hazard_field_readonly_label);
                    label.setText(field.label);

                    TextView value = fieldView.findViewById(R.id.hazard_field_readonly_value);
                    value.setText(HazardFieldDisplayValue.getForReadOnly(field));

                    holder.fieldContainer.addView(fieldView);
                }
            }

            // Every hazard row ends with a bold, right-aligned, primary-coloured edit label, even
            // when it has no fields.
            final TextView newTextView = new TextView(this.ctx);
            RelativeLayout.LayoutParams newTextViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            newTextView.setPadding(0, 30, 0, 0);
            newTextView.setLayoutParams(newTextViewParams);
            newTextView.setText(R.string.hazard_custom_fields_edit);
            newTextView.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
            newTextView.setTextSize(14);
            newTextView.setTypeface(null, Typeface.BOLD);
            newTextView.setGravity(Gravity.RIGHT);

            holder.fieldContainer.addView(newTextView);

            return convertView;
        } else if(getItem(position).getClass().equals(HazardDeclaration.class)){
            convertView = inflater.inflate(R.layout.hazard_declaration_item, parent, false);
            convertView.setTag(new HazardDeclarationViewHolder(convertView));

            HazardDeclarationViewHolder holder = (HazardDeclarationViewHolder) convertView.getTag();

            final HazardDeclaration dec = (HazardDeclaration) getItem(position);
            holder.declarationText.setText(dec.hazardDeclaration);

            // Recomputed on each render from the context and the stored job; it decides both the
            // click handler and the button visibility.
            final HazardState state = HazardState.calculate(ctx, job);

            // The listener is attached only when editing is allowed; otherwise the button is
            // hidden further down.
            if (state.canAddOrEditHazards) {
                holder.addNewSignatureButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            // On click, the new signature is added to the job's in-memory list,
                            // saved with the signature DAO, and then the job is saved. The
                            // fragment then reloads and selects the signature by uuid. A
                            // SQLException is only printed, and the signature stays in the
                            // in-memory list.
                            final HazardSignature signature = HazardSignature.create();
                            job.hazard_signatures.add(signature);

                            JobDao jobDao = (JobDao) Daos.get(Job.class);
                            HazardSignatureDao signatureDao = (HazardSignatureDao) Daos.getStringId(HazardSignature.class);

                            signatureDao.update(signature);
                            jobDao.update(job);

                            parentActivity.loadAndDisplayData();
                            parentActivity.selectNewlyCreatedSignature(signature.uuid);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Logs the two flags that drive the visibility decision below.
            VWLog.i(TAG, "%s", job.isCompleted());
            VWLog.i(TAG, "%s", state.canAddOrEditHazards);

            // Same rule as updateAddSignatureButton: the button is hidden and disabled when the
            // job is completed or editing is not allowed.
            if (job.isCompleted() || !state.canAddOrEditHazards) {
                holder.addNewSignatureButton.setEnabled(false);
                holder.addNewSignatureButton.setVisibility(View.GONE);
            } else {
                holder.addNewSignatureButton.setVisibility(View.VISIBLE);
                holder.addNewSignatureButton.setEnabled(true);
            }

            return convertView;
        } else {
            convertView = inflater.inflate(R.layout.hazard_signature_item, parent, false);
            convertView.setTag(new HazardSignatureViewHolder(convertView));

            HazardSignatureViewHolder holder = (HazardSignatureViewHolder) convertView.getTag();

            final HazardSignature signature = (HazardSignature) getItem(position);
            // Tags the card with the signature's uuid.
            holder.view.setTag(signature.uuid);


            // A bitmap is rendered only for a non-null, non-empty value; otherwise the image view
            // keeps the layout's default.
            if (signature.value != null && !signature.value.equals("")) {
                Bitmap bitmap = SignatureRenderer.renderBitmap(signature.value, 200, 200);
                holder.signatureView.setImageBitmap(bitmap);
            }

            // A card turns red with white text only when the signature is incomplete and its
            // permission is exactly "required". A null permission never counts as required.
            if(signature.incomplete() && (signature.permission != null && signature.permission.equals("required"))) {
                holder.view.setCardBackgroundColor(ctx.getResources().getColor(R.color.red_900));
                holder.signedByView.setTextColor(ctx.getResources().getColor(R.color.white));
                holder.signedByView.setHintTextColor(0x99ffffff);
            } else {
                // The text colours are left at the layout defaults here, which works because the
                // row was just inflated.
                holder.view.setCardBackgroundColor(ctx.getResources().getColor (R.color.white));
            }

            holder.signedByView.setText(signature.signed_by_name);

            return convertView;
        }
    }

    /**
     * Looks the button up through the fragment's root view rather than a holder, so it acts on the
     * first view with that id in the hierarchy. A null job or null fragment makes this do nothing.
     */
    public void updateAddSignatureButton(Job job){
        if(job != null && this.parentActivity != null){
            HazardState state = HazardState.calculate(ctx, job);
            View addSignatureBtn = this.parentActivity.getView().findViewById(R.id.hazard_add_signature_button);

            if(addSignatureBtn != null) {
                if (job.isCompleted() || !state.canAddOrEditHazards) {
                    addSignatureBtn.setEnabled(false);
                    addSignatureBtn.setVisibility(View.GONE);
                } else {
                    addSignatureBtn.setVisibility(View.VISIBLE);
                    addSignatureBtn.setEnabled(true);
                }
            }
        }
    }

    /**
     * ButterKnife.bind fills both fields by resource id through the matching binding class.
     */
    public class HazardDeclarationViewHolder {
        @BindView(R.id.hazard_declaration_text)
        public TextView declarationText;

        @BindView(R.id.hazard_add_signature_button)
        public Button addNewSignatureButton;

        public HazardDeclarationViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The title and field container are filled by ButterKnife.bind from the inflated hazard row.
     */
    public class HazardViewHolder {
        @BindView(R.id.hazard_item_title)
        public TextView title;

        @BindView(R.id.hazard_item_container)
        public LinearLayout fieldContainer;

        public HazardViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The signer name, the image and the card are bound by id; getView tags the card with the
     * signature uuid.
     */
    public class HazardSignatureViewHolder {
        @BindView(R.id.hazard_signature_item_signed_by)
        public TextView signedByView;

        @BindView(R.id.hazard_signature_item_image)
        public ImageView signatureView;

        @BindView(R.id.hazard_signature_item)
        public CardView view;

        public HazardSignatureViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }
}
