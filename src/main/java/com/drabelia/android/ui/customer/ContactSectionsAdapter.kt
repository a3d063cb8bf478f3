/*
 * Turns the sections into a flat list of rows: a header for each section, plus a content row under
 * a header while that section is expanded. View types, binding and clicks all look up that list.
 * The sections' isExpanded flags hold the state. toggle flips one flag, rebuilds the rows and
 * reports the one row that was added or removed, so the other rows keep their views.
 */
package com.drabelia.android.ui.customer

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drabelia.android.databinding.ItemContactContentBinding
import com.drabelia.android.databinding.ItemContactSectionHeaderBinding

/**
 * The customer's contacts as collapsible sections: a header row per section (its title and an
 * arrow), and below it, while the section is expanded, a row with the contact's details. Tapping a
 * header expands or collapses it. Email, phone, mobile and address open the matching app.
 */
class ContactSectionsAdapter(
    private val sections: List<CustomerDetailsKotlinFragment.ContactSection>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_CONTENT = 1
    }

    /**
     * One entry per row: the section it belongs to, and whether it is that section's content row.
     */
    private data class Row(val sectionIndex: Int, val isContent: Boolean)

    /**
     * Built from the isExpanded flags. After any change to a flag it must be rebuilt, as toggle
     * does, or positions map to the wrong section.
     */
    private var rows: List<Row> = buildRows()

    /**
     * Sections A (collapsed), B (expanded) and C (collapsed) give (0,false), (1,false), (1,true),
     * (2,false): four rows, with B's content at position 2.
     */
    private fun buildRows(): List<Row> {
        val result = mutableListOf<Row>()
        sections.forEachIndexed { index, section ->
            result.add(Row(index, false))
            if (section.isExpanded) {
                result.add(Row(index, true))
            }
        }
        return result
    }

    override fun getItemViewType(position: Int): Int =
        if (rows[position].isContent) VIEW_TYPE_CONTENT else VIEW_TYPE_HEADER

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_HEADER) {
            HeaderViewHolder(ItemContactSectionHeaderBinding.inflate(inflater, parent, false))
        } else {
            ContentViewHolder(ItemContactContentBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val section = sections[rows[position].sectionIndex]
        when (holder) {
            is HeaderViewHolder -> holder.bind(section)
            is ContentViewHolder -> holder.bind(section.contact)
        }
    }

    private fun toggle(sectionIndex: Int) {
        val section = sections[sectionIndex]
        // Row is a data class, so indexOf finds the header by value; in the example, toggling C
        // finds position 3. If no header matches, the flag is left alone.
        val headerPosition = rows.indexOf(Row(sectionIndex, false))
        if (headerPosition < 0) return
        section.isExpanded = !section.isExpanded
        rows = buildRows()
        // Rebinding the header turns its arrow.
        notifyItemChanged(headerPosition)
        if (section.isExpanded) {
            // A content row always sits directly below its header. Collapsing B in the example
            // removes position 2 and moves C's header from 3 to 2.
            notifyItemInserted(headerPosition + 1)
        } else {
            notifyItemRemoved(headerPosition + 1)
        }
    }

    /**
     * Inner, unlike ContentViewHolder, because its click handler reads the adapter's rows and
     * calls toggle.
     */
    inner class HeaderViewHolder(private val binding: ItemContactSectionHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.sectionHeaderRoot.setOnClickListener {
                // Read when the tap happens, not when the row is bound, because rows shift as
                // sections open and close. NO_POSITION means the row is leaving, so the tap is
                // dropped.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    toggle(rows[position].sectionIndex)
                }
            }
        }

        fun bind(section: CustomerDetailsKotlinFragment.ContactSection) {
            binding.sectionTitle.text = section.title
            // The arrow points down when collapsed and up when expanded.
            binding.sectionArrow.rotation = if (section.isExpanded) 180f else 0f
        }
    }

    class ContentViewHolder(private val binding: ItemContactContentBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(contact: CustomerDetailsKotlinFragment.Contact) {
            showValue(binding.contactName, contact.name, null)
            showValue(binding.contactEmail, contact.email, "mailto:${contact.email}".takeIf { contact.email.isNotBlank() }?.let { Intent(Intent.ACTION_SENDTO, Uri.parse(it)) })
            showValue(binding.contactPhone, contact.phone, dialIntent(contact.phone))
            showValue(binding.contactMobile, contact.mobile, dialIntent(contact.mobile))
            showValue(binding.contactFax, contact.fax, null)
            // geo:0,0 with a q parameter asks a maps app to search for the encoded address rather
            // than show a coordinate.
            showValue(binding.contactAddress, contact.address,
                if (contact.address.isBlank()) null else Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(contact.address))))
        }

        /**
         * ACTION_DIAL fills in the number in the dialer without placing the call.
         */
        private fun dialIntent(number: String): Intent? =
            if (number.isBlank()) null else Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)))

        /**
         * Blank values hide their line; a value with an action opens it when tapped.
         */
        private fun showValue(view: TextView, value: String, action: Intent?) {
            // The listener is cleared because holders are recycled; otherwise a hidden line could
            // keep another contact's action.
            if (value.isBlank()) {
                view.visibility = View.GONE
                view.setOnClickListener(null)
                return
            }
            view.visibility = View.VISIBLE
            view.text = value
            if (action == null) {
                view.setOnClickListener(null)
                // Clearing the listener does not undo the clickable flag from an earlier binding,
                // so it is turned off here. Setting a listener in the else branch makes the view
                // clickable again.
                view.isClickable = false
            } else {
                view.setOnClickListener {
                    try {
                        it.context.startActivity(action)
                    } catch (e: ActivityNotFoundException) {
                        // No app on the device handles this kind of link; the tap does nothing.
                    }
                }
            }
        }
    }
}
