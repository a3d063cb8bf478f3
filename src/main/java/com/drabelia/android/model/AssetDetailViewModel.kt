/*
 * Holds a mutable title and description pair for an asset detail display.
 */
package com.drabelia.android.model

data class AssetDetailViewModel(var title: String, var description: String)
