/*
 * Shows pending step, custom-field, image and location updates in a RecyclerView, grouped under
 * collapsible section headers. submitUpdates flattens the four lists into one items list of
 * headers, each followed by its entries, and collapsedSections holds the titles of sections whose
 * entries are hidden. Every adapter callback builds the shown rows from these two through
 * getVisibleItems, so positions refer to the filtered list and not to items. Header holders change
 * the collapse state through lambdas that edit collapsedSections and refresh the whole list.
 * removeItemAt and clearAllUpdates edit items directly, and clearAllUpdates first deletes all
 * stored rows of the four update types.
 */
package com.drabelia.android.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drabelia.android.R
import com.drabelia.android.db.Daos
import com.drabelia.android.model.Beacon
import com.drabelia.android.model.CustomFieldUpdate
import com.drabelia.android.model.ImageCustomFieldUpdate
import com.drabelia.android.model.StepCompletion

import java.io.File

// =================== Main Adapter ===================

class UpdateListAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Flattened rows in display order; each entry belongs to the section of the nearest Header
     * before it, and entries that come before any Header are never shown.
     */
    private val items = mutableListOf<UpdateItem>()
    /**
     * Titles of the collapsed sections; the titles are the keys, so two sections with the same
     * title would share one state.
     */
    private val collapsedSections = mutableSetOf<String>()

    // ⬇️ Flatten into sections under headers; every section starts collapsed
    fun submitUpdates(
        customFields: List<CustomFieldUpdate>,
        steps: List<StepCompletion>,
        images: List<ImageCustomFieldUpdate>,
        beacons: List<Beacon>
    ) {
        // Both are reset so that rows and collapse state from an earlier call don't linger.
        items.clear()
        collapsedSections.clear()

        // An empty list adds neither a header nor rows, so sections appear only for types that
        // have updates, always in the order steps, custom fields, images, locations.
        if (steps.isNotEmpty()) {
            val header = "Step Completions"
            items.add(UpdateItem.Header(header))
            steps.forEach { items.add(UpdateItem.Step(it)) }
            collapsedSections.add(header)
        }

        if (customFields.isNotEmpty()) {
            val header = "Custom Field Updates"
            items.add(UpdateItem.Header(header))
            customFields.forEach { items.add(UpdateItem.CustomField(it)) }
            collapsedSections.add(header)
        }

        if (images.isNotEmpty()) {
            val header = "Image Field Updates"
            items.add(UpdateItem.Header(header))
            images.forEach { items.add(UpdateItem.ImageField(it)) }
            collapsedSections.add(header)
        }

        if (beacons.isNotEmpty()) {
            val header = "Location Updates"
            items.add(UpdateItem.Header(header))
            beacons.forEach { items.add(UpdateItem.Location(it)) }
            collapsedSections.add(header)
        }

        // Example: two steps and one beacon give items [Steps header, step, step, Location header,
        // beacon]. Both sections start collapsed, so only the two headers are shown and
        // getItemCount returns 2.
        notifyDataSetChanged()
    }

    /**
     * Deletes every stored row of the four update types, one DAO at a time, then empties the list.
     */
    fun clearAllUpdates() {
        val customFieldDao = Daos.get(CustomFieldUpdate::class.java)
        val stepCompletionDao = Daos.get(StepCompletion::class.java)
        val imageCustomFieldDao = Daos.get(ImageCustomFieldUpdate::class.java)
        val beaconsDao = Daos.get(Beacon::class.java)

        // Any exception is printed and swallowed. Deletions done before it stay done, later ones
        // are skipped, and the list below is still cleared.
        try {
            val cfups = customFieldDao.queryForAll()
            customFieldDao.delete(cfups)

            val scps = stepCompletionDao.queryForAll()
            stepCompletionDao.delete(scps)

            val icfus = imageCustomFieldDao.queryForAll()
            imageCustomFieldDao.delete(icfus)

            val locations = beaconsDao.queryForAll()
            beaconsDao.delete(locations)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // collapsedSections is left as is; it has no effect while items holds no headers.
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Type codes 0 to 4 must match the branches in onCreateViewHolder and the casts in
     * onBindViewHolder; position indexes the visible list, not items.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = getVisibleItems()[position]) {
            is UpdateItem.Header -> 0
            is UpdateItem.Step -> 1
            is UpdateItem.CustomField -> 2
            is UpdateItem.ImageField -> 3
            is UpdateItem.Location -> 4
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> {
                val view = inflater.inflate(R.layout.item_update_header, parent, false)
                // The holder keeps no collapse state of its own: it reads and flips
                // collapsedSections through these lambdas. A flip triggers a full refresh because
                // expanding or collapsing a section shifts the count and the positions of every
                // row after it.
                HeaderViewHolder(
                    view = view,
                    toggleCollapse = { title ->
                        if (collapsedSections.contains(title)) collapsedSections.remove(title)
                        else collapsedSections.add(title)
                        notifyDataSetChanged()
                    },
                    isCollapsed = { title -> collapsedSections.contains(title) }
                )
            }

            1 -> StepViewHolder(inflater.inflate(R.layout.item_update_step, parent, false))
            2 -> CFViewHolder(inflater.inflate(R.layout.item_update_cf, parent, false))
            3 -> ImageViewHolder(inflater.inflate(R.layout.item_update_image, parent, false))
            4 -> LocationViewHolder(inflater.inflate(R.layout.item_update_location, parent, false))
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Recomputes the visible list on each call, so the count follows items and collapsedSections
     * without a cached size.
     */
    override fun getItemCount(): Int = getVisibleItems().size

    /**
     * The casts hold because getItemViewType maps each subtype to the code whose holder
     * onCreateViewHolder builds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getVisibleItems()[position]) {
            is UpdateItem.Header -> (holder as HeaderViewHolder).bind(item)
            is UpdateItem.Step -> (holder as StepViewHolder).bind(item.update)
            is UpdateItem.CustomField -> (holder as CFViewHolder).bind(item.update)
            is UpdateItem.ImageField -> (holder as ImageViewHolder).bind(item.update)
            is UpdateItem.Location -> (holder as LocationViewHolder).bind(item.update)
        }
    }

    /**
     * Removes the item at [position] in the current flattened (and possibly collapsed) list.
     * If the item is a Header, nothing is removed. For non-header items, this method removes
     * the item from the underlying `items` collection and notifies the adapter.
     *
     * @return the removed UpdateItem, or null if nothing was removed.
     */
    fun removeItemAt(position: Int): UpdateItem? {
        // Walk through underlying items and count only visible items (respecting collapsedSections)
        var idx = 0
        // Title of the section being walked; non-header rows seen while it is null count as
        // hidden, the same as in getVisibleItems.
        var currentHeader: String? = null

        // realIndex addresses items, while idx counts only the rows getVisibleItems would include,
        // so the two drift apart once a collapsed section has been passed.
        for ((realIndex, item) in items.withIndex()) {
            if (item is UpdateItem.Header) {
                currentHeader = item.title
                // If the target position maps to a header, there's nothing non-header to remove
                if (idx == position) return null
            } else {
                // For non-header items, they're only visible if the current header isn't collapsed
                val isVisible = currentHeader?.let { !collapsedSections.contains(it) } ?: false
                // Hidden rows skip the idx increment below, which keeps idx aligned with the
                // visible list.
                if (!isVisible) continue

                // Example: Steps is expanded with two rows and Location is collapsed, so the
                // visible positions are 0 for the Steps header, 1 and 2 for the steps, and 3 for
                // the Location header. Position 2 removes items[2], and position 3 returns null.
                if (idx == position) {
                    // Remove underlying item
                    val removed = items.removeAt(realIndex)
                    // Notify adapter that the item at this position was removed
                    notifyItemRemoved(position)
                    return removed
                }
            }
            // Reached for headers and visible rows that don't match position; a position past the
            // last visible row ends the loop and returns null.
            idx++
        }

        return null
    }

    /**
     * Headers are always kept, and other rows only when they sit under a header that is not in
     * collapsedSections. Example: items [Steps, s1, s2, Location, b1] with Steps collapsed gives
     * [Steps, Location, b1].
     */
    private fun getVisibleItems(): List<UpdateItem> {
        val visible = mutableListOf<UpdateItem>()
        var currentHeader: String? = null

        for (item in items) {
            when (item) {
                is UpdateItem.Header -> {
                    visible.add(item)
                    currentHeader = item.title
                }

                else -> {
                    if (currentHeader != null && !collapsedSections.contains(currentHeader)) {
                        visible.add(item)
                    }
                }
            }
        }

        return visible
    }

    // =================== ViewHolders ===================
    class HeaderViewHolder(
        view: View,
        private val toggleCollapse: (String) -> Unit,
        private val isCollapsed: (String) -> Boolean
    ) : RecyclerView.ViewHolder(view) {

        private val titleView = itemView.findViewById<TextView>(R.id.section_title)
        private val arrowView = itemView.findViewById<ImageView>(R.id.header_arrow)

        fun bind(item: UpdateItem.Header) {
            titleView.text = item.title
            val collapsed = isCollapsed(item.title)
            // Rotation 0 marks a collapsed section and 180 an expanded one; it is set on every
            // bind because holders are reused across headers.
            arrowView.rotation = if (collapsed) 0f else 180f

            // The listener is replaced on each bind, so a reused holder toggles the title it now
            // shows.
            itemView.setOnClickListener {
                toggleCollapse(item.title)
            }
        }
    }

    class StepViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(update: StepCompletion) {
            itemView.findViewById<TextView>(R.id.step_label).text = "Step ID: ${update.step_id}"
            itemView.findViewById<TextView>(R.id.step_action).text =
                if (update.action == StepCompletion.ACTION_COMPLETE) "Completed" else "Incomplete"
            itemView.findViewById<TextView>(R.id.step_time).text ="Completed at: ${update.completed_at}"
            itemView.findViewById<TextView>(R.id.step_user).text = "Job ID: ${update.job_id}"

            val errorTv = itemView.findViewById<TextView>(R.id.step_error_message)
            // Visibility is set on both branches because a recycled holder may still show the
            // error of an earlier row.
            errorTv.visibility = if (update.server_error_message.isNullOrEmpty()) GONE else {
                errorTv.text = update.server_error_message
                errorTv.visibility = VISIBLE
                errorTv.setBackgroundColor(itemView.context.getColor(R.color.pause_background))
                VISIBLE
            }

            // The other branch resets the background to transparent for the same reuse reason;
            // isWithinStandDownTime decides only the colour.
            if (update.isWithinStandDownTime()) {
                itemView.setBackgroundColor(itemView.context.getColor(R.color.required_background))
            } else {
                itemView.setBackgroundColor(itemView.context.getColor(android.R.color.transparent))
            }
        }
    }

    class CFViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(update: CustomFieldUpdate) {
            itemView.findViewById<TextView>(R.id.cf_id).text = "ID: ${update.cf_id}"
            itemView.findViewById<TextView>(R.id.cf_label).text = "Label: ${update.label}"

            // A non-empty multiple_values takes priority over value, so ["a", "b"] shows as "a,
            // b"; with neither present the text is "No Value".
            val valueText = when {
                !update.multiple_values.isNullOrEmpty() ->
                    update.multiple_values.joinToString(", ")
                update.value != null -> update.value
                else -> "No Value"
            }
            itemView.findViewById<TextView>(R.id.cf_value).text = valueText
            itemView.findViewById<TextView>(R.id.cf_job).text = "Job ID: ${update.job_id}"

            val errorTv = itemView.findViewById<TextView>(R.id.cf_error_message)
            if (update.server_error_message.isNullOrEmpty()) {
                errorTv.visibility = GONE
            } else {
                errorTv.text = update.server_error_message
                errorTv.visibility = VISIBLE
                errorTv.setBackgroundColor(itemView.context.getColor(R.color.pause_background))
            }
        }
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(update: ImageCustomFieldUpdate) {
            itemView.findViewById<TextView>(R.id.img_field).text = "ID: ${update.cf_id}"

            val imageView = itemView.findViewById<ImageView>(R.id.img_preview)
            // A null or blank file name clears any pending or shown Glide image, so a reused
            // holder doesn't keep an earlier row's picture; otherwise the name is loaded as a
            // local file path.
            if (!update.file_name.isNullOrBlank()) {
                 Glide.with(imageView.context).load(File(update.file_name)).into(imageView)
            } else {
                Glide.with(imageView.context).clear(imageView)
                imageView.setImageDrawable(null)
            }
            itemView.findViewById<TextView>(R.id.img_job).text = "Job ID: ${update.job_id}"

            // Follows the same error rules as CFViewHolder: hidden when the message is null or
            // empty, otherwise shown on the pause background.
            val errorTv = itemView.findViewById<TextView>(R.id.cf_error_message)
            if (update.server_error_message.isNullOrEmpty()) {
                errorTv.visibility = GONE
            } else {
                errorTv.text = update.server_error_message
                errorTv.visibility = VISIBLE
                errorTv.setBackgroundColor(itemView.context.getColor(R.color.pause_background))
            }
        }
    }

    class LocationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(update: Beacon) {
            // Shows the local id, effective time, latitude and longitude through plain string
            // templates, with no formatting.
            itemView.findViewById<TextView>(R.id.beacon_id).text = "ID: ${update.local_id}"
            itemView.findViewById<TextView>(R.id.beacon_time).text = "Date: ${update.effective_at}"
            itemView.findViewById<TextView>(R.id.beacon_lat).text = "Lat: ${update.lat}"
            itemView.findViewById<TextView>(R.id.beacon_lng).text = "Lng: ${update.lng}"
        }
    }
}
