/*
 * Shows a job's equipment in a RecyclerView, one row per item. The constructor copies the given
 * collection into its own list, so later additions to or removals from that collection are not
 * seen. Each bound row shows an identifier, the name and the notes.
 */
package com.drabelia.android.ui.jobdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drabelia.android.R;
import com.drabelia.android.model.Equipment;

import java.util.ArrayList;
import java.util.Collection;

public class EquipmentListAdapter extends RecyclerView.Adapter<EquipmentListAdapter.EquipmentViewHolder> {

    ArrayList<Equipment> equipments = new ArrayList<>();
    LayoutInflater   inflater;
    private final Context context;
    public EquipmentListAdapter(Context context, Collection<Equipment> equipments) {
        this.context = context;
        this.equipments.addAll(equipments);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    // Create new views (invoked by the layout manager)
    @Override
    public EquipmentViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_equipment, parent, false);

        // The holder keeps the inflated row root so that binding can look up its text views.
        return new EquipmentViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(EquipmentViewHolder holder, int position) {
        // The row's text views are looked up by id again on every bind.
        View v = holder.singeEquipmentLayout;
        TextView tv = (TextView)v.findViewById(R.id.job_equipment_id);

        Equipment currentEquipment = equipments.get(position);
        // A non-empty third-party id is shown if there is one; otherwise the numeric id is shown,
        // so an item with thirdPartyId "" and id 42 displays "42".
        if (currentEquipment.thirdPartyId != null && !currentEquipment.thirdPartyId.isEmpty()) {
            tv.setText(currentEquipment.thirdPartyId);
        }else{
            tv.setText(Long.toString(currentEquipment.id));
        }

        tv = (TextView)v.findViewById(R.id.job_equipment_name);
        tv.setText(currentEquipment.name);
        tv = (TextView)v.findViewById(R.id.job_equipment_note);
        tv.setText(currentEquipment.notes);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count is the size of the copied list, so it matches the positions used in
        // onBindViewHolder.
        return equipments.size();
    }

    // Provide a reference to the views for each data item
    public static class EquipmentViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row's root view, from which the id, name and note fields are found.
         */
        public View singeEquipmentLayout;
        public EquipmentViewHolder(View v) {
            super(v);
            singeEquipmentLayout = v;
        }
    }
}
