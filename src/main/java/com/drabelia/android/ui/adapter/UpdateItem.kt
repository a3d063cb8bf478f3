/*
 * Defines the kinds of row that UpdateListAdapter shows: a section header keyed by its title, plus
 * one wrapper for each kind of pending update.
 */
package com.drabelia.android.ui.adapter

import com.drabelia.android.model.Beacon
import com.drabelia.android.model.CustomFieldUpdate
import com.drabelia.android.model.ImageCustomFieldUpdate
import com.drabelia.android.model.StepCompletion

/**
 * Because the class is sealed, the adapter's when expressions can cover every subtype without an
 * else branch.
 */
sealed class UpdateItem {
    data class Header(val title: String) : UpdateItem()
    data class Step(val update: StepCompletion) : UpdateItem()
    data class CustomField(val update: CustomFieldUpdate) : UpdateItem()
    data class ImageField(val update: ImageCustomFieldUpdate) : UpdateItem()
    data class Location(val update: Beacon) : UpdateItem()
}
