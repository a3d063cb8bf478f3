/*
 * Shows the packaging of a job inside a tab. The job comes from the host activity when that
 * activity is a TabbedJobParent, and either an empty state or a list of packaging lines with
 * totals is shown. Each line row takes its icon and its singular or plural label from the string
 * helpers here, and it nests a second adapter for that line's dangerous goods. The fields caught
 * in onViewCreated must be set before loadData runs. onDataReloaded runs loadData again against
 * the same views.
 */
package com.drabelia.android.ui.jobdetail

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drabelia.android.R
import com.drabelia.android.model.DangerousGood
import com.drabelia.android.model.Job
import com.drabelia.android.model.Packaging
import com.drabelia.android.model.PackagingLine
import com.drabelia.android.ui.BaseFragment
import com.drabelia.android.util.VWLog

import java.text.DecimalFormat
import java.util.Locale

/**
 * Takes part in the tabbed job screen through TabbedJobChild: the host calls the tab callbacks,
 * and onDataReloaded makes it rebuild its content.
 */
class PackagingFragment : BaseFragment(), TabbedJobChild {
    
    companion object {
        private const val TAG = "PackagingFragment"
        
        @JvmStatic
        fun newInstance(jobId: Long): PackagingFragment {
            return PackagingFragment()
        }
    }
    
    /**
     * Outer wrapper for all packaging content. It is hidden as a whole, with emptyView shown in
     * its place, when the job has no packaging object.
     */
    private lateinit var container: ViewGroup
    private lateinit var emptyView: TextView
    private lateinit var packagingLinesList: RecyclerView
    private lateinit var totalItemsView: TextView
    private lateinit var totalWeightView: TextView
    private lateinit var noPackagesView: TextView
    
    /**
     * Both fields are set by loadData only. If the host activity is not a TabbedJobParent, they
     * keep their previous values, which start as null.
     */
    private var job: Job? = null
    private var packaging: Packaging? = null

    // Price formatting
    private val currencyFormat = DecimalFormat("#,##0.00")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the parent. The child views are looked up later in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_packaging, container, false)
    }
    
    /**
     * The lateinit view fields must be assigned before loadData, because showEmptyState and
     * showPackagingData write to them. Reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        container = view.findViewById(R.id.packaging_container)
        emptyView = view.findViewById(R.id.packaging_empty)
        packagingLinesList = view.findViewById(R.id.packaging_lines_list)
        totalItemsView = view.findViewById(R.id.packaging_total_items)
        totalWeightView = view.findViewById(R.id.packaging_total_weight)
        noPackagesView = view.findViewById(R.id.packaging_no_packages)
        
        setupRecyclerViews()
        loadData()
    }
    
    private fun setupRecyclerViews() {
        // Only the outer list is set up here. Each row's nested dangerous goods list gets its own
        // layout manager when the row binds.
        packagingLinesList.layoutManager = LinearLayoutManager(context)
    }
    
    private fun loadData() {
        // Get job data from parent activity
        val parent = activity
        if (parent is TabbedJobParent) {
            job = parent.getJob()
            
            // Get packaging data from job
            packaging = job?.packaging
        }
        
        // Only a null packaging leads to the full empty state. Packaging with no lines still shows
        // the container, using noPackagesView instead.
        if (packaging == null) {
            showEmptyState()
        } else {
            showPackagingData()
        }
    }

    private fun showEmptyState() {
        container.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
    }



    private fun showPackagingData() {
        container.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        
        // Display packaging lines
        val packagingLines = packaging?.packaging_lines?.toList() ?: emptyList()
        if (packagingLines.isNotEmpty()) {
            packagingLinesList.visibility = View.VISIBLE
            packagingLinesList.adapter = PackagingLinesAdapter(packagingLines)
            noPackagesView.visibility = View.GONE
            
            // Calculate and display totals
            calculateAndDisplayTotals(packagingLines)
        } else {
            packagingLinesList.visibility = View.GONE
            noPackagesView.visibility = View.VISIBLE
            
            // Show default totals when no packaging
            totalItemsView.text = "0"
            totalWeightView.text = "0kg"
        }
    }

    /**
     * Quantities are summed as doubles and cut to Int only for display. Example: lines (quantity
     * 2, weight 10.5) and (quantity 3, weight 4) give 5 items and 21 + 12 = 33, so "33kg". A total
     * of 33.9 would also show "33kg", because toInt drops the fraction and does not round.
     */
    private fun calculateAndDisplayTotals(packagingLines: List<PackagingLine>) {
        var totalItems = 0.0
        var totalWeight = 0.0
        
        packagingLines.forEach { packagingLine ->
            totalItems += packagingLine.quantity
            totalWeight += (packagingLine.weight * packagingLine.quantity)
        }
        
        totalItemsView.text = totalItems.toInt().toString()
        totalWeightView.text = "${totalWeight.toInt()}kg"
    }
    
    private fun formatCurrency(amount: Double): String {
        return "$${currencyFormat.format(amount)}"
    }

    /**
     * Example: "Pallet / Carton" splits on "/" into "Pallet", which is trimmed and lowercased to
     * "pallet", so it maps to ic_pallet. Any name not listed falls back to the shipping box icon,
     * and the match ignores case.
     */
    private fun getPackagingIcon(packageType: String): Int {
        // For compound package types, use the first part for icon lookup
        val primaryPackageType = if (packageType.contains("/")) {
            packageType.split("/").firstOrNull()?.trim() ?: packageType
        } else {
            packageType
        }
        
        return when (primaryPackageType.lowercase()) {
            "pallet" -> R.drawable.ic_pallet
            "carton" -> R.drawable.ic_shipping_box
            "fluids", "wines" -> R.drawable.ic_fluids
            "box" -> R.drawable.ic_shipping_box
            "fragile" -> R.drawable.ic_fragile
            "cage" -> R.drawable.ic_cage
            "drum" -> R.drawable.ic_drum
            "roll" -> R.drawable.ic_roll
            "skid" -> R.drawable.ic_pallet  // Use pallet icon for skid
            "bag", "satchel" -> R.drawable.ic_bag
            "crate" -> R.drawable.ic_crate
            "wrap" -> R.drawable.ic_roll    // Use roll icon for wrap
            else -> R.drawable.ic_shipping_box  // Default icon
        }
    }
    
    /**
     * The input must be non-empty: substring(0, 1) throws StringIndexOutOfBoundsException on an
     * empty string. Plural uses the table or else capitalises and appends "s" ("tote" becomes
     * "Totes"). Singular only capitalises the first letter, so "box" becomes "Box" and "fluids"
     * stays "Fluids".
     */
    private fun getPluralizedPackageType(packageType: String, isPlural: Boolean): String {
        // Check if this is a compound package type (contains "/")
        if (packageType.contains("/")) {
            return getPluralizedCompoundPackageType(packageType, isPlural)
        }
        
        // Handle single package types
        return if (isPlural) {
            when (packageType.lowercase()) {
                "pallet" -> "Pallets"
                "carton" -> "Cartons"
                "fluids" -> "Fluids"
                "box" -> "Boxes"
                "fragile" -> "Fragile Items"
                "cage" -> "Cages"
                "drum" -> "Drums"
                "roll" -> "Rolls"
                "skid" -> "Skids"
                "bag" -> "Bags"
                "crate" -> "Crates"
                "wrap" -> "Wraps"
                else -> "${packageType.substring(0, 1).uppercase()}${packageType.substring(1)}s"
            }
        } else {
            packageType.substring(0, 1).uppercase() + packageType.substring(1)
        }
    }
    
    /**
     * The whole string is compared with "fluids/wines" without case and without trimming, so
     * "Fluids / Wines" takes the general path below. There each trimmed part must be non-empty, or
     * substring throws.
     */
    private fun getPluralizedCompoundPackageType(packageType: String, isPlural: Boolean): String {
        // Special handling for "Fluids/Wines" based on quantity
        if (packageType.lowercase() == "fluids/wines") {
            return if (isPlural) "Fluids or Wine" else "Fluid or Wine"
        }
        
        // Split the compound package type and format each part
        val parts = packageType.split("/").map { it.trim() }
        
        // Format each part based on plural/singular
        val formattedParts = parts.map { part ->
            if (isPlural) {
                when (part.lowercase()) {
                    "pallet" -> "Pallets"
                    "carton" -> "Cartons"
                    "fluids" -> "Fluids"
                    "box" -> "Boxes"
                    "fragile" -> "Fragile Items"
                    "cage" -> "Cages"
                    "drum" -> "Drums"
                    "roll" -> "Rolls"
                    "skid" -> "Skids"
                    "bag" -> "Bags"
                    "crate" -> "Crates"
                    "wrap" -> "Wraps"
                    else -> "${part.substring(0, 1).uppercase()}${part.substring(1)}s"
                }
            } else {
                part.substring(0, 1).uppercase() + part.substring(1)
            }
        }
        
        // Join with "or" for natural language
        return when (formattedParts.size) {
            1 -> formattedParts.first()
            2 -> "${formattedParts[0]} or ${formattedParts[1]}"
            else -> "${formattedParts.dropLast(1).joinToString(", ")} or ${formattedParts.last()}"
        }
    }
    
    // DangerousGoodsAdapter - Handles the list of dangerous goods within a packaging line
    private inner class DangerousGoodsAdapter(
        private val dangerousGoods: List<DangerousGood>
    ) : RecyclerView.Adapter<DangerousGoodsAdapter.ViewHolder>() {
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dangerous_good, parent, false)
            return ViewHolder(view)
        }
        
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Binds one dangerous good per row, in the order the list was given.
            holder.bind(dangerousGoods[position])
        }
        
        override fun getItemCount(): Int = dangerousGoods.size
        
        /**
         * The three text views are looked up once per holder and reused each time the holder is
         * rebound.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val nameView: TextView = itemView.findViewById(R.id.dangerous_good_name)
            private val codeView: TextView = itemView.findViewById(R.id.dangerous_good_code)
            private val quantityView: TextView = itemView.findViewById(R.id.dangerous_good_quantity)
            
            fun bind(dangerousGood: DangerousGood) {
                nameView.text = dangerousGood.name
                // Example: code 42 with dg_class 9 shows "UN42 (Class 9)". The values are put into
                // the string as they are, so a null would show as "null".
                codeView.text = "UN${dangerousGood.code} (Class ${dangerousGood.dg_class})"
                quantityView.text = "${dangerousGood.quantity} ${dangerousGood.unit}"
            }
        }
    }
    
    // PackagingLinesAdapter - Handles the list of individual packaging lines
    private inner class PackagingLinesAdapter(
        private val packagingLines: List<PackagingLine>
    ) : RecyclerView.Adapter<PackagingLinesAdapter.ViewHolder>() {
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_packaging_line, parent, false)
            return ViewHolder(view)
        }
        
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(packagingLines[position])
        }
        
        override fun getItemCount(): Int = packagingLines.size
        
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val packageIconView: ImageView = itemView.findViewById(R.id.packaging_line_icon)
            private val quantityView: TextView = itemView.findViewById(R.id.packaging_line_quantity)
            private val lengthView: TextView = itemView.findViewById(R.id.packaging_line_length)
            private val widthView: TextView = itemView.findViewById(R.id.packaging_line_width)
            private val heightView: TextView = itemView.findViewById(R.id.packaging_line_height)
            private val weightView: TextView = itemView.findViewById(R.id.packaging_line_weight)
            private val dangerousGoodsContainer: ViewGroup = itemView.findViewById(R.id.packaging_line_dangerous_goods_container)
            private val dangerousGoodsList: RecyclerView = itemView.findViewById(R.id.packaging_line_dangerous_goods_list)
            private val mainContentLayout: View = itemView.findViewById(R.id.packaging_line_main_content)
            
            /**
             * Holders are recycled across lines, so every view, the background and the container
             * visibility are set on every bind. Otherwise a row could keep the state of the line
             * it showed before.
             */
            fun bind(packagingLine: PackagingLine) {
                // Set package icon
                val iconResource = getPackagingIcon(packagingLine.packageType)
                packageIconView.setImageResource(iconResource)
                // context!! needs the fragment to still be attached while rows bind, or it throws
                // NullPointerException.
                packageIconView.setColorFilter(ContextCompat.getColor(context!!, R.color.colorPrimary))
                
                // Set package type and quantity
                val pluralizedType = getPluralizedPackageType(packagingLine.packageType, packagingLine.quantity.toInt() != 1)
                val formattedQuantityAndType = if (packagingLine.quantity.toInt() == 1) {
                    "1 $pluralizedType"
                } else {
                    "${packagingLine.quantity.toInt()} $pluralizedType"
                }
                quantityView.text = formattedQuantityAndType
                
                // Set dimensions and weight
                lengthView.text = Html.fromHtml("<b>Length:</b> ${packagingLine.length.toInt()}cm", Html.FROM_HTML_MODE_LEGACY)
                widthView.text = Html.fromHtml("<b>Width:</b> ${packagingLine.width.toInt()}cm", Html.FROM_HTML_MODE_LEGACY)
                heightView.text = Html.fromHtml("<b>Height:</b> ${packagingLine.height.toInt()}cm", Html.FROM_HTML_MODE_LEGACY)
                weightView.text = Html.fromHtml("<b>Weight:</b> ${packagingLine.weight.toInt()}kg", Html.FROM_HTML_MODE_LEGACY)
                
                // Handle dangerous goods - show warning background if dangerous goods exist
                val dangerousGoods = packagingLine.dangerous_goods?.toList() ?: emptyList()
                if (dangerousGoods.isNotEmpty()) {
                    // Set warning background color (#fff8e1)
                    mainContentLayout.setBackgroundColor(0xFFFFF8E1.toInt())
                    
                    // Show dangerous goods container
                    dangerousGoodsContainer.visibility = View.VISIBLE
                    
                    // Set up dangerous goods RecyclerView
                    dangerousGoodsList.layoutManager = LinearLayoutManager(context)
                    dangerousGoodsList.adapter = DangerousGoodsAdapter(dangerousGoods)
                } else {
                    // Reset to default white background
                    mainContentLayout.setBackgroundColor(0xFFFFFFFF.toInt())
                    
                    // Hide dangerous goods container
                    dangerousGoodsContainer.visibility = View.GONE
                }
            }
        }
    }
    
    // TabbedJobChild implementation
    override fun onTabSelected() {
        // Only logs. Switching tabs does not reload the data.
        VWLog.i(TAG, "Packaging tab selected")
    }
    
    override fun onTabDeselected() {
        VWLog.i(TAG, "Packaging tab deselected")
    }
    
    /**
     * Reuses the views bound in onViewCreated, so it must only be called once the view exists.
     * Each call reads the job from the activity again and rebuilds the adapter.
     */
    override fun onDataReloaded() {
        // Refresh packaging data from parent activity
        loadData()
    }
    
    // BaseFragment implementation - not needed for this fragment
    override fun onAcceptDeclineResult(accept: Boolean, ex: Exception?, jobId: Long) {
        // Not used in this fragment
    }
}
