/*
 * Wraps one CustomField for a details screen by copying its id, label, value, multiple values,
 * address and type into mutable properties. The image starts null and is filled only by
 * updateImage. The description reflects multiple values or the address only after
 * updateDescription runs.
 */
package com.drabelia.android.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.drabelia.android.App
import com.drabelia.android.R
import com.drabelia.android.util.CustomFieldFileManager
import java.io.File

data class CustomFieldDetailsViewModel(
    var fieldIdentifier: Long,
    var title: String,
    var description: String?,
    var multipleValues: ArrayList<String>,
    var formattedAddress: String?,
    var image: Bitmap?,
    var type: String,
    var isRequired: Boolean,
    var customField: CustomField
) {
    /**
     * isRequired is true only when the field is marked required and its isEmpty check passes.
     */
    constructor(field: CustomField) : this(
        field.id,
        field.label ?: "",
        field.value,
        field.multiple_values,
        field.formatted_address,
        null,
        field.type,
        field.required && field.isEmpty(),
        field,
    )

    fun updateDescription() {
        if (type == "multi_pick_list") {
            // Example: values ["Red", "Blue"] give "Red, Blue". Other types keep the value copied
            // at construction.
            description = multipleValues.joinToString(", ")
        } else if (type == "location") {
            description = formattedAddress
        }
    }

    fun updateImage() {
        val context = App.get().applicationContext

        val fileManager = CustomFieldFileManager()
        val file = fileManager.getThumbnailIfExists(customField)

        // With no thumbnail, the camera_dark drawable is shown instead. A thumbnail that fails to
        // decode leaves image null.
        if (file == null) {
            this.image = BitmapFactory.decodeResource(context.resources, R.drawable.camera_dark)
            return
        }

        this.image = fileToBitmap(file)
    }

    fun fileToBitmap(file: File): Bitmap? {
        return try {
            BitmapFactory.decodeFile(file.absolutePath)
        } catch (exception: Exception) {
            exception.printStackTrace()
            null
        }
    }
}
