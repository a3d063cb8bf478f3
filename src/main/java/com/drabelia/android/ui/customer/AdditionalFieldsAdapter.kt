/*
 * Binds a fixed list of customer fields to a RecyclerView: each row reads the field at its
 * position and copies its title and value into the inflated row layout.
 */
package com.drabelia.android.ui.customer

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drabelia.android.databinding.ItemAdditionalFieldBinding

/**
 * The customer's other fields, one title/value row each.
 */
class AdditionalFieldsAdapter(
    private val fields: List<CustomerDetailsKotlinFragment.CustomerField>
) : RecyclerView.Adapter<AdditionalFieldsAdapter.FieldViewHolder>() {

    class FieldViewHolder(val binding: ItemAdditionalFieldBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder {
        /**
         * Inflated with attachToRoot false, because RecyclerView adds the row to its parent
         * itself; passing parent still applies the layout's own parameters.
         */
        val binding = ItemAdditionalFieldBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FieldViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        val field = fields[position]
        holder.binding.fieldTitle.text = field.title
        holder.binding.fieldValue.text = field.value
    }

    /**
     * The count follows the list given to the constructor, and nothing here calls notify, so later
     * changes to that list are not redrawn.
     */
    override fun getItemCount(): Int = fields.size
}
