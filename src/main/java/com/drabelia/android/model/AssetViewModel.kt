/*
 * Turns an Asset into a display model made of an identifier, an optional map location and an
 * ordered list of CustomField rows. The secondary constructor builds the list from top to bottom.
 * It starts with a details section header, then adds read-only rows for the asset values that are
 * present, plus the supplied image field. It ends with a custom fields header followed by the
 * asset's own custom fields.
 */
package com.drabelia.android.model

import android.location.Location
import java.util.Optional
import java.util.Random

data class AssetViewModel(
    var identifier: Double? = null,
    var customFields: MutableList<CustomField> = mutableListOf<CustomField>(),
    var location: Location? = null
) {
    /**
     * When the image field is present, it goes right after the Name row, so it sits inside the
     * details section and not with the asset's custom fields.
     */
    constructor(asset: Asset, imageCustomField: Optional<CustomField>) : this() {

        identifier = asset._id.toDouble()

        // Section A: Asset Details
        val sectionA = CustomField().apply {
            // Each generated row gets a random id from a new Random, so the same asset yields
            // different ids on every construction.
            id = Random().nextLong()
            label = "Asset Details"
            type = "section_header"
        }
        customFields.add(sectionA)

        // Asset ID shows third_party_id when it is set and otherwise falls back to _id as text, so
        // exactly one Asset ID row is always added.
        if (asset.third_party_id != null) {
            asset.third_party_id?.let {
                val field = CustomField().apply {
                    id = Random().nextLong()
                    label = "Asset ID"
                    value = it
                    read_only = true
                }

                customFields.add(field)
            }
        } else {
            val assetID = asset._id.toString()
            val field = CustomField().apply {
                id = Random().nextLong()
                label = "Asset ID"
                value = assetID
                read_only = true
            }

            customFields.add(field)
        }

        // Each optional value below adds a read-only row only when it is non-null.
        asset.name?.let {
            val field = CustomField().apply {
                id = Random().nextLong()
                label = "Name"
                value = it
                read_only = true
            }

            customFields.add(field)
        }


        if (imageCustomField.isPresent) {
            customFields.add(imageCustomField.get())
        }

        asset.model?.let {
            val field = CustomField().apply {
                id = Random().nextLong()
                label = "Model"
                value = it
                read_only = true
            }

            customFields.add(field)
        }

        asset.notes?.let {
            val field = CustomField().apply {
                id = Random().nextLong()
                label = "Notes"
                value = it
                read_only = true
            }

            customFields.add(field)
        }

        asset.serial?.let {
            val field = CustomField().apply {
                id = Random().nextLong()
                label = "Serial"
                value = it
                read_only = true
            }

            customFields.add(field)
        }

        asset.customer_name?.let {
            val field = CustomField().apply {
                id = Random().nextLong()
                label = "Customer Name"
                value = it
                read_only = true
            }

            customFields.add(field)
        }

        asset.address?.let {
            val field = CustomField().apply {
                id = Random().nextLong()
                label = "Location"
                value = it
                read_only = true
            }

            customFields.add(field)
        }

        // A zero coordinate is treated as "no location"
        if (asset.lat != null && asset.lng != null && asset.lat != 0f && asset.lng != 0f) {
            // Example: lat 51.5 with lng 0 leaves location null. The Float values are widened to
            // Double.
            this.location = Location("").apply {
                latitude = asset.lat.toDouble()
                longitude = asset.lng.toDouble()
            }
        }

        // Section C: Custom Fields
        val sectionC = CustomField().apply {
            id = Random().nextLong()
            label = "Custom Fields"
            type = "section_header"
        }
        customFields.add(sectionC)

        asset.custom_fields?.let {
            for (field in it) {
                // The asset's fields are added as the same objects. A null entry makes the !!
                // throw and aborts the constructor.
                customFields.add(field!!)
            }
        }
    }
}
